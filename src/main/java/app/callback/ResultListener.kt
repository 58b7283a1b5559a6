/*
 * Generic callback: onSuccess delivers a value of type T, onError a message.
 */
package app.callback

interface ResultListener<T> {

    fun onSuccess(data: T)

    fun onError(msg : String)
}
