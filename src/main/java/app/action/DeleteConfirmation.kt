package app.action

import android.content.Context
import app.dialog.DeleteDialog
import callback.DialogListener

object DeleteConfirmation {
    /** Asks whether to delete; onConfirm gets the dialog's checkbox state once the user confirms. */
    fun confirm(context: Context, onConfirm: (Boolean) -> Unit) {
        val dialog = DeleteDialog(context)
        dialog.listener = object : DialogListener {
            override fun onConfirm(checked: Boolean) {
                onConfirm(checked)
            }
        }
        dialog.show()
    }
}
