package listener

import android.view.View

interface ItemClickListener {
    fun onItemClick(v: View, position: Int)

    /** The list has nothing to click. */
    fun onEmpty()
}
