/*
 * Listens for content changes and collapses bursts of them into a single delayed message on a
 * main-looper handler. The message then goes to ObserverHandlerCallback, which also gets this
 * observer and its dataSource.
 */
package app.gallery.sync

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper

class MediaStoreObserver(
    val dataSource: DataSourceContract,
    handler: Handler,
) : ContentObserver(handler) {

    val debounceHandler = Handler(Looper.getMainLooper(), ObserverHandlerCallback(this))

    // Debounces change notifications into one delayed message on the main-thread handler.
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)

        // Dropping the pending message before posting restarts the 1000 ms wait, so changes
        // arriving 300 ms apart produce one message, 1000 ms after the last change.
        debounceHandler.removeMessages(MessageSync)
        debounceHandler.sendEmptyMessageDelayed(MessageSync, SyncDelay)
    }

    companion object {
        private const val SyncDelay: Long = 1000
        private const val MessageSync: Int = 134
        var selfChange: Boolean = false
    }
}
