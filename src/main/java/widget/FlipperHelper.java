package widget;

import android.widget.ViewFlipper;

/** Turns a flipper to its next page. */
public final class FlipperHelper {
    private FlipperHelper() {
    }

    public static void flip(ViewFlipper flipper) {
        if (flipper.getChildCount() > 1) {
            flipper.showNext();
        }
    }
}
