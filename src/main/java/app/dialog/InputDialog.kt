/*
 * A single-line text prompt, themed the same way as ControlDialog: construction binds the shared
 * ThemeManager to this context, picks a dark or light style and inflates dialog_input in it.
 * InputTextWatcher keeps the delete button's visibility and the confirm button's enabled state in
 * step with the text. The delete button clears the field, and confirm closes the dialog before
 * passing validated text to listener. show() requests focus on the field and schedules
 * FocusRunnable 300 ms later.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.theme.ThemeManager
import callback.InputListener
import belbenor.cutout.photoeditor.R
import android.view.ContextThemeWrapper
import java.lang.ref.WeakReference
import task.FocusRunnable
import gallery.media.CancelClickListener
import prefs.AppPreferences

/**
 * Text prompt dialog. Confirm and delete route to onClick, and cancel goes to CancelClickListener.
 */
class InputDialog(context: Context) : BaseDialog(context, 0), View.OnClickListener {
    val titleView: TextView
    val inputView: EditText
    val deleteView: View
    val confirmView: View
    var listener: InputListener? = null

    init {
        // Bind the shared theme manager to this context, creating it on first use
        val current = ThemeManager.instance
        if (current == null) {
            val manager = ThemeManager()
            manager.themeMode = AppPreferences.getInstance(context).preferences.getInt("key_theme", -1)
            manager.contextRef = WeakReference(context)
            ThemeManager.instance = manager
        } else {
            current.contextRef = WeakReference(context)
        }
        val themeRes =
            if (ThemeManager.instance!!.isDarkMode) R.style.CGallery_Dialog_Input_Dark else R.style.CGallery_Dialog_Input_Light
        val inputContext = ContextThemeWrapper(context, themeRes)
        val dialogView =
            layoutInflater.cloneInContext(inputContext).inflate(
                R.layout.dialog_input, null
            )
        titleView = dialogView.findViewById(R.id.dialog_input_title)
        this.inputView = dialogView.findViewById(R.id.dialog_input_edit)
        confirmView = dialogView.findViewById<View>(R.id.dialog_input_confirm).apply {
            setOnClickListener(this@InputDialog)
        }
        setContentView(dialogView)
        dialogView.findViewById<View>(R.id.dialog_input_cancel)
            .setOnClickListener(CancelClickListener(this, 1))
        deleteView = dialogView.findViewById<View>(R.id.dialog_input_delete).apply {
            setOnClickListener(this@InputDialog)
        }
        // The watcher is added last because it writes to deleteView and confirmView, which must
        // already be assigned; it fires only on changes, so both keep their layout state until the
        // first edit.
        this.inputView.addTextChangedListener(InputTextWatcher(this))
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == null || id != R.id.dialog_input_delete) {
            if (id == R.id.dialog_input_confirm) {
                // The dialog closes first, so it is gone even when listener is null or the text
                // fails validate.
                cancel()
                listener?.let {
                    val text = inputView.text?.toString() ?: return
                    if (it.validate(text)) {
                        listener?.onInput(text)
                    }
                }
            }
        } else {
            // Clearing the field fires the watcher with empty text, which hides delete and
            // disables confirm.
            inputView.setText("")
        }
    }

    /**
     * Unlike ControlDialog, the title's visibility is left as the layout sets it.
     */
    override fun setTitle(resId: Int) {
        titleView.setText(resId)
    }

    override fun show() {
        super.show()
        inputView.isFocusable = true
        inputView.isFocusableInTouchMode = true
        inputView.requestFocus()
        inputView.postDelayed(FocusRunnable(this, 1), 300)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
