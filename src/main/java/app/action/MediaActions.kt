package app.action

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import app.dialog.MediaDetailDialog
import app.theme.ThemeManager
import belbenor.cutout.photoeditor.R
import app.gallery.model.MediaItem

/**
 * What a detail page does with its items. Under scoped storage, deleting and renaming another app's
 * media needs the user's consent: the MediaStore's request comes back to the page's activity as
 * request code 2 (deleted) or 3 (may be renamed).
 */
object MediaActions {
    const val REQUEST_DELETE = 2
    const val REQUEST_RENAME = 3

    fun share(fragment: Fragment, uri: Uri, mimeType: String?) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType(mimeType ?: "*/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fragment.startActivity(Intent.createChooser(intent, null))
    }

    fun delete(fragment: Fragment, items: ArrayList<MediaItem>) {
        val request = MediaStore.createDeleteRequest(fragment.requireContext().contentResolver, items.map { it.uri })
        fragment.requireActivity().startIntentSenderForResult(request.intentSender, REQUEST_DELETE, null, 0, 0, 0)
    }

    fun rename(fragment: Fragment, items: ArrayList<MediaItem>) {
        val request = MediaStore.createWriteRequest(fragment.requireContext().contentResolver, items.map { it.uri })
        fragment.requireActivity().startIntentSenderForResult(request.intentSender, REQUEST_RENAME, null, 0, 0, 0)
    }

    fun showInfo(fragment: Fragment, item: MediaItem) {
        val dialog = MediaDetailDialog()
        dialog.arguments = Bundle().apply { putParcelable("media_item", item) }
        dialog.show(fragment.childFragmentManager, "media_item")
    }

    /** The activity's context with the light or dark popup theme, as the theme setting says. */
    fun themedContext(activity: Activity): Context = ContextThemeWrapper(
        activity,
        if (ThemeManager.getInstance(activity).isDarkMode) R.style.ThemeOverlay_AppCompat_Dark
        else R.style.ThemeOverlay_AppCompat_Light
    )
}
