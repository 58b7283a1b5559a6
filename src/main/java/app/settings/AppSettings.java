package app.settings;

import android.app.Activity;
import android.content.Context;
import android.view.Window;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.ArrayList;

/**
 * App-wide settings helpers: the system bar colours of a screen, colour strings, the shuffled
 * featured list of the shop's home page, and how downloaded thumbnails are shown.
 */
public final class AppSettings {
    /** The shop home page's shuffled featured items, kept while their count stays the same. */
    public static ArrayList cachedShopItems = new ArrayList();

    private AppSettings() {
    }

    /** Colours the status and navigation bars, with dark icons on light colours (-1 is white). */
    public static void setSystemBarColors(Activity activity, int statusBarColor, int navigationBarColor) {
        Window window = activity.getWindow();
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(ColorUtils.calculateLuminance(statusBarColor) > 0.5);
        controller.setAppearanceLightNavigationBars(ColorUtils.calculateLuminance(navigationBarColor) > 0.5);
    }

    /** "#RRGGBB" of an ARGB colour (the alpha is dropped). */
    public static String colorToHex(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /** Whether a downloaded stencil still shows its server thumbnail instead of the local copy. */
    public static boolean preferRemoteThumbnail(Context context) {
        return false;
    }
}
