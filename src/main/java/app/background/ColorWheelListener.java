package app.background;

import com.fenvaro.cutoutbackgroud.view.ColorWheelView;

/**
 * Holds the popup that registers it on its colour wheel.
 */
public final class ColorWheelListener implements ColorWheelView.OnColorChangedListener {
    public final ColorPopupWindow popup;

    public ColorWheelListener(ColorPopupWindow popup) {
        this.popup = popup;
    }

    /** A hue picked on the wheel colours the picker square. */
    @Override
    public void onHueChanged(float hue) {
        popup.colorPickerView.setHue(hue);
    }
}
