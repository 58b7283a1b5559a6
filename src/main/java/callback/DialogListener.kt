package callback

/**
 * What a confirm dialog tells its owner. A dialog calls the confirm form it has (DeleteDialog the one
 * with its checkbox state); each listener overrides the calls it needs.
 */
interface DialogListener {
    fun onConfirm() {}

    fun onConfirm(checked: Boolean) {}

    fun onCancel(isDismiss: Boolean) {}
}
