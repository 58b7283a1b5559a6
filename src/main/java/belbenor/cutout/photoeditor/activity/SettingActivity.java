/*
 * Settings screen that binds its rows in onCreate and routes every tap through one onClick switch
 * keyed by view id. Ad-removal state is read from ConfigStore to hide the remove-ad row once and
 * to hide the banner on each resume. The banner is loaded into adViewLayout in onCreate and torn
 * down in onDestroy, and onResume rebinds the gift view from the static ConfigStore.giftList. As a
 * LoadCallback, onGiftsLoaded pushes a loaded list into ConfigStore and rebuilds the options menu.
 */
package belbenor.cutout.photoeditor.activity;

import util.StringHelper;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import belbenor.cutout.photoeditor.R;

import com.fenvaro.promotion.ads.helper.AdsHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.update.UpdateManager;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import app.common.RewardListener;
import config.ConfigEntry;
import config.ConfigStore;
import config.LoadCallback;

import app.settings.AppSettings;

import util.AppUtils;

import app.brabevik.RewardedDialogHelper;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, LoadCallback {
    public LinearLayout privacyLayout;
    public LinearLayout removeAdLayout;
    public LinearLayout updateLayout;
    public LinearLayout rateLayout;
    public LinearLayout shareLayout;
    public LinearLayout feedbackLayout;
    public LinearLayout adViewLayout;
    public AppCompatImageView backButton;
    public AppCompatTextView versionText;
    public GiftSwitchView giftSwitchView;

    public static final int DEFAULT_VALUE = 0;

    /**
     * Only hides the remove-ad row, either when there is no network or when ads are already
     * removed, and never makes it visible again. It reads removeAdLayout, so it must run after the
     * views are looked up in onCreate.
     */
    public final void updateRemoveAdVisibility() {
        if (!AppUtils.isNetworkAvailable(SettingActivity.this)) {
            removeAdLayout.setVisibility(View.GONE);
        }
        if (ConfigStore.isAdRemoved(SettingActivity.this)) {
            if (removeAdLayout != null) removeAdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.setSystemBarColors(this, Color.WHITE, Color.WHITE);
        setContentView(R.layout.activity_setting);

        privacyLayout = findViewById(R.id.ll_setting_privacy);
        removeAdLayout = findViewById(R.id.ll_setting_remove_ad);
        updateLayout = findViewById(R.id.ll_setting_update);
        rateLayout = findViewById(R.id.ll_setting_rate);
        shareLayout = findViewById(R.id.ll_setting_share);
        backButton = findViewById(R.id.iv_setting_back);
        versionText = findViewById(R.id.tv_setting_version);
        feedbackLayout = findViewById(R.id.ll_setting_feedback);
        adViewLayout = findViewById(R.id.ll_ad_view);
        giftSwitchView = findViewById(R.id.cutout_setting_gif);

        // This activity is the click listener for every row and the back icon; the gift view and
        // the ad container get no listener here.
        backButton.setOnClickListener(this);
        removeAdLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);

        // Placed after the findViewById calls because it needs removeAdLayout to be bound.
        updateRemoveAdVisibility();

        // Stays empty if the package info lookup throws, so the version label is still set instead
        // of the screen failing.
        String versionName = "";
        StringBuilder builder = StringHelper.createBuilder("");
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        versionText.setText(builder.append(versionName).toString());
        // Paired with destroyBanner in onDestroy, which releases the banner from the same
        // container.
        AdsHelper.getInstance(getApplication()).loadBanner(SettingActivity.this, adViewLayout);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The banner is destroyed while adViewLayout is still set; the container is then emptied
        // and the field nulled, which is why the other methods null-check it.
        AdsHelper.getInstance(getApplication()).destroyBanner(adViewLayout);
        if (adViewLayout != null) {
            adViewLayout.removeAllViews();
            adViewLayout = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Checked on every resume, so an ad-removed flag that changes while this screen is in the
        // background hides the banner when the user comes back.
        if (ConfigStore.isAdRemoved(SettingActivity.this)) {
            View adView = adViewLayout;
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
        // The gift list is static and shared; the view is bound only when both the list and the
        // view exist, otherwise it is left untouched.
        final ArrayList<ConfigEntry> data = ConfigStore.giftList;
        GiftSwitchView giftView = giftSwitchView;
        if (giftView != null && data != null) {
            giftView.setGift(data);
            ConfigStore.bindGiftView(this, giftSwitchView);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below fall to the default branch and are ignored.
        switch (v.getId()) {
            case R.id.ll_setting_privacy:
                Intent intent = new Intent(this, PrivacyActivity.class);
                if (!TextUtils.isEmpty(null))
                    intent.putExtra("privacy_url", (String) null);
                // Asks PrivacyActivity to use a light status bar.
                intent.putExtra("light_status_bar", true);
                startActivity(intent);
                break;
            case R.id.ll_setting_remove_ad:
                RewardedDialogHelper.show(SettingActivity.this, "", true, new RewardListener() {

                });
                break;
            case R.id.ll_setting_feedback: {
                Intent intentFeedback = new Intent(this, FeedbackActivity.class);
                // Feedback is opened with a "ui_mode" of 1.
                intentFeedback.putExtra("ui_mode", 1);
                startActivity(intentFeedback);
                break;
            }
            case R.id.ll_setting_update:
                new UpdateManager().checkInAppUpdate(SettingActivity.this);
                break;
            case R.id.ll_setting_rate:
                AppUtils.rateApp(this);
                break;
            case R.id.ll_setting_share:
                // Shares the app's store link as plain text through a system chooser whose title
                // comes from a string resource.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(
                        android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=belbenor.cutout.photoeditor");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.fenvaro_whichShare)));
                break;
            case R.id.iv_setting_back:
                // The back icon just closes this screen and returns to whatever started it.
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Called when gifts finish loading: the list is stored in ConfigStore before applyAppList
     * runs, and then the options menu is invalidated so it is rebuilt.
     */
    @Override
    public final void onGiftsLoaded(ArrayList data) {
        ConfigStore.updateAppList(data);
        ConfigStore.applyAppList(SettingActivity.this);
        invalidateOptionsMenu();
    }
}
