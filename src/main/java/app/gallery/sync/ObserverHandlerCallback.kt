package app.gallery.sync

import android.os.Handler
import android.os.Message

/** Runs MediaStoreObserver's debounced message (134): one sync for a burst of changes. */
class ObserverHandlerCallback(private val observer: MediaStoreObserver) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what != 134) return false
        observer.dataSource.requestSync()
        return true
    }
}
