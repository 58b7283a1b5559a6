package gallery.selected

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import belbenor.cutout.photoeditor.R
import com.bumptech.glide.Glide
import gallery.item.SelectItem
import app.gallery.model.MediaItem

/**
 * The time slots of SelectWithTimeFragment: each shows its length and, once filled, its item with a
 * remove button. The current slot (selectedPosition) is the one the next pick fills; a tap makes a
 * slot current.
 */
class SelectedAdapter(
    private val inflater: LayoutInflater,
    private val items: ArrayList<SelectItem>,
    private val listener: Listener
) : RecyclerView.Adapter<SelectedAdapter.Holder>() {

    interface Listener {
        fun isSelectedId(id: Int): Boolean
        fun onItemClick(index: Int)
        fun onItemRemoved(mediaItem: MediaItem)
    }

    var selectedPosition = 0

    fun getItem(position: Int): SelectItem? = items.getOrNull(position)

    /** Makes the slot at position current, redrawing the old and the new current slot. */
    fun refreshItem(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflater.inflate(R.layout.item_select_slot, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val media = item.mediaItem
        holder.label.text = item.label
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.isEnabled = listener.isSelectedId(item.id)
        if (media != null) Glide.with(holder.image).load(media.uri).centerCrop().into(holder.image)
        else Glide.with(holder.image).clear(holder.image)
        holder.remove.visibility = if (media != null) View.VISIBLE else View.GONE
        holder.remove.setOnClickListener { item.mediaItem?.let { listener.onItemRemoved(it) } }
        holder.itemView.setOnClickListener {
            refreshItem(holder.bindingAdapterPosition)
            listener.onItemClick(holder.bindingAdapterPosition)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.slot_image)
        val label: TextView = view.findViewById(R.id.slot_label)
        val remove: View = view.findViewById(R.id.slot_remove)
    }
}
