package app.callback

import android.view.View

/** The buttons of a DetailBottomControlBar; a page overrides those it offers. */
abstract class DetailMenuCallback {
    open fun onShareClick() {}

    open fun onDeleteClick() {}

    open fun onInfoClick() {}

    /** v: the "more" button, to anchor a popup menu. */
    open fun onMoreClick(v: View) {}
}
