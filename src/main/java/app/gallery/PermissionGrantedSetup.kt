package app.gallery

import android.content.Context
import android.os.Environment
import app.util.StoragePaths
import java.io.File

/**
 * Set up some data after the permissions is granted
 *
 */
class PermissionGrantedSetup(private val context: Context) {

    fun setUp() {
        val isScopedStorage = StoragePaths.isScopedStorage()
        val externalStorage = Environment.getExternalStorageDirectory()
        var packageName = context.packageName
        // A leading dot hides the folder in Unix-style listings: com.example.app becomes
        // .com.example.app.
        if (!packageName.startsWith(".")) packageName = ".$packageName"

        // Below API 30 both folders sit inside a .nomedia folder at the external storage root.
        // From API 30 on they sit in the app's own folder on external storage.
        val privateFolderPath =
            if (isScopedStorage) "${context.getExternalFilesDir(null)}/private" else "$externalStorage/$packageName/.nomedia/private"
        val recycleBinFolderPath =
            if (isScopedStorage) "${context.getExternalFilesDir(null)}/recycleBin" else "$externalStorage/$packageName/.nomedia/recycleBin"


        val privateFolder = File(privateFolderPath)
        val recycleBinFolder = File(recycleBinFolderPath)
        if (!privateFolder.exists()) privateFolder.mkdirs()
        if (!recycleBinFolder.exists()) recycleBinFolder.mkdirs()

        // Each path is recorded only if the folder already exists; otherwise the earlier value
        // stays.
        val screenshotsFile = File(externalStorage, "/DCIM/Screenshots")
        if (screenshotsFile.exists()) {
            StoragePaths.screenshotsPath = screenshotsFile.absolutePath
        }

        val cameraFile = File(externalStorage, "/DCIM/Camera")
        if (cameraFile.exists()) {
            StoragePaths.cameraPath = cameraFile.absolutePath
        }
    }
}
