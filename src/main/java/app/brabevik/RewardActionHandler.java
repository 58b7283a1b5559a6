package app.brabevik;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import belbenor.cutout.photoeditor.R;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import app.common.RewardListener;

/**
 * What the buttons of the coins (remove ads) dialog do: "get coins" loads a rewarded video behind a
 * cancelable loading dialog (AdLoadCallback shows it, or reopens the coins dialog with a toast when
 * none loads); "coins enough" spends 50 coins.
 */
public final class RewardActionHandler {
    public static final int COINS_TO_REMOVE_ADS = 50;

    public final WeakReference<FragmentActivity> activityRef;
    public final String scenario;
    public final boolean purchased;
    public final RewardListener callback;
    public final int coins;
    public final Context context;

    public RewardActionHandler(WeakReference<FragmentActivity> activityRef, String scenario, boolean purchased,
                               RewardListener callback, int coins, Context context) {
        this.activityRef = activityRef;
        this.scenario = scenario;
        this.purchased = purchased;
        this.callback = callback;
        this.coins = coins;
        this.context = context;
    }

    /** Loads a rewarded video; back on the loading dialog cancels the wait. */
    public void requestReward() {
        FragmentActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AtomicBoolean cancelled = new AtomicBoolean(false);
        PromotionDialog.Builder builder = new PromotionDialog.Builder(R.style.Promotion_Dialog_FullScreen);
        builder.params.cancelOnTouchOutside = false;
        builder.params.cancelable = true;
        builder.params.gravity = Gravity.CENTER;
        builder.params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        builder.params.layoutRes = R.layout.layout_dialog_loading_promo;
        builder.cancelListener = new FlagSettingCallback(cancelled);
        PromotionDialog loading = new PromotionDialog(builder);
        loading.show(activity.getSupportFragmentManager(), activity.getClass().getCanonicalName() + "_loading");
        AdsHelper.getInstance(activity.getApplication()).loadRewardedAd(activity, scenario,
                new AdLoadCallback(new WeakReference<>(loading), activityRef, cancelled, scenario, purchased, callback,
                        COINS_TO_REMOVE_ADS, context));
    }

    /** Spends 50 coins (the row is enabled only from 50 up) and shows the dialog with the new balance. */
    public void spendCoins() {
        if (coins < COINS_TO_REMOVE_ADS) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("ads_coins", coins - COINS_TO_REMOVE_ADS).apply();
        FragmentActivity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            RewardedDialogHelper.show(activity, scenario, purchased, callback);
        }
    }
}
