/*
 * Handles only the rename item of the detail page's popup. It opens an InputDialog filled with the
 * file's base name, and once the entry validates it renames the file in the same folder.
 */
package app.menu

import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import app.cameradetail.RenameItemAction
import app.cameradetail.VideoDetailFragment
import app.dialog.InputDialog
import belbenor.cutout.photoeditor.R
import callback.InputListener
import java.io.File

/** The "more" popup of the camera detail page. Rename asks for the new name, keeping the extension. */
class MoreMenuClickListener(private val fragment: VideoDetailFragment) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        if (menuItem.itemId != R.id.camera_simple_detail_rename) return false
        // With no current item the click is still consumed, and no dialog opens.
        val item = fragment.currentItem ?: return true
        val file = File(item.path)
        // photo.jpg gives ".jpg", which is added back after editing. A name without a dot gives an
        // empty extension.
        val extension = if (file.extension.isEmpty()) "" else "." + file.extension
        val dialog = InputDialog(fragment.requireContext())
        dialog.setTitle(R.string.detail_rename)
        dialog.inputView.setText(file.nameWithoutExtension)
        dialog.listener = object : InputListener {
            override fun validate(text: String): Boolean {
                val name = text.trim()
                // The trimmed name must not be empty, must have no slash, and must not match a
                // file that already exists in the same folder once the extension is added.
                val valid = name.isNotEmpty() && !name.contains('/') && !File(file.parent, name + extension).exists()
                if (!valid) Toast.makeText(fragment.context, R.string.detail_rename_invalid, Toast.LENGTH_SHORT).show()
                return valid
            }

            override fun onInput(text: String) {
                val newName = text.trim() + extension
                RenameItemAction(fragment, item).invoke(newName, File(file.parent, newName).path)
            }
        }
        dialog.show()
        return true
    }
}
