/*
 * Stores the AI bitmap, passes it to the view, refreshes the mask, then flags AI ready.
 */
package solsarex

import android.graphics.Bitmap

internal fun SolsaRexDialogFragment.setLoadedBitmap(bitmap: Bitmap) {
    aiBitmap = bitmap
    solsaRexView.setAiBitmap(aiBitmap)
    SolsaRexDialogFragment.MainHandler.refreshAiMask(this)
    aiReady = true
}
