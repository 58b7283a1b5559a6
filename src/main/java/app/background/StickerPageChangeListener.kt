/*
 * Keeps StickerFragment's group strip in step with its ViewPager: each selected page updates the
 * highlighted group and scrolls the strip to it.
 */
package app.background

import androidx.viewpager.widget.ViewPager

class StickerPageChangeListener(val fragment: StickerFragment) :
    ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        fragment.selectedPosition = position
        val adapter = fragment.groupAdapter
        var lastPosition: Int
        // Both cells are redrawn unless the page is already selected and is the last item.
        // Example: with 5 items, selected 2 and page 4, cells 2 and 4 redraw.
        if (adapter!!.selectedPosition != position || position < adapter.itemCount - 1) {
            lastPosition = adapter.selectedPosition
            adapter.selectedPosition = position
            adapter.notifyItemChanged(lastPosition)
            adapter.notifyItemChanged(adapter.selectedPosition)
        }
        fragment.stickerRecycler.scrollToPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
