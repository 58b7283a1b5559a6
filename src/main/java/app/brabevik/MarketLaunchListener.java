/*
 * Click handler that sends the user to the Play Store page of the package named in an
 * UpdateResult. When no package name is given, it only dismisses the dialog. Before launching, it
 * calls prepareExternalLaunch on the application and sets AdsHelper's externalLaunchPending flag.
 * It resets that flag to false if building or starting the intent throws.
 */
package app.brabevik;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.update.UpdateResult;

public final class MarketLaunchListener implements View.OnClickListener {

    public final UpdateResult updateResult;
    public final Activity activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public MarketLaunchListener(Activity activity, androidx.appcompat.app.AlertDialog dialog, UpdateResult updateResult) {
        this.updateResult = updateResult;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (!TextUtils.isEmpty(updateResult.getNewPackageName())) {
            String newPackageName = updateResult.getNewPackageName();
            if (TextUtils.isEmpty(newPackageName)) {
                Log.e("Promotion", "package name is empty or null");
            } else {
                ((AbstractApplication) AbstractApplication.getApplication()).prepareExternalLaunch();
                try {
                    Application application = activity.getApplication();
                    AdsHelper.Companion.getInstance(application).externalLaunchPending = true;
                    // Opens the store page of the new package in the Play Store app
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.android.vending")
                            .setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + newPackageName));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nothing was launched.
                    AdsHelper.Companion.getInstance(activity.getApplication()).externalLaunchPending = false;
                }
            }
        } else {
            // Only this branch dismisses the dialog; the launch path leaves it open.
            dialog.dismiss();
        }
    }
}
