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
        val isQ = StoragePaths.isScopedStorage()
        val path = StoragePaths.cameraPath
        val file = Environment.getExternalStorageDirectory()
        var packageName = context.packageName
        // A leading dot hides the folder in Unix-style listings: com.example.app becomes
        // .com.example.app.
        if (!packageName.startsWith(".")) packageName = ".$packageName"

        // Below API 30 both folders sit inside a .nomedia folder at the external storage root.
        // From API 30 on they sit in the app's own folder on external storage.
        val privateFolderPath =
            if (isQ) "${context.getExternalFilesDir(null)}/private" else "$file/$packageName/.nomedia/private"
        val recycleBinFolderPath =
            if (isQ) "${context.getExternalFilesDir(null)}/recycleBin" else "$file/$packageName/.nomedia/recycleBin"


        val privateFolder = File(privateFolderPath)
        val recycleBinFolder = File(recycleBinFolderPath)
        if (!privateFolder.exists()) privateFolder.mkdirs()
        if (!recycleBinFolder.exists()) recycleBinFolder.mkdirs()

        if (privateFolder.exists())
            privateFolder.absolutePath
        if (recycleBinFolder.exists())
            recycleBinFolder.absolutePath

        // Each path is recorded only if the folder already exists; otherwise the earlier value
        // stays.
        val screenshotsFile = File(file, "/DCIM/Screenshots")
        if (screenshotsFile.exists()) {
            StoragePaths.screenshotsPath = screenshotsFile.absolutePath
        }

        val cameraFile = File(file, "/DCIM/Camera")
        if (cameraFile.exists()) {
            StoragePaths.cameraPath = cameraFile.absolutePath
        }
    }
}
