// Stand-in for the maker's promotion/xmlparser library: the update check. It reads V3/Update.xml from
// the resource server and, when it names a newer version, offers to open its store page.
package net.fenvaro.android.xmlparser.update;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.brabevik.MarketLaunchListener;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Executors;

import belbenor.cutout.photoeditor.R;
import config.ConfigStore;
import config.XmlLoadTask;

public class UpdateManager {

    private final Handler main = new Handler(Looper.getMainLooper());

    /** Start-up check: says something only when there is an update. */
    public void checkForUpdate(Activity activity) {
        check(activity, false);
    }

    /** Check asked for by the user: also says when the app is up to date or the check failed. */
    public void checkInAppUpdate(Activity activity) {
        check(activity, true);
    }

    private void check(final Activity activity, final boolean asked) {
        final String url = ConfigStore.baseUrl + "V3/Update.xml";
        final File file = new File(activity.getCacheDir(), "update.xml");
        Executors.newSingleThreadExecutor().execute(() -> {
            UpdateResult result = XmlLoadTask.download(url, file) ? read(file, activity.getPackageName()) : null;
            main.post(() -> show(activity, result, asked));
        });
    }

    static UpdateResult read(File file, String ownPackage) {
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "update".equals(parser.getName())) {
                    String packageName = parser.getAttributeValue(null, "packageName");
                    return new UpdateResult(Integer.parseInt(parser.getAttributeValue(null, "versionCode")),
                            parser.getAttributeValue(null, "versionName"),
                            packageName == null || packageName.isEmpty() ? ownPackage : packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void show(final Activity activity, final UpdateResult result, boolean asked) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (result == null) {
            if (asked) Toast.makeText(activity, R.string.update_failed_promo, Toast.LENGTH_SHORT).show();
            return;
        }
        int installed;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            installed = info.versionCode;
        } catch (Exception e) {
            installed = Integer.MAX_VALUE;
        }
        if (result.versionCode <= installed) {
            if (asked) Toast.makeText(activity, R.string.update_latest_promo, Toast.LENGTH_SHORT).show();
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title_promo)
                .setMessage(activity.getString(R.string.update_message_promo, result.versionName))
                .setPositiveButton(R.string.update_now_promo, null)
                .setNegativeButton(R.string.update_later_promo, null)
                .show();
        // Set after show(), so a tap opens the store and leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new MarketLaunchListener(activity, dialog, result));
    }
}
