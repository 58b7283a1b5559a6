/*
 * Empty scan-completed callback for MediaScannerConnection.scanFile; it ignores the path and Uri.
 */
package app.background;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class SaveScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }
