/*
 * Keeps its own copy of the grid's items. submit() replaces that copy, rebinds every cell and then
 * reports the new list to the DifferListener. Binding reads all selection state and the image
 * request from MediaItemCallback, so a refresh() is enough to show a changed selection or select
 * mode. Clicks report the cell's current adapter position back to the same callback. The preloader
 * methods build requests from that same callback builder for the cells ahead of the scroll.
 */
package grid

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import belbenor.cutout.photoeditor.R
import callback.MediaItemCallback
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import gallery.media.DifferListener
import model.GalleryItem
import app.gallery.model.MediaItem

/**
 * The media grid's cells: the picture (a tap opens it, the shared element of the detail screen)
 * and, in select mode, a pick mark (a tap picks or drops it, showing its number among the picks).
 * A long press starts a drag selection. It also hands Glide's preloader the pictures to load.
 */
open class MediaAdapter(
    private val inflater: LayoutInflater,
    private val differListener: DifferListener,
    private val callback: MediaItemCallback
) : RecyclerView.Adapter<MediaAdapter.Holder>(), ListPreloader.PreloadModelProvider<GalleryItem> {
    private val data = ArrayList<GalleryItem>()

    /** Cell width and height, px. */
    var itemSize = 0

    fun getItem(position: Int): GalleryItem? = data.getOrNull(position)

    fun getData(): List<GalleryItem> = data

    fun getPosition(item: MediaItem) = data.indexOf(item)

    /**
     * The items are copied, so later changes to the caller's list do not show. Every cell is
     * rebound with no diff, and the listener then receives the adapter's own list.
     */
    fun submit(items: List<GalleryItem>) {
        data.clear()
        data.addAll(items)
        refresh()
        differListener.onListChanged(data)
    }

    /**
     * Select mode only needs a rebind, because each cell asks the callback whether select mode is
     * on while it binds.
     */
    fun enterSelectMode() = refresh()

    fun refresh() = notifyDataSetChanged()

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflater.inflate(R.layout.item_media, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Cells that are not MediaItem are left as they were.
        val item = data[position] as? MediaItem ?: return
        holder.itemView.tag = item.id
        // The cell height is set only once itemSize has been set above 0. Until then, the height
        // from the layout stands.
        if (itemSize > 0) holder.itemView.layoutParams.height = itemSize
        // Each picture gets a transition name taken from its id, so the names differ between
        // items.
        holder.image.transitionName = item.id.toString()
        callback.getRequestBuilder().load(item.uri).placeholder(callback.getPlaceholder()).into(holder.image)
        holder.video.visibility = if (item.isVideo) View.VISIBLE else View.GONE
        holder.select.visibility = if (callback.inSelectMode()) View.VISIBLE else View.GONE
        holder.select.isSelected = callback.isItemSelected(position)
        val index = callback.getSelectedIndex(item)
        // The pick number is 1-based: a picked item at index 0 shows "1". The number is blank when
        // the item is not picked or when only one item may be picked.
        holder.select.text = if (index >= 0 && callback.getMaxCount() != 1) (index + 1).toString() else ""
        // bindingAdapterPosition is read at click time, so the position reported is correct even
        // after the list has moved since binding.
        holder.image.setOnClickListener { callback.onImageClick(holder.image, holder.bindingAdapterPosition) }
        holder.select.setOnClickListener { callback.onItemClick(it, holder.bindingAdapterPosition) }
        // Returning true consumes the long press, so no click follows it.
        holder.image.setOnLongClickListener { callback.onItemLongClick(it, holder.bindingAdapterPosition); true }
    }

    /**
     * Each position yields at most one item to preload, and none for a cell that is not media.
     */
    override fun getPreloadItems(position: Int): List<GalleryItem> = listOfNotNull(getItem(position) as? MediaItem)

    /**
     * The request is built on a clone, so loading this uri leaves the callback's shared builder
     * unchanged.
     */
    override fun getPreloadRequestBuilder(item: GalleryItem): RequestBuilder<*>? =
        (item as? MediaItem)?.let { callback.getRequestBuilder().clone().load(it.uri) }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_image)
        val select: TextView = view.findViewById(R.id.media_select)
        val video: View = view.findViewById(R.id.media_video)
    }
}
