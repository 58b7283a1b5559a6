package belbenor.cutout.photoeditor

import android.media.MediaScannerConnection
import android.net.Uri

class ScanCompletedListener : MediaScannerConnection.OnScanCompletedListener {
    /**
     * The scan result is unused, and the editor opens without waiting for it.
     */
    override fun onScanCompleted(path: String?, uri: Uri?) {
        // Nothing to do once the scan has finished
    }
}
