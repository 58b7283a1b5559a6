/*
 * Lets a media grid cell hand its decisions to the grid that owns it. The cell reports clicks and
 * long clicks by adapter position, and asks the grid for the layout, selection state, placeholder
 * and image request it should load with.
 */
package callback

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import app.gallery.model.MediaItem

/** What a media grid cell asks its grid, and tells it. */
interface MediaItemCallback {
    fun onImageClick(view: ImageView, pos: Int)
    fun onItemClick(view: View, pos: Int)
    fun onItemLongClick(view: View, pos: Int)
    fun getColumnCount(): Int
    fun isLargeLayout(): Boolean
    fun showExtraSelection(): Boolean
    fun isItemEnabled(pos: Int): Boolean
    fun getPlaceholder(): Drawable?
    fun isItemSelected(pos: Int): Boolean
    fun getSelectedIndex(item: MediaItem): Int
    fun inSelectMode(): Boolean
    fun onItemsUpdated()
    fun getRequestBuilder(): RequestBuilder<Drawable>
    fun getMaxCount(): Int
}
