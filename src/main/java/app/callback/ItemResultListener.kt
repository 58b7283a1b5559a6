/*
 * Another ResultListener fixed to Unit; success comes without a value.
 */
package app.callback

interface ItemResultListener : ResultListener<Unit>
