package app.dialog

import android.widget.CompoundButton

/** Keeps DeleteDialog.checked in step with its checkbox. */
class DeleteCheckChangeListener(private val dialog: DeleteDialog) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        dialog.checked = isChecked
    }
}
