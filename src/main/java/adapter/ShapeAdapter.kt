/*
 * Lists CutoutGroup titles as padded text views and colours the selected one with the theme
 * colour. A tap moves the highlight through setSelectedPosition and then reports the position. The
 * host can also call setSelectedPosition directly, which moves the highlight without reaching the
 * listener.
 */
package adapter

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import belbenor.cutout.photoeditor.R
import x4.CutoutGroup

/**
 * The shape category titles; a tap selects a category.
 */
class ShapeAdapter(context: Context?) : RecyclerView.Adapter<ShapeAdapter.Holder>() {
    val dataList: MutableList<CutoutGroup> = ArrayList()
    var listener: Listener? = null
    /**
     * Starts at 0, so the first title is highlighted before any tap.
     */
    private var selected = 0

    interface Listener {
        fun onTitleClick(position: Int)
    }

    class Holder(val title: AppCompatTextView) : RecyclerView.ViewHolder(title)

    fun setSelectedPosition(position: Int) {
        val last = selected
        selected = position
        /**
         * Both the old and new rows are rebound, so one loses the highlight and the other gains
         * it. When they are the same row, it is notified twice.
         */
        notifyItemChanged(last)
        notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val title = AppCompatTextView(parent.context)
        val padding = (parent.resources.displayMetrics.density * 12).toInt()
        title.setPadding(padding, padding / 2, padding, padding / 2)
        title.setOnClickListener {
            // The holder is reached through the view's tag, which is set when the holder is
            // returned below, because the holder does not exist yet when this listener is created.
            val position = (title.tag as Holder).bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                setSelectedPosition(position)
                listener?.onTitleClick(position)
            }
        }
        return Holder(title).also { title.tag = it }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.setText(dataList[position].title)
        holder.title.setTextColor(ContextCompat.getColor(holder.title.context,
                if (position == selected) R.color.ai_theme_color else R.color.cutout_bottom_text_color))
    }

    override fun getItemCount() = dataList.size
}
