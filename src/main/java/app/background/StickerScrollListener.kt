/*
 * Scroll listener for a RecyclerView; scroll-state changes trigger no action.
 */
package app.background

import androidx.recyclerview.widget.RecyclerView

class StickerScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
    }
}
