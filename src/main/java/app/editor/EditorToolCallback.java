/*
 * Receives color popup events for the editor and writes the color into the editor's model: a
 * selection sets it, cancel restores the original color, and ok stores the chosen ColorInfo as
 * colorItem. A null model skips the write, but cancel and ok still redraw the editor.
 */
package app.editor;

import app.background.ColorPopupWindow;
import app.model.EditorModel;
import bean.ColorInfo;

/**
 * 颜色回调：把颜色写入编辑模型并刷新界面。
 */
public final class EditorToolCallback implements ColorPopupWindow.ColorPopupCallback {
    public final EditorActivity.EditorBackgroundCallback backgroundCallback;

    public EditorToolCallback(EditorActivity.EditorBackgroundCallback backgroundCallback) {
        this.backgroundCallback = backgroundCallback;
    }

    @Override
    public final void onCancel(int originalColor) {
        EditorModel model = backgroundCallback.editor.editorModel;
        if (model != null) {
            model.setColor(originalColor);
        }
        backgroundCallback.editor.invalidateEditor();
    }

    @Override
    public final void onOk(ColorInfo color) {
        EditorActivity editor = backgroundCallback.editor;
        EditorModel model = editor.editorModel;
        if (model != null) {
            model.colorItem = color;
        }
        editor.invalidateEditor();
    }

    @Override
    public final void onColorSelected(int selectedColor) {
        // Unlike onCancel and onOk, a selection updates the model without calling
        // invalidateEditor.
        EditorModel model = backgroundCallback.editor.editorModel;
        if (model != null) {
            model.setColor(selectedColor);
        }
    }
}
