/*
 * Stand-in for the maker's AI cutout library's activity: it shows the cutout dialog (the app's
 * SolsaRexDialogFragment) over the photo its intent names, with the intent's extras as the dialog's
 * arguments, and hands the dialog's results to the app through ActivityCutoutCallback.
 */
package com.fenvaro.aicutoutlib

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.cutout.intent.PhotoCutoutLauncher
import app.provider.CutoutProviderHolder
import solsarex.ActivityCutoutCallback
import solsarex.SolsaRexDialogFragment

class SolsaRexLibraryActivity : AppCompatActivity() {
    /** The app's cutout launcher; without one the results go nowhere. */
    var editorLauncher: PhotoCutoutLauncher? = null

    /** The shop item the user came with (file name, title, position, ratio), for the editor's background. */
    lateinit var backgroundData: Bundle

    /** The cut-out goes to the editor with the shop item as its background. */
    var isBackgroundMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        editorLauncher = CutoutProviderHolder.getCutoutProvider()?.cutoutLauncher
        val extras = intent.extras ?: Bundle()
        backgroundData = Bundle().apply {
            putString("key_shop_fileName", extras.getString("key_shop_fileName"))
            putString("key_background_title", extras.getString("key_background_title"))
            putInt("key_stencil_background_position", extras.getInt("key_stencil_background_position"))
            putFloat("key_radio_size", extras.getFloat("key_background_radio", extras.getFloat("key_radio_size", 0.5625F)))
        }
        isBackgroundMode = extras.getBoolean("isFromBackground") || extras.getBoolean("isImmediatelyBackground")
        if (savedInstanceState != null) {
            return
        }
        val isUri = extras.getBoolean("isUri")
        val imagePath = extras.getString("imagePath")
        val dialog = SolsaRexDialogFragment()
        dialog.arguments = extras
        dialog.show(supportFragmentManager, "SolsaRexDialogFragment")
        if (isUri) {
            dialog.imageUri = Uri.parse(extras.getString("imageUri", ""))
        } else {
            dialog.imagePath = imagePath
        }
        dialog.callback = ActivityCutoutCallback(this, imagePath ?: extras.getString("imageUri"))
    }
}
