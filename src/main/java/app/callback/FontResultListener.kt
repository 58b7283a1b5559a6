/*
 * A ResultListener fixed to Unit, so onSuccess carries no data.
 */
package app.callback

interface FontResultListener : ResultListener<Unit>
