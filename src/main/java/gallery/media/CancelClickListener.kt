package gallery.media

import android.app.Dialog
import android.view.View

/** The cancel button of a dialog: cancels it. */
class CancelClickListener(private val dialog: Dialog, kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.cancel()
    }
}
