/*
 * Dialog click handler that finishes the editor activity and then dismisses the clicked dialog,
 * whichever button was pressed.
 */
package app.editor;

import android.content.DialogInterface;

/**
 * 通用对话框关闭：点击后关闭对话框并 finish 当前 Activity。
 */
public final class FinishAndDismissListener implements DialogInterface.OnClickListener {
    public final EditorActivity editor;

    public FinishAndDismissListener(EditorActivity editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        editor.finish();
        dialog.dismiss();
    }
}
