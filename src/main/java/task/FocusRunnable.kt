package task

import android.content.Context
import android.view.inputmethod.InputMethodManager
import app.dialog.InputDialog

/** Brings up the keyboard for the text field of an InputDialog. */
class FocusRunnable(private val dialog: InputDialog, kind: Int) : Runnable {
    override fun run() {
        val imm = dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(dialog.inputView, InputMethodManager.SHOW_IMPLICIT)
    }
}
