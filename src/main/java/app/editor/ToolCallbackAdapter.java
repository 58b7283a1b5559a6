package app.editor;

import android.text.TextUtils;

import app.background.ColorPopupWindow;
import app.filter.FilterHolder;
import bean.ColorInfo;
import app.model.TextStyle;
import app.settings.AppSettings;

/**
 * 工具回调适配：根据当前工具类型决定是否把颜色写入 filterHolder
 */
public final class ToolCallbackAdapter implements ColorPopupWindow.ColorPopupCallback {
    public final EditorActivity.ToolOwner toolOwner;
    public final FilterHolder filterHolder;
    public final TextStyle textStyle;

    public ToolCallbackAdapter(EditorActivity.ToolOwner toolOwner, FilterHolder filterHolder, TextStyle textStyle) {
        this.toolOwner = toolOwner;
        this.filterHolder = filterHolder;
        this.textStyle = textStyle;
    }

    /**
     * Restores the original color only when the layer exists, the color string is non-empty, and
     * either the layer is the cut-out (TYPE_CUTOUT) or text style tab 1 is selected.
     */
    @Override
    public final void onCancel(int originalColor) {
        String colorString = AppSettings.colorToHex(originalColor);
        if (filterHolder != null && !TextUtils.isEmpty(colorString)
                && (filterHolder.type == FilterHolder.TYPE_CUTOUT || toolOwner.editor.textStylePanel.getSelectedTab() == 1)) {
            textStyle.color = colorString;
            filterHolder.applyTextStyle(textStyle);
        }
    }

    /**
     * Keeps the confirmed color item on the layer; the text style is not reapplied here.
     */
    @Override
    public final void onOk(ColorInfo color) {
        if (filterHolder != null) {
            filterHolder.colorItem = color;
        }
    }

    /**
     * Same guard as onCancel; each selected color is applied to the text style at once.
     */
    @Override
    public final void onColorSelected(int selectedColor) {
        String colorString = AppSettings.colorToHex(selectedColor);
        if (filterHolder != null && !TextUtils.isEmpty(colorString)
                && (filterHolder.type == FilterHolder.TYPE_CUTOUT || toolOwner.editor.textStylePanel.getSelectedTab() == 1)) {
            textStyle.color = colorString;
            filterHolder.applyTextStyle(textStyle);
        }
    }
}
