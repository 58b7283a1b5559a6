// Stand-in for the maker's promotion/xmlparser library: the promotion state of the app (counters,
// config paths, the gift list and the exit dialog's app list loaded from the resource server) and
// its helpers. One class for what the first commit names applist/od/config/gift/promo/app.common/
// app.config/app.gift ConfigStore and GiftManager.
package config;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.update.UpdateManager;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import promo.ImageLoader;
import stats.Statistics;

public final class ConfigStore {

    /** Promotion setup of the home screen done (reset in its onDestroy). */
    public static boolean initialized;
    /** Start-up chores (update check, statistics) done (reset in the home screen's onDestroy). */
    public static boolean startupDone;
    public static boolean active = true;
    /** The cached configs under the files folder have been read, or a fresh list has arrived. */
    public static boolean loaded;

    public static SharedPreferences preferences;
    public static int appOpenTimes;
    public static int startDialogTimes;
    public static int playIconIndex;
    public static int exitDialogShowedCount;

    /** Index into appList of the app the exit dialog promotes. */
    public static int appIndex;
    /** "", "/eu" or "/cc": the country folder of the configs. */
    public static String countrySuffix = "";
    /** Path of the app list under baseUrl, e.g. "V3/eu/PhotoAppList.xml". */
    public static String xmlPath = "V3/PhotoAppList.xml";
    /** Cache folders of the icons and banners (each ends in '/'). */
    public static String iconDir;
    public static String flashImageDir;

    private static final String CONFIG_HOST = "https://cdn.example/photolib/promotion/";
    private static final String FALLBACK_HOST = "https://images.example/photolib/promotion/";

    /** Base URL of the promotion configs, and the second host tried when it fails. */
    public static String baseUrl = ServerConfig.url(CONFIG_HOST);
    public static String serverUrl = ServerConfig.url(FALLBACK_HOST);

    /** Gift list: the app list for the country (PhotoAppList.xml, cached as gift.xml). */
    public static ArrayList<ConfigEntry> giftList;
    /** The exit dialog's app list (DialogApp.xml, cached as dialog.xml). */
    public static ArrayList<ConfigEntry> appList;
    public static ArrayList<ConfigEntry> giftGameConfig;
    public static ArrayList<ConfigEntry> eqConfig;
    /** Default-language text -> device-language text of the loaded titles and descriptions. */
    public static final HashMap<String, String> localTitles = new HashMap<>();
    public static final HashMap<String, String> localDescriptions = new HashMap<>();

    public static UpdateManager updateManager;
    public static final Statistics statistics = new Statistics();
    public static Object resultCache;
    public static Object iconCache;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private ConfigStore() {
    }

    /** A config path relative to baseUrl becomes absolute; absolute URLs and null stay. */
    static String resolve(String path) {
        if (path == null || path.contains("://")) {
            return path;
        }
        return baseUrl + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * Reads the cached configs under dir, then fetches the current ones from the resource server:
     * the app list (baseUrl + xmlPath) to callback, the exit dialog list, EQ and game lists.
     */
    public static void loadAppList(Application application, String dir, LoadCallback callback) {
        // Read again on each load, so a changed server setting (config.ServerConfig) takes effect.
        baseUrl = ServerConfig.url(CONFIG_HOST);
        serverUrl = ServerConfig.url(FALLBACK_HOST);
        // The app's own loader: reads the cached copies, then starts the four fetches.
        EXECUTOR.execute(new app.background.TaskRunnable(dir, application, callback, 1));
    }

    /** Reads the cached gift, dialog and game lists under dir, once; a missing file is skipped. */
    static synchronized void readCached(Context context, String dir) {
        if (loaded) {
            return;
        }
        ArrayList<ConfigEntry> gifts = readCached(context, dir + "/gift.xml", 1);
        ArrayList<ConfigEntry> dialog = readCached(context, dir + "/dialog.xml", 0);
        ArrayList<ConfigEntry> games = readCached(context, dir + "/GiftGame.xml", 1);
        if (giftList == null) giftList = gifts;
        if (appList == null) appList = dialog;
        if (giftGameConfig == null) giftGameConfig = games;
        loaded = gifts != null;
    }

    private static ArrayList<ConfigEntry> readCached(Context context, String path, int type) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            return new XmlParser(context, type).parse(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Makes the cached gift list available to a screen that did not load it itself. */
    public static void init(Activity activity) {
        if (giftList == null) {
            readCached(activity, activity.getFilesDir().getPath());
        }
    }

    /** Stores a freshly loaded gift list. */
    public static void updateAppList(ArrayList<ConfigEntry> list) {
        giftList = list;
    }

    /** Caches the icons of the gift list, so the gift views show them offline too. */
    public static void applyAppList(Activity activity) {
        ArrayList<ConfigEntry> list = giftList;
        if (list == null) {
            return;
        }
        String dir = iconDir != null ? iconDir : activity.getFilesDir() + "/icon/";
        for (ConfigEntry entry : list) {
            if (entry.iconUrl != null) {
                ImageLoader.load(entry.iconUrl, dir + entry.packageName, null);
            }
        }
    }

    /** A tap on the gift view opens the store page of the app it shows. */
    public static void bindGiftView(final Activity activity, final GiftSwitchView view) {
        if (view == null) {
            return;
        }
        view.setVisibility(giftList != null && !giftList.isEmpty() ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> {
            ConfigEntry entry = view.getCurrentEntry();
            if (entry != null) {
                openStore(activity, entry.packageName,
                        "&referrer=utm_source%3D" + getReferrerTag() + "_gift%26utm_medium%3Dclick_download");
            }
        });
    }

    /**
     * Whether the user removed the ads (bought or earned it). This stand-in of the purchase state
     * always answers no.
     */
    public static boolean isAdRemoved(Context context) {
        return false;
    }

    /** Back on the home screen finishes at once, without the exit dialog, when ads are removed. */
    public static boolean shouldFinishDirectly(Activity activity) {
        return isAdRemoved(activity);
    }

    /** Opens the store page of packageName (the referrer is appended to the URL). */
    public static void openStore(Activity activity, String packageName, String referrer) {
        String query = "details?id=" + packageName + (referrer == null ? "" : referrer);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        intent.setPackage("com.android.vending");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/" + query)));
            } catch (ActivityNotFoundException ignored) {
                // No store and no browser: nothing to open.
            }
        }
    }

    /** The source tag of store referrers: this app's package name. */
    public static String getReferrerTag() {
        Application application = AbstractApplication.getApplication();
        return application == null ? "" : application.getPackageName();
    }

    /** A value of the default preferences, of the type of defaultValue. */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultValue instanceof Integer) return sp.getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Boolean) return sp.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Long) return sp.getLong(key, (Long) defaultValue);
        if (defaultValue instanceof Float) return sp.getFloat(key, (Float) defaultValue);
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
