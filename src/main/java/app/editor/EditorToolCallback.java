package app.editor;

import app.background.ColorPopupWindow;
import app.model.EditorModel;
import bean.ColorInfo;

/**
 * 颜色回调：把颜色写入编辑模型并刷新界面。
 */
public final class EditorToolCallback implements ColorPopupWindow.ColorPopupCallback {
    public final EditorFragment.EditorBackgroundCallback editorFragment;

    public EditorToolCallback(EditorFragment.EditorBackgroundCallback editorFragment) {
        this.editorFragment = editorFragment;
    }

    /**
     * Reverts to the original color and redraws; the redraw runs even when there is no editor
     * model.
     */
    @Override
    public final void onCancel(int originalColor) {
        EditorModel editor = editorFragment.editor.editorModel;
        if (editor != null) {
            editor.setColor(originalColor);
        }
        editorFragment.editor.invalidateEditor();
    }

    /**
     * Stores the confirmed item, then redraws whether or not a model exists.
     */
    @Override
    public final void onOk(ColorInfo model) {
        EditorFragment fragment = editorFragment.editor;
        EditorModel editor = fragment.editorModel;
        if (editor != null) {
            editor.colorItem = model;
        }
        fragment.invalidateEditor();
    }

    /**
     * Sets the color without a redraw, unlike cancel and confirm.
     */
    @Override
    public final void onColorSelected(int selectedColor) {
        EditorModel editor = editorFragment.editor.editorModel;
        if (editor != null) {
            editor.setColor(selectedColor);
        }
    }
}
