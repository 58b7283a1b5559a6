/*
 * Copies the grid's list once in initViews and shows it in a ViewPager2. Each page change sets
 * currentItem and redraws the pick mark from DetailLiveData.selectedItems. The base class's
 * onViewCreated runs initViews before bindMedia, so the pager and list already exist when
 * bindMedia jumps to the item. A tap on the mark sends an event, then redraws the mark from
 * whatever selectedItems holds at that moment.
 */
package app.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import belbenor.cutout.photoeditor.R
import com.bumptech.glide.Glide
import event.SelectedChangedEvent
import app.gallery.model.MediaItem
import org.greenrobot.eventbus.EventBus
import shared.DetailLiveData

/**
 * Pages through the grid's items (DetailLiveData). In select mode the pick mark picks or drops the
 * item shown, up to maxSelectCount (-1: no limit), by posting SelectedChangedEvent to the grid and
 * the picker; with a limit of 1 a pick also closes this screen.
 */
class SelectDetailFragment : DetailFragment() {
    /**
     * The limit also sets how the mark looks: with 1, a picked item shows an empty selected mark
     * instead of a number, and a pick closes the screen.
     */
    var maxSelectCount = 9

    /**
     * Filled once in initViews; pager positions are indexes into this list, so it must not change
     * while the pager shows it.
     */
    private val items = ArrayList<MediaItem>()
    private lateinit var pager: ViewPager2
    private lateinit var check: TextView

    override fun getLayoutResId() = R.layout.fragment_select_detail

    /**
     * Select mode is on only when currentItem equals an entry of selectItems. filterIsInstance
     * keeps only MediaItem entries, so page positions count media items alone.
     */
    override fun initViews(view: View) {
        // The grid published its items as selectItems in select mode, else as items.
        val selectMode = DetailLiveData.selectItems.value?.any { it == currentItem } == true
        (if (selectMode) DetailLiveData.selectItems else DetailLiveData.items).value?.let { items.addAll(it.filterIsInstance<MediaItem>()) }
        pager = view.findViewById(R.id.select_detail_pager)
        check = view.findViewById(R.id.select_detail_check)
        // Outside select mode the mark is hidden, so toggle can only run in select mode.
        check.visibility = if (selectMode) View.VISIBLE else View.GONE
        pager.adapter = PageAdapter()
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The position indexes items directly because the adapter pages that same list one
                // to one.
                currentItem = items[position]
                updateCheck()
            }
        })
        check.setOnClickListener { toggle() }
    }

    /**
     * An item missing from the list (indexOf gives -1) leaves the page as it is, but the mark is
     * still redrawn. The jump is not animated.
     */
    override fun bindMedia(data: MediaItem?) {
        val index = items.indexOf(data)
        if (index >= 0) pager.setCurrentItem(index, false)
        updateCheck()
    }

    private fun selected(): List<MediaItem> = DetailLiveData.selectedItems.value ?: emptyList()

    private fun updateCheck() {
        // The index in the selection is the pick order: for the third item picked, index 2 shows
        // "3".
        val index = selected().indexOf(currentItem)
        check.isSelected = index >= 0
        check.text = if (index >= 0 && maxSelectCount != 1) (index + 1).toString() else ""
    }

    /**
     * Event 1 drops an item already picked and event 0 adds one. At the limit, for example 9 of 9
     * picked, only the toast appears.
     */
    private fun toggle() {
        val item = currentItem ?: return
        if (selected().contains(item)) {
            EventBus.getDefault().post(SelectedChangedEvent(1, item))
        } else if (maxSelectCount == -1 || selected().size < maxSelectCount) {
            EventBus.getDefault().post(SelectedChangedEvent(0, item))
            // With a limit of 1 the screen closes right after the pick, so a single-pick flow
            // needs no second tap.
            if (maxSelectCount == 1) activity?.finish()
        } else {
            Toast.makeText(context, getString(R.string.toast_limit_decos, maxSelectCount), Toast.LENGTH_SHORT).show()
        }
        // Runs on every branch, including the toast, so the mark always reflects selectedItems
        // after a tap.
        updateCheck()
    }

    /**
     * Each page is a bare ImageView; no holder fields are kept because onBindViewHolder reloads
     * the picture each time.
     */
    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_detail_page, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The item_detail_page layout's root must be an ImageView, or this cast throws.
            val image = holder.itemView as ImageView
            // The shared element of the grid's cell.
            image.transitionName = items[position].id.toString()
            // fitCenter shows the whole picture inside the page without cropping.
            Glide.with(image).load(items[position].uri).fitCenter().into(image)
        }
    }
}
