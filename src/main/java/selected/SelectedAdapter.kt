/*
 * Inflates a cell for each pick, loads its uri into the image with Glide, and passes taps to the
 * listener with the holder's position at tap time.
 */
package selected

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import belbenor.cutout.photoeditor.R
import com.bumptech.glide.Glide
import listener.ItemClickListener
import app.gallery.model.MediaItem

/** The picked strip: one thumbnail for each pick, in order; a tap removes it. The list is the caller's. */
class SelectedAdapter(
    private val inflater: LayoutInflater,
    private val items: ArrayList<MediaItem>,
    private val listener: ItemClickListener
) : RecyclerView.Adapter<SelectedAdapter.Holder>() {

    /**
     * The count is read from the caller's list, so whoever changes that list must notify this
     * adapter.
     */
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflater.inflate(R.layout.item_selected, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(holder.image).load(items[position].uri).centerCrop().into(holder.image)
        // The position is read at tap time, so after earlier removals a cell reports its current
        // index, or NO_POSITION (-1) while it is unbound.
        holder.itemView.setOnClickListener { listener.onItemClick(it, holder.bindingAdapterPosition) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.selected_image)
    }
}
