package callback

import android.app.Activity
import android.net.Uri

/**
 * Receives the picker's picks when it is opened without args-finish-activity: the app sets the
 * instance and its callback before opening it.
 */
class CGalleryCallbackProxy(val cGalleryCallback: CGalleryCallback) {

    interface CGalleryCallback {
        fun onSelected(mediaType: Int, uris: ArrayList<Uri>, paths: ArrayList<String>, activity: Activity?)
    }

    companion object {
        @JvmField
        var instance: CGalleryCallbackProxy? = null

        @JvmStatic
        fun getInstance(): CGalleryCallbackProxy? = instance
    }
}
