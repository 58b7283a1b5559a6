/*
 * Starts the picker screen for a result, passing its options as bundle extras. The launch function
 * takes every option, and launchDefault and openGallery call it with fixed values, while
 * preloadMedia loads albums ahead of time. The chosen media come back through the calling
 * activity's result callback, matched by request code.
 */
package app.gallery

import android.app.Activity
import android.content.Intent
import android.content.Context
import android.os.Bundle
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import media.AlbumRepository

/**
 * Opens the gallery selection screen.
 */
class GallerySelectHelper {
    var initialized = false

    // ----------------------- Open Gallery -----------------

    companion object Launcher {
        fun launch(
            activity: Activity, requestCode: Int, mediaType: Int,
            minSelectCount: Int, maxSelectCount: Int,
            containVideo4K: Boolean, finishActivity: Boolean,
            selectBundle: Bundle?, isFullscreen: Boolean,
            containCameraButton: Boolean, containSample: Boolean
        ) {
            // An explicit intent names the picker activity by class, so it is started directly
            // rather than matched by an intent filter.
            val intent = Intent()
            intent.setClass(activity, CGallerySelectActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("args-media-type", mediaType)
            bundle.putInt("args-max-select-count", maxSelectCount)
            bundle.putInt("args-min-select-count", minSelectCount)
            bundle.putBoolean("args-contain-video-4K", containVideo4K)
            bundle.putBoolean("args-finish-activity", finishActivity)
            // The nested selection bundle is added only when one is given; a null leaves that key
            // absent.
            selectBundle?.let { bundle.putBundle("args-select-bundle", it) }
            bundle.putBoolean("key-full-screen", isFullscreen)
            bundle.putBoolean("args-contain-camera-btn", containCameraButton)
            bundle.putBoolean("args-contain-sample", containSample)
            // The keys are plain strings, so any change here must be matched wherever the extras
            // are read.
            intent.putExtras(bundle)
            // The result returns to this activity's result callback carrying the same requestCode.
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Selects exactly one item, using the caller's request code, with the camera button and
         * the sample entry both off.
         */
        fun launchDefault(activity: Activity, requestCode: Int) {
            launch(
                activity = activity,
                requestCode = requestCode,
                mediaType = 1,
                minSelectCount = 1,
                maxSelectCount = 1,
                containVideo4K = false,
                finishActivity = true,
                selectBundle = null,
                isFullscreen = false,
                containCameraButton = false,
                containSample = false
            )
        }

        @JvmField
        var instance: GallerySelectHelper? = null

        val lock = Any()

        /** Loads the photos and videos ahead, so that the picker opens with them. */
        suspend fun preloadMedia(context: Context) {
            AlbumRepository.load(context, 0)
        }

        @JvmStatic
        fun openGallery(activity: Activity) {
            // Same values as launchDefault except request code 4 and containSample set to true.
            launch(activity, 4, 1, 1, 1, false, true, null, false, false, true)
        }
    }
}
