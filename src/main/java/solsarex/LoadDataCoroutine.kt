/*
 * Builds the shapes and decodes the image on IO, then updates the shape UI on Main.
 */
package solsarex

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SolsaRexDialogFragment.loadData() {
    withContext(Dispatchers.IO) {
        loadDataImage()
    }
    withContext(Dispatchers.Main) {
        updateShapes()
    }
}
