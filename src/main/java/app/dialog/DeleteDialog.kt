/*
 * A delete confirmation built on ControlDialog with a layout that holds a checkbox; onConfirm
 * reports the checked value to the listener instead of a bare confirm.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import belbenor.cutout.photoeditor.R

class DeleteDialog(context: Context) : ControlDialog(context, 0) {
    val showCheckbox = false
    var checked = true
    /**
     * It has no initializer, so the value set by setContentView during ControlDialog's constructor
     * survives; subclass initializers run after that constructor and would overwrite it.
     */
    lateinit var deleteCheck: CheckBox
    override val layoutId: Int
        get() = R.layout.dialog_delete

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(if (showCheckbox) R.string.free_delete_item else R.string.fenvaro_delete)
        setContentText(if (showCheckbox) R.string.other_project_photos_selection_cabmode_menu_move_photos_to_trash else R.string.free_delete_item)
        deleteCheck?.visibility = if (showCheckbox) View.VISIBLE else View.GONE
    }

    override fun setContentView(view: View) {
        deleteCheck = view.findViewById(R.id.delete_check)
        deleteCheck?.setOnCheckedChangeListener(DeleteCheckChangeListener(this))
        super.setContentView(view)
    }

    override fun onConfirm() {
        listener?.onConfirm(checked)
    }
}
