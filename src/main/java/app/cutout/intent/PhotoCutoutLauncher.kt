/*
 * Starts the screens of a photo cutout flow and names the callback for a cutout builder.
 * openGallery opens a picker for exactly one image, through GallerySelectHelper when no fragment
 * is given, or else by starting CGallerySelectActivity from the fragment with fixed options.
 * openCutout reads the picked URIs from that picker's result Intent. It starts
 * SolsaRexLibraryActivity with the first URI plus ratio, file name, title and position taken from
 * a stencil or background item. An instance only holds callbackName, which applyTo writes into a
 * CutoutBuilder.
 */
package app.cutout.intent

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.gallery.GallerySelectHelper
import model.BackgroundItem
import model.CutoutStencil
import com.fenvaro.aicutoutlib.SolsaRexLibraryActivity
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import common.CutoutBuilder
import common.CutoutCallback

class PhotoCutoutLauncher : CutoutCallback {

    companion object {
        @JvmStatic
        fun openGallery(
            activity: Activity?,
            fragment: Fragment?,
            pickImageRequestCode: Int
        ) {
            // With no fragment the activity must be non-null, or activity!! throws
            // NullPointerException.
            if(fragment == null)
            {
                GallerySelectHelper.Launcher.launchDefault(activity!!, pickImageRequestCode)
            }else{
                // If the fragment is not attached, context is null and nothing is launched.
                fragment.context?.let {
                    val intent = Intent(it,CGallerySelectActivity::class.java)
                    val bundle = Bundle().apply {
                        putInt("args-media-type", 1)
                        putInt("args-max-select-count", 1)
                        putInt("args-min-select-count", 1)
                        putBoolean("args-contain-video-4K", false)
                        putBoolean("args-finish-activity", true)
                        putBoolean("key-full-screen", false)
                        putBoolean("args-contain-camera-btn", false)
                        putBoolean("args-contain-sample", false)
                    }
                    intent.putExtras(bundle)
                    // The pick comes back to the fragment's onActivityResult under
                    // pickImageRequestCode.
                    fragment.startActivityForResult(intent, pickImageRequestCode,null)
                }
            }
        }

        @JvmStatic
        fun openCutout(
            activity: Activity?,
            stencil: CutoutStencil?,
            background: BackgroundItem?,
            data: Intent,
            fragmentManager: FragmentManager,
            immediatelyBackground: Boolean
        ) {
            val selectUris = ArrayList<Uri>()
            if (data.hasExtra("key-select-uris")) {
                data.getParcelableArrayListExtra<Uri>("key-select-uris")
                    ?.let { selectUris.addAll(it) }
            }
            val intent = Intent(activity, SolsaRexLibraryActivity::class.java)
            intent.putExtra("key_default_background_white", true)
            intent.putExtra("SaveType", 3)
            intent.putExtra("isUri", true)
            // data must hold at least one URI under key-select-uris, or selectUris[0] throws
            // IndexOutOfBoundsException; only the first URI is used.
            intent.putExtra("imageUri", selectUris[0].toString())
            intent.putExtra("isImmediatelyBackground", immediatelyBackground)
            intent.putExtra("key_background_hide_edge", false)
            intent.putExtra("key_is_show_background_fragment", false)
            intent.putExtra("key_background_default_set_background", true);
            intent.putExtra("isFromBackground", true)
            // A stencil wins over a background; with both null the intent carries no file name,
            // title, position or ratio.
            when {
                stencil != null -> {
                    // Width over height as a float, e.g. 1080 by 1920 gives 0.5625; a zero height
                    // yields Infinity or NaN, not an exception.
                    val radio = stencil.cutoutWidth * 1f / stencil.cutoutHeight
                    intent.putExtra("key_shop_fileName", stencil.fileName)
                    intent.putExtra("key_background_title", stencil.category)
                    intent.putExtra("key_stencil_background_position", stencil.position)
                    intent.putExtra("key_background_radio", radio)
                }
                background != null -> {
                    val radio = background.width * 1f / background.height
                    intent.putExtra("key_shop_fileName", background.fileName)
                    intent.putExtra("key_background_title", background.cutoutGroupName)
                    intent.putExtra("key_stencil_background_position", background.position)
                    intent.putExtra("key_background_radio", radio)
                }
            }
            // activity must be non-null here or this throws NullPointerException.
            activity!!.startActivity(intent)
        }

    }

    var callbackName = "PhotoCutoutCallback"

    constructor()

    constructor(callbackName: String) {
        this.callbackName = callbackName
    }

    override fun applyTo(builder: CutoutBuilder) {
        builder.setCallbackName(callbackName)
    }
}
