/*
 * Builds and shows the rewarded-video PromotionDialog for a FragmentActivity. It returns early
 * when PromoUtils reports the feature unavailable, or when the purchased argument is true and a
 * purchase is recorded. Otherwise it reads the coin count from ConfigStore, wires a
 * RewardActionHandler and a RewardDialogBinder, and shows the dialog through the activity's
 * fragment manager.
 */
package app.brabevik;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import belbenor.cutout.photoeditor.R;

import java.lang.ref.WeakReference;

import config.ConfigStore;
import promo.PromoUtils;
import app.common.RewardListener;

public final class RewardedDialogHelper {

    public static void show(final FragmentActivity activity, String scenario, boolean purchased, RewardListener callback) {
        if (PromoUtils.hasPurchased(activity) && purchased) return;
        if (PromoUtils.isUnavailable(activity)) return;
        final Context context = activity.getApplicationContext();
        WeakReference<FragmentActivity> activityRef = new WeakReference(activity);
        // Falls back to 5 when "ads_coins" is not stored, which is below the 50 the binder needs
        // to enable the coins-enough row.
        int coins = (Integer) ConfigStore.get(activity, "ads_coins", 5);
        RewardActionHandler clickListener = new RewardActionHandler(activityRef, scenario, purchased, callback, coins, context);
        Resources resources = activity.getResources();
        int orientation = resources.getConfiguration().orientation;
        DisplayMetrics dm = resources.getDisplayMetrics();
        // On a 1080x2340 display, landscape reports widthPixels 2340 and heightPixels 1080, so the
        // dialog is 1080 pixels wide in both orientations.
        int widthPixels = orientation == Configuration.ORIENTATION_PORTRAIT ? dm.widthPixels : dm.heightPixels;
        PromotionDialog.Builder builder = new PromotionDialog.Builder(R.style.Promotion_Dialog_FullScreen);
        // The back button can cancel the dialog, but a touch outside it cannot.
        builder.params.cancelOnTouchOutside = false;
        builder.params.cancelable = true;
        builder.params.gravity = Gravity.CENTER;
        builder.params.dimAmount = 0.5F;
        builder.params.width = widthPixels;
        builder.params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        builder.params.layoutRes = R.layout.layout_dialog_rewarded_video;
        builder.viewBinder = new RewardDialogBinder(resources, coins, clickListener);
        PromotionDialog dialog = new PromotionDialog(builder);
        // The tag is the activity's canonical class name plus "_rewarded"; for a class with no
        // canonical name, it becomes "null_rewarded".
        dialog.show(((FragmentActivity) activityRef.get()).getSupportFragmentManager(), ((FragmentActivity) activityRef.get()).getClass().getCanonicalName() + "_rewarded");
    }
}
