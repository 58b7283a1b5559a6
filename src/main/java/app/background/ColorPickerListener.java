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
}
