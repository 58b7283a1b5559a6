package callback

import androidx.core.app.ActivityCompat
import belbenor.cutout.photoeditor.MainActivity
import dialog.PermissionDialog

/** The storage permission dialog of the home screen: "Allow" asks for read and write storage. */
class StoragePermissionCallback(private val activity: MainActivity) : PermissionDialog.Callback {
    override fun onAllow() {
        ActivityCompat.requestPermissions(activity, MainActivity.storagePermissions, MainActivity.PERMISSIONS_REQUEST_STORAGE)
    }

    override fun onDeny() {}
}
