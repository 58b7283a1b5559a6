package util;

import android.content.Context;

/** The context the app's helpers use when they have none at hand. */
public final class AppContext {
    public static Context context;

    private AppContext() {
    }

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
    }
}
