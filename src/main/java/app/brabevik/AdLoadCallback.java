/*
 * Handles the result of a rewarded-ad load. Both outcomes first dismiss the PromotionDialog held
 * weakly in activityRef. They then act only if the FragmentActivity in fragmentRef is still
 * reachable and the shared cancelled flag is false. On success it shows the first loaded rewarded
 * ad from AdsHelper's sources, passing a RewardDialogCallback that reopens the reward dialog when
 * the ad closes. On error it shows a toast and reopens that dialog at once.
 */
package app.brabevik;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import belbenor.cutout.photoeditor.R;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import app.adsource.AdSource;
import app.adunit.AdUnit;
import app.adunit.RewardedAdUnit;
import app.callback.FontResultListener;
import app.common.RewardListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdLoadCallback implements FontResultListener {

    public AdLoadCallback(WeakReference activityRef, WeakReference fragmentRef, AtomicBoolean cancelled, String scenario, boolean b, RewardListener callback, int c, Context context) {
        this.activityRef = activityRef;
        this.fragmentRef = fragmentRef;
        this.cancelled = cancelled;
        this.scenario = scenario;
        this.removeAdsPurchased = b;
        this.callback = callback;
        this.coinsRequired = c;
        this.context = context;
    }

    public final WeakReference activityRef;

    public final WeakReference fragmentRef;

    /**
     * Once this is true, both callbacks stop after dismissing the dialog.
     */
    public final AtomicBoolean cancelled;

    public final String scenario;

    public final boolean removeAdsPurchased;

    public final RewardListener callback;

    public final int coinsRequired;

    public final Context context;

    @Override
    public void onSuccess(kotlin.Unit data) {
        // The weak reference may already be cleared, so it is checked for null; the dismissal
        // happens even when the user cancelled.
        if (activityRef.get() != null) {
            ((PromotionDialog) activityRef.get()).dismiss();
        }
        if (fragmentRef.get() != null && !cancelled.get()) {
            Application application = ((FragmentActivity) fragmentRef.get()).getApplication();
            AdsHelper helper = AdsHelper.Companion.getInstance(application);
            Activity activity = (Activity) fragmentRef.get();
            String scenario = this.scenario;
            RewardDialogCallback showCallback = new RewardDialogCallback(this);
            // Only try to show when at least one source has a loaded rewarded ad
            Iterator iterator = helper.adSources.iterator();
            boolean loaded = false;
            while (iterator.hasNext()) {
                // Each source is queried with getAd(3), and only a RewardedAdUnit that reports
                // isLoaded counts.
                AdUnit ad = ((AdSource) iterator.next()).getAd(3);
                if (ad instanceof RewardedAdUnit && ((RewardedAdUnit) ad).isLoaded()) {
                    loaded = true;
                    break;
                }
            }
            // With nothing loaded the method ends silently; unlike onError, it does not reopen the
            // reward dialog.
            if (!loaded) {
                return;
            }
            // Stop at the first source that shows its rewarded ad
            Iterator sources = helper.adSources.iterator();
            while (sources.hasNext()) {
                AdUnit ad = ((AdSource) sources.next()).getAd(3);
                // show returns true when a source displayed its ad; if every source returns false,
                // nothing is shown.
                if (ad instanceof RewardedAdUnit && ((RewardedAdUnit) ad).show(activity, scenario, showCallback)) {
                    return;
                }
            }
        }
    }

    @Override
    public void onError(String errorMessage) {
        if (activityRef.get() != null) {
            ((PromotionDialog) activityRef.get()).dismiss();
        }
        if (fragmentRef.get() != null && !cancelled.get()) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText((Context) fragmentRef.get(),
                    ((FragmentActivity) fragmentRef.get()).getString(R.string.fenvaro_fail_to_load), 0).show();
            // Reopens the reward dialog with the same scenario, purchase flag and listener so the
            // user can try again.
            RewardedDialogHelper.show((FragmentActivity) fragmentRef.get(), scenario, removeAdsPurchased, callback);
        }
    }
}
