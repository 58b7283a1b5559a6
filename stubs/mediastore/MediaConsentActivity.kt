/*
 * Stand-in for the system's consent screen of MediaStore delete and write requests (see
 * FolderMediaProvider.call): opening it stands for the user's yes. A delete request deletes the
 * items; a write request only allows the app to change them. Either way it finishes with RESULT_OK.
 */
package mediastore

import android.app.Activity
import android.os.Bundle

class MediaConsentActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uris = intent.clipData
        if (intent.action == "create_delete_request" && uris != null) {
            for (i in 0 until uris.itemCount) contentResolver.delete(uris.getItemAt(i).uri, null, null)
        }
        setResult(RESULT_OK)
        finish()
    }
}
