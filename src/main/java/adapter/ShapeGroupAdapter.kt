/*
 * Shows a 48 dp icon for each CutoutShape and fills the selected icon's background with the theme
 * colour. A tap records the previous and new selection, rebinds both rows and reports the index to
 * the listener.
 */
package adapter

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import belbenor.cutout.photoeditor.R
import x4.CutoutShape

/**
 * The shapes of every category in one row; a tap selects a shape.
 */
class ShapeGroupAdapter(context: Context?) : RecyclerView.Adapter<ShapeGroupAdapter.Holder>() {
    val data = ArrayList<CutoutShape>()
    /**
     * Both start at -1, so no shape is highlighted until the first tap.
     */
    var lastSelectedPosition = -1
    var selectedPosition = -1
    var listener: Listener? = null

    interface Listener {
        fun onShapeClick(index: Int)
    }

    class Holder(val icon: AppCompatImageView) : RecyclerView.ViewHolder(icon)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val icon = AppCompatImageView(parent.context)
        val size = (parent.resources.displayMetrics.density * 48).toInt()
        icon.layoutParams = RecyclerView.LayoutParams(size, size)
        /**
         * Each edge is padded by a sixth of the side, so a 144 px icon gets 24 px of padding and
         * 96 px for the image.
         */
        icon.setPadding(size / 6, size / 6, size / 6, size / 6)
        icon.setOnClickListener {
            // The holder comes from the tag set below, and its position is read at tap time so it
            // matches the row's current place.
            val position = (icon.tag as Holder).bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                lastSelectedPosition = selectedPosition
                selectedPosition = position
                notifyItemChanged(lastSelectedPosition)
                notifyItemChanged(selectedPosition)
                listener?.onShapeClick(position)
            }
        }
        return Holder(icon).also { icon.tag = it }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.icon.setImageResource(data[position].iconRes)
        // A colour of 0 is transparent and clears a highlight left over from an earlier binding of
        // this recycled view.
        holder.icon.setBackgroundColor(if (position == selectedPosition) ContextCompat.getColor(holder.icon.context, R.color.ai_theme_color) else 0)
    }

    override fun getItemCount() = data.size
}
