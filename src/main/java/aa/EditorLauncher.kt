/*
 * Builds the intent that opens the background editor and reads the cutout state back out of it.
 * launch writes each CutoutResult field under its own key, and readResult reads them back under
 * the same keys. The constants tie the two sides together, so renaming a key on only one side
 * loses that field.
 */
package aa

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import belbenor.cutout.photoeditor.activity.SolsaRexBackgroundActivity
import x4.CutoutResult

/** Opens the editor with a saved cut-out (its PNG path), the cutout's state and, from the shop, the chosen background. */
object EditorLauncher {
    /**
     * The five cutout keys are written only when a result is given. readResult treats the presence
     * of KEY_CUTOUT_PATH as the sign that all five were written.
     */
    const val KEY_IMAGE_PATH = "imagePath"
    const val KEY_CUTOUT_PATH = "key_cutout_path"
    const val KEY_CUTOUT_IS_URI = "key_cutout_is_uri"
    const val KEY_OPERATE_MODE = "key_operate_mode"
    const val KEY_USE_AI = "key_ai_state"
    const val KEY_WHITE_BACKGROUND = "key_default_background_white"

    @JvmStatic
    fun launch(activity: Activity, path: String, result: CutoutResult?, isBackground: Boolean, backgroundData: Bundle?) {
        val intent = Intent(activity, SolsaRexBackgroundActivity::class.java)
        intent.putExtra(KEY_IMAGE_PATH, path)
        if (result != null) {
            intent.putExtra(KEY_CUTOUT_PATH, result.path)
            intent.putExtra(KEY_CUTOUT_IS_URI, result.isUri)
            intent.putExtra(KEY_OPERATE_MODE, result.operateMode)
            intent.putExtra(KEY_USE_AI, result.useAi)
            intent.putExtra(KEY_WHITE_BACKGROUND, result.whiteBackground)
        }
        // This key has no constant and is put on every launch, whether true or false.
        intent.putExtra("key_is_show_background_fragment", isBackground)
        if (backgroundData != null) {
            // putExtras copies every entry of backgroundData, so a key it shares with the extras
            // above replaces the earlier value.
            intent.putExtras(backgroundData)
        }
        activity.startActivity(intent)
    }

    /** The cutout state the editor was opened with, or null. */
    @JvmStatic
    fun readResult(intent: Intent): CutoutResult? {
        if (!intent.hasExtra(KEY_CUTOUT_PATH)) return null
        return CutoutResult().apply {
            path = intent.getStringExtra(KEY_CUTOUT_PATH)
            isUri = intent.getBooleanExtra(KEY_CUTOUT_IS_URI, false)
            // A missing extra falls back to false, and a missing operate mode falls back to 1.
            operateMode = intent.getIntExtra(KEY_OPERATE_MODE, 1)
            useAi = intent.getBooleanExtra(KEY_USE_AI, false)
            whiteBackground = intent.getBooleanExtra(KEY_WHITE_BACKGROUND, false)
        }
    }
}
