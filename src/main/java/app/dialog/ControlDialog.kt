/*
 * A confirm/cancel dialog whose title and body text stay hidden until they are set. Construction
 * makes sure the shared ThemeManager exists and points at this context. It then picks a dark or
 * light style from that manager, inflates layoutId in a context themed with that style, and hands
 * cancel and confirm clicks to CancelClickListener and ConfirmClickListener. onConfirm passes the
 * event on to listener when one is set.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.detail.ConfirmClickListener
import app.theme.ThemeManager
import callback.DialogListener
import belbenor.cutout.photoeditor.R
import gallery.media.CancelClickListener
import android.view.ContextThemeWrapper
import java.lang.ref.WeakReference
import prefs.AppPreferences

open class ControlDialog(context: Context, themeId: Int) : BaseDialog(context, themeId) {
    val titleView: TextView
    val contentView: TextView
    val confirmView: TextView
    var listener: DialogListener? = null
    open val layoutId: Int
        get() = R.layout.dialog_control

    init {
        // Bind the shared theme manager to this context, creating it on first use
        val current = ThemeManager.instance
        if (current == null) {
            val manager = ThemeManager()
            // A new manager takes its mode from the stored "key_theme" preference, or -1 when
            // nothing is stored.
            manager.themeMode = AppPreferences.getInstance(context).preferences.getInt("key_theme", -1)
            manager.contextRef = WeakReference(context)
            ThemeManager.instance = manager
        } else {
            // An existing manager keeps its mode; only its context reference moves to this
            // dialog's context.
            current.contextRef = WeakReference(context)
        }
        val themeRes =
            if (ThemeManager.instance!!.isDarkMode) R.style.CGallery_Dialog_Control_Dark else R.style.CGallery_Dialog_Control_Light
        val controlContext = ContextThemeWrapper(context, themeRes)
        val controlView =
            layoutInflater.cloneInContext(controlContext).inflate(
                layoutId, null
            )
        titleView = controlView.findViewById(R.id.title)
        contentView = controlView.findViewById(R.id.content)
        confirmView = controlView.findViewById(R.id.confirm)
        titleView.visibility = View.GONE
        contentView.visibility = View.GONE
        setContentView(controlView)
        controlView.findViewById<View>(R.id.cancel).setOnClickListener(CancelClickListener(this, 1))
        confirmView.setOnClickListener(ConfirmClickListener(this, 1))
    }

    open fun onConfirm() {
        listener?.onConfirm()
    }

    fun setContentText(resId: Int) {
        contentView.setText(resId)
        if (contentView.visibility != View.VISIBLE) {
            contentView.visibility = View.VISIBLE
        }
    }

    final override fun setTitle(resId: Int) {
        titleView.setText(resId)
        if (titleView.visibility != View.VISIBLE) {
            titleView.visibility = View.VISIBLE
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
