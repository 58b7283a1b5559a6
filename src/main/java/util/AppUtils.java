package util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.io.File;

import config.ConfigStore;

public final class AppUtils {

    private static long lastClickTime;

    private AppUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * False when the last allowed click was less than interval ms ago.
     */
    public static boolean isClickAllowed(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < interval) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Opens this app's page in the store, to rate it. */
    public static void rateApp(Activity activity) {
        ConfigStore.openStore(activity, activity.getPackageName(), "");
    }

    /** The app's own folder for files of dirType (e.g. Environment.DIRECTORY_PICTURES). */
    public static String getStoragePath(Context context, String dirType) {
        File dir = context.getExternalFilesDir(dirType);
        return (dir != null ? dir : new File(context.getFilesDir(), dirType)).getPath();
    }
}
