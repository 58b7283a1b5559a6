/*
 * Mirrors the input state onto InputDialog's buttons: non-empty text shows delete and enables
 * confirm, empty text hides delete and disables confirm, and null is ignored.
 */
package app.dialog

import android.view.View
import callback.TextWatcherAdapter

class InputTextWatcher(val dialog: InputDialog) : TextWatcherAdapter() {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s == null) return

        if (s.isNotEmpty()) {
            dialog.deleteView.visibility = View.VISIBLE
            dialog.confirmView.isEnabled = true
        } else {
            dialog.deleteView.visibility = View.GONE
            dialog.confirmView.isEnabled = false
        }
    }
}
