/*
 * Dialog click handler that only dismisses the clicked dialog, whichever button index arrives.
 */
package app.editor;

import android.content.DialogInterface;

/**
 * 通用对话框关闭：点击后仅关闭当前对话框。
 */
public final class DismissOnClickListener implements
        DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
