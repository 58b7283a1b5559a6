package common

import gallery.media.BaseMediaFragment

object ResultHelper {
    /** Back from the detail screen: with redraw the grid binds its cells again, as picks may have changed there. */
    fun handle(fragment: BaseMediaFragment, redraw: Boolean) {
        if (redraw && fragment.view != null) fragment.getAdapter().refresh()
    }
}
