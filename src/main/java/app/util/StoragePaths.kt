/*
 * Holds public media folder paths resolved once when the object loads, plus camera and screenshot
 * paths that PermissionGrantedSetup fills in only when those DCIM folders exist, and an API-level
 * check for scoped storage.
 */
package app.util

import android.os.Build
import android.os.Environment

object StoragePaths {
    private val PICTURES_PATH: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
    private val DCIM_PATH: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
    private val VIDEO_PATH: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString()

    @JvmField var cameraPath: String? = null
    @JvmField var screenshotsPath: String? = null

    /**
     * True on Android 11 (API 30) and above.
     */
    @JvmStatic
    fun isScopedStorage(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }
}
