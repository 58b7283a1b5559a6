/*
 * Runs the given callback on confirm and ignores cancel and dismiss.
 */
package app.theme

import callback.DialogListener

class RefreshListener(@JvmField val callback: () -> Unit) : DialogListener {

    override fun onConfirm() {
        callback.invoke()
    }

    override fun onCancel(isDismiss: Boolean) {}
}
