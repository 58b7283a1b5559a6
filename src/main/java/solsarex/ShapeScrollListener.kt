/*
 * Keeps the shape title bar in step with the shape list as it scrolls. onScrolled records the
 * horizontal direction. When the scroll state changes, the first visible item is compared with
 * each group's startIndex to pick the title to select. The chosen index is stored on the fragment,
 * passed to the title adapter and then to the view. In both directions, reaching a group that
 * starts after that item selects the group before it and stops the loop.
 */
package solsarex

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import x4.CutoutGroup

internal class ShapeScrollListener(private val fragment: SolsaRexDialogFragment) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only the sign of dx is kept, and a dx of zero counts as backward.
        fragment.scrolledForward = dx > 0
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val layoutManager = recyclerView.layoutManager
        val shapeGroups: ArrayList<CutoutGroup>? = fragment.shapeGroups
        // A non-linear layout manager or a null group list leaves the selection unchanged.
        if (layoutManager !is LinearLayoutManager || shapeGroups == null) {
            return
        }
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val size = shapeGroups.size
        // Starts at 1 because a first visible item before group i's start selects group i -
        // 1. With starts 0, 5 and 12 and first visible item 7, group 1 is selected.
        var groupIndex = 1
        while (true) {
            if (groupIndex >= size) {
                break
            }
            val startIndex = shapeGroups[groupIndex].startIndex
            if (fragment.scrolledForward) {
                if (firstVisiblePosition < startIndex) {
                    fragment.shapeTitlePosition = groupIndex - 1
                    fragment.titleAdapter!!.setSelectedPosition(fragment.shapeTitlePosition)
                    break
                } else if (firstVisiblePosition >= startIndex && groupIndex == 5) {
                    fragment.shapeTitlePosition = groupIndex
                    fragment.titleAdapter!!.setSelectedPosition(fragment.shapeTitlePosition)
                }
            } else {
                if (firstVisiblePosition < startIndex) {
                    fragment.shapeTitlePosition = groupIndex - 1
                    fragment.titleAdapter!!.setSelectedPosition(fragment.shapeTitlePosition)
                    break
                }
                // Each group passed is selected in turn until one starts after the first
                // visible item.
                fragment.shapeTitlePosition = groupIndex
                fragment.titleAdapter!!.setSelectedPosition(fragment.shapeTitlePosition)
            }
            groupIndex++
        }
        // The view gets the stored position even when the loop selected nothing new, so in that
        // case the previous value is sent again.
        fragment.solsaRexView.setShapeTitlePosition(fragment.shapeTitlePosition)
    }
}
