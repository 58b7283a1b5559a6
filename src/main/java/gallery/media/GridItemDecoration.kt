/*
 * Gives grid cells horizontal offsets that add up to the same total width in every column, so the
 * gaps between columns and the bottom gaps all equal spacing.
 */
package gallery.media

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Equal gaps of spacing px between the grid's cells; itemSize is the cell width (px). */
class GridItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    var itemSize = 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Layout managers that are not grids get no offsets.
        val manager = parent.layoutManager as? GridLayoutManager ?: return
        val params = view.layoutParams as GridLayoutManager.LayoutParams
        val spans = manager.spanCount
        val column = params.spanIndex
        // Example with spacing 12 and 3 spans: column 0 gets 0 left and 8 right, column 1 gets 4
        // and 4, column 2 gets 8 and 0. Each cell loses 8, and each gap between columns is 12.
        outRect.left = column * spacing / spans
        outRect.right = spacing - (column + 1) * spacing / spans
        outRect.bottom = spacing
    }
}
