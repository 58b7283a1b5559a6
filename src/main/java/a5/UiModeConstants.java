package a5;

import android.content.res.Configuration;

/** The night-mode bits of Configuration.uiMode. */
public final class UiModeConstants {
    public static final int NIGHT_MODE = Configuration.UI_MODE_NIGHT_YES;

    private UiModeConstants() {
    }
}
