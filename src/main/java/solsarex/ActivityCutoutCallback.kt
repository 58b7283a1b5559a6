/*
 * Connects the cutout dialog's callbacks to the hosting activity. Each result callback passes an
 * image path and the cutout result to EditorLauncher.launch, and dismissing the dialog finishes
 * the activity. All three result callbacks return early when the activity has no editorLauncher,
 * and they launch nothing when the path is null. In background mode, success and save pass true
 * and the activity's backgroundData; otherwise they pass false and null. onCutoutLoaded uses the
 * imagePath given at construction rather than a path from the callback.
 */
package solsarex

import aa.EditorLauncher
import android.graphics.Bitmap
import com.fenvaro.aicutoutlib.SolsaRexLibraryActivity
import x4.CutoutResult

class ActivityCutoutCallback(
    private val activity: SolsaRexLibraryActivity,
    private val imagePath: String?
) :
    SolsaRexDialogFragment.CutoutCallback {
    override fun onCutoutLoaded(result: CutoutResult?) {
        if (activity.editorLauncher == null) {
            return
        }
        // Reading the lateinit property fails fast when it was never set
        activity.backgroundData
        if (imagePath != null) {
            EditorLauncher.launch(activity, imagePath, result, false, null)
        }
    }

    override fun onCutoutSuccess(bitmap: Bitmap?, path: String?, cutoutResult: CutoutResult?) {
        if (activity.editorLauncher == null) {
            return
        }
        if (activity.isBackgroundMode) {
            val backgroundData = activity.backgroundData
            if (path != null) {
                EditorLauncher.launch(activity, path, cutoutResult, true, backgroundData)
            }
        } else {
            if (path != null) {
                EditorLauncher.launch(activity, path, cutoutResult, false, null)
            }
        }
    }

    /**
     * This mirrors onCutoutSuccess exactly, so any change to the launch arguments has to be made
     * in both.
     */
    override fun onCutoutSave(bitmap: Bitmap?, path: String?, cutoutResult: CutoutResult?) {
        if (activity.editorLauncher == null) {
            return
        }
        if (activity.isBackgroundMode) {
            val backgroundData = activity.backgroundData
            if (path != null) {
                EditorLauncher.launch(activity, path, cutoutResult, true, backgroundData)
            }
        } else {
            if (path != null) {
                EditorLauncher.launch(activity, path, cutoutResult, false, null)
            }
        }
    }

    /**
     * Cancelling launches nothing and leaves the activity open.
     */
    override fun onCutoutCancel() {}

    override fun onDismiss() {
        activity.finish()
    }
}
