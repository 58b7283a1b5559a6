package dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import belbenor.cutout.photoeditor.R

/**
 * Asks the user to confirm; OK runs listener, or just closes when there is none. Cancel closes.
 */
class ConfirmDialog(activity: Activity) : Dialog(activity) {
    var listener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm)
        findViewById<View>(R.id.confirm_ok).setOnClickListener { listener?.invoke() ?: dismiss() }
        findViewById<View>(R.id.confirm_cancel).setOnClickListener { dismiss() }
    }
}
