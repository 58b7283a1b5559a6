package app.editor;

import app.background.ColorPopupWindow;
import app.engine.EditorModel;
import app.model.ColorItem;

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
        EditorModel editor = editorFragment.fragment.editorModel;
        if (editor != null) {
            editor.setColor(originalColor);
        }
        editorFragment.fragment.invalidateEditor();
    }

    /**
     * Stores the confirmed item, then redraws whether or not a model exists.
     */
    @Override
    public final void onOk(ColorItem model) {
        EditorFragment fragment = editorFragment.fragment;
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
        EditorModel editor = editorFragment.fragment.editorModel;
        if (editor != null) {
            editor.setColor(selectedColor);
        }
    }
}
