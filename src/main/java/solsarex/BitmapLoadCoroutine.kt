package solsarex

import android.graphics.Bitmap

internal fun SolsaRexDialogFragment.setLoadedBitmap(bitmap: Bitmap) {
    aiBitmap = bitmap
    mSolsaRexView.setAiBitmap(aiBitmap)
    refreshAiMask()
    // Set last, so the flag turns on only after the mask has been refreshed.
    aiReady = true
}
