package app.detail

import android.view.View
import app.dialog.ControlDialog

/** The confirm button of a ControlDialog: closes it, then confirms. */
class ConfirmClickListener(private val dialog: ControlDialog, kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        dialog.onConfirm()
    }
}
