/*
 * Builds the whole view in code: a toolbar titled from mAlbum, then a frame in which a four-column
 * grid of square thumbnails and a text note are stacked, and setEmptyState shows one and hides the
 * other. The adapter exists from construction, so getMediaAdapter can be fed before the view is
 * built, while setEmptyState needs onCreateView to have run.
 */
package media

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.gallery.model.MediaItem

/**
 * The media of one album (mAlbum, all media when null) in a grid under a toolbar that shows the album's
 * name, with a note in place of the grid when there is none. Its list comes through submitItems.
 */
open class MediaSelectFragment : Fragment() {
    /**
     * Read only in onCreateView, so it must be set before the view is created; a later change does
     * not retitle the toolbar.
     */
    @JvmField
    var mAlbum: Album? = null
    lateinit var mToolbar: Toolbar
    private lateinit var emptyView: TextView
    private lateinit var recyclerView: RecyclerView
    /**
     * Made with the fragment rather than its view, so a list submitted before onCreateView is kept
     * and appears once the grid takes this adapter.
     */
    private val mediaAdapter = MediaListAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        mToolbar = Toolbar(context)
        mToolbar.title = mAlbum?.name
        root.addView(mToolbar)
        val content = FrameLayout(context)
        recyclerView = RecyclerView(context)
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.adapter = mediaAdapter
        content.addView(recyclerView)
        emptyView = TextView(context)
        emptyView.setText(belbenor.cutout.photoeditor.R.string.sticker_null)
        emptyView.visibility = View.GONE
        content.addView(emptyView)
        // Height 0 with weight 1 makes the content frame fill whatever height the toolbar leaves.
        root.addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    fun setEmptyState(empty: Boolean) {
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
        recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
    }

    fun getMediaAdapter() = mediaAdapter

    /** The grid's cells: one thumbnail a media item. */
    class MediaListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = ArrayList<MediaItem>()

        fun submitItems(list: List<*>) {
            items.clear()
            // Entries that are not MediaItem are dropped, so other GalleryItem cells never reach
            // the grid; e.g. a list of one MediaItem and one other cell shows a single thumbnail.
            items.addAll(list.filterIsInstance<MediaItem>())
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context)
            // A quarter of the parent's width matches the four grid spans; e.g. a 1080 px wide
            // grid gives 270 px square cells.
            val size = parent.width / 4
            image.layoutParams = RecyclerView.LayoutParams(size, size)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder makes every item view an ImageView.
            Glide.with(holder.itemView).load(items[position].uri).into(holder.itemView as ImageView)
        }

        override fun getItemCount() = items.size
    }
}
