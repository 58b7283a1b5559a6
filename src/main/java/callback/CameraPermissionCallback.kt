package callback

import android.Manifest
import androidx.core.app.ActivityCompat
import belbenor.cutout.photoeditor.MainActivity
import dialog.PermissionDialog

/** The camera permission dialog of the home screen: "Allow" asks for the camera (and storage, which the photo needs). */
class CameraPermissionCallback(private val activity: MainActivity) : PermissionDialog.Callback {
    override fun onAllow() {
        ActivityCompat.requestPermissions(
            activity, arrayOf(Manifest.permission.CAMERA, *MainActivity.storagePermissions),
            MainActivity.MY_PERMISSIONS_REQUEST_CAMERA
        )
    }

    override fun onDeny() {}
}
