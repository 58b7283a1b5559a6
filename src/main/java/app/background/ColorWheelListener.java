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
}
