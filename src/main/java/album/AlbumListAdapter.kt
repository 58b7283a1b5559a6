/*
 * Binds each Album's display name, item count and centre-cropped cover into item_album rows, and
 * forwards taps to the ItemClickListener with the tapped view and position. The host fills items
 * directly and calls refresh, which rebinds every row. getAlbum turns a reported position back
 * into an album.
 */
package album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import belbenor.cutout.photoeditor.R
import com.bumptech.glide.Glide
import listener.ItemClickListener
import media.Album

/** The album card's rows: cover, name and count; a tap chooses the album. */
class AlbumListAdapter(private val inflater: LayoutInflater, private val listener: ItemClickListener) :
    RecyclerView.Adapter<AlbumListAdapter.Holder>() {
    @JvmField
    val items = ArrayList<Album>()

    /**
     * Returns null instead of throwing for any position outside the list, including NO_POSITION
     * (-1).
     */
    fun getAlbum(position: Int): Album? = items.getOrNull(position)

    fun refresh() = notifyDataSetChanged()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflater.inflate(R.layout.item_album, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val album = items[position]
        holder.name.text = album.displayName(holder.itemView.context)
        holder.count.text = album.count.toString()
        Glide.with(holder.cover).load(album.cover).centerCrop().into(holder.cover)
        // The listener is replaced on every bind, and the position is read when the tap happens,
        // so it follows rows that move. The position may be NO_POSITION, which getAlbum maps to
        // null.
        holder.itemView.setOnClickListener { listener.onItemClick(it, holder.bindingAdapterPosition) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.album_cover)
        val name: TextView = view.findViewById(R.id.album_name)
        val count: TextView = view.findViewById(R.id.album_count)
    }
}
