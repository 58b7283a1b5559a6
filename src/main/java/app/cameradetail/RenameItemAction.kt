/*
 * Renames one media item from a new name and path. When scoped storage applies, it stores both on
 * the fragment and starts the rename request through MediaActions. Otherwise it asks the view
 * model to rename directly.
 */
package app.cameradetail

import app.action.MediaActions
import app.gallery.model.MediaItem
import app.util.StoragePaths

class RenameItemAction(
    private val fragment: VideoDetailFragment,
    private val item: MediaItem,

) : (String, String) -> Unit {

    override fun invoke(newName: String, newPath: String) {
        val items = arrayListOf(item)
        if (StoragePaths.isScopedStorage()) {
            fragment.apply {
                newItemName = newName
                newItemPath = newPath
            }
            MediaActions.rename(fragment, items)
        } else {
            fragment.viewModel.renameItem(item, newName, newPath, fragment.renameListener)
        }
    }
}
