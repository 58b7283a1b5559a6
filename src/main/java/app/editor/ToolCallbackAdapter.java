package app.editor;

import android.text.TextUtils;

import app.background.ColorPopupWindow;
import app.filter.FilterHolder;
import bean.ColorInfo;
import app.model.TextStyle;
import app.settings.AppSettings;

/**
 * 工具回调适配：根据当前工具类型决定是否把颜色写入 toolbar
 */
public final class ToolCallbackAdapter implements ColorPopupWindow.ColorPopupCallback {
    public final EditorFragment.ToolOwner editorFragment;
    public final FilterHolder toolbar;
    public final TextStyle toolState;

    public ToolCallbackAdapter(EditorFragment.ToolOwner editorFragment, FilterHolder toolbar, TextStyle toolState) {
        this.editorFragment = editorFragment;
        this.toolbar = toolbar;
        this.toolState = toolState;
    }

    /**
     * Restores the original color only when the toolbar exists, the color string is non-empty, and
     * either the toolbar type is 8 or text style tab 1 is selected.
     */
    @Override
    public final void onCancel(int originalColor) {
        String colorString = AppSettings.colorToHex(originalColor);
        if (toolbar != null && !TextUtils.isEmpty(colorString)
                && (toolbar.type == 8 || editorFragment.fragment.textStylePanel.getSelectedTab() == 1)) {
            toolState.color = colorString;
            toolbar.applyTextStyle(toolState);
        }
    }

    /**
     * Keeps the confirmed color item on the toolbar; the text style is not reapplied here.
     */
    @Override
    public final void onOk(ColorInfo model) {
        if (toolbar != null) {
            toolbar.colorItem = model;
        }
    }

    /**
     * Same guard as onCancel; each selected color is applied to the text style at once.
     */
    @Override
    public final void onColorSelected(int selectedColor) {
        String colorString = AppSettings.colorToHex(selectedColor);
        if (toolbar != null && !TextUtils.isEmpty(colorString)
                && (toolbar.type == 8 || editorFragment.fragment.textStylePanel.getSelectedTab() == 1)) {
            toolState.color = colorString;
            toolbar.applyTextStyle(toolState);
        }
    }
}
