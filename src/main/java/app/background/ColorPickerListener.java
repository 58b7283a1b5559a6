package app.background;

import com.fenvaro.cutoutbackgroud.view.BackgroundColorPickerView;

/**
 * Holds the popup that registers it on its picker view.
 */
public final class ColorPickerListener implements BackgroundColorPickerView.OnColorChangedListener {
    public final ColorPopupWindow popup;

    public ColorPickerListener(ColorPopupWindow popup) {
        this.popup = popup;
    }

    /** A colour picked in the square becomes the popup's colour and is tried on at once. */
    @Override
    public void onColorChanged(bean.ColorInfo colorInfo) {
        popup.selectedColor = colorInfo;
        if (popup.callback != null) {
            popup.callback.onColorSelected(colorInfo.color);
        }
    }
}
