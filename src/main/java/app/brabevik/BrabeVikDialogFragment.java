/*
 * Shows a bottom exit dialog that, unless ads are removed, fills its ad area with the native ad
 * view held by AdsHelper or, when none is loaded, with a promoted app from ConfigStore.appList,
 * and may also show a gift row from ConfigStore.giftList. onCreate sets the style, or dismisses
 * when restored from saved state. onCreateView tints the navigation bar and inflates the layout.
 * onViewCreated records the orientation, chooses which panels are visible and registers this
 * fragment as the click listener. The bannerAd and giftAd fields are filled while binding and read
 * later in onClick, which opens the store, dismisses, or dismisses and finishes the activity.
 */
package app.brabevik;

import config.ConfigEntry;
import config.ConfigStore;
import promo.IconLoader;
import promo.ImageLoader;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import loader.ImageViewCallback;

import android.app.Application;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import belbenor.cutout.photoeditor.R;

import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.fenvaro.promotion.ads.widget.view.MarqueeButton;
import com.fenvaro.promotion.ads.widget.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.gift.GiftTextHelper;

/**
 * Acts as the listener for every clickable view it binds, so onClick must handle each id
 * registered in onViewCreated and bindGiftLayout.
 */
public class BrabeVikDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onViewCreated; onConfigurationChanged dismisses when the new orientation differs from
     * it.
     */
    public int initialOrientation;
    public static final String TAG = BrabeVikDialogFragment.class.getCanonicalName();

    /**
     * First entry of ConfigStore.giftList, set by bindGiftLayout; it stays null when that list is
     * null or empty, and gift clicks then do nothing.
     */
    public ConfigEntry giftAd;
    /**
     * Promoted app shown only when no native ad is loaded; it stays null otherwise, which is why
     * its install click is guarded.
     */
    public ConfigEntry bannerAd;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        initialOrientation = getResources().getConfiguration().orientation;

        FrameLayout contentLayout = view.findViewById(R.id.content_layout);
        FrameLayout adsLayout = view.findViewById(R.id.ads_layout);
        FrameLayout adsContentLayout = view.findViewById(R.id.ads_content_layout);

        ConstraintLayout insideAdsGiftLayout
                = view.findViewById(R.id.inside_ads_gift_layout);
        AppCompatImageView insideAdsGiftCover =
                view.findViewById(R.id.inside_ads_gift_cover);
        AppCompatImageView insideAdsGiftIcon =
                view.findViewById(R.id.inside_ads_gift_icon);
        MarqueeTextView insideAdsGiftTitle =
                view.findViewById(R.id.inside_ads_gift_title);
        MarqueeTextView insideAdsGiftDescription =
                view.findViewById(R.id.inside_ads_gift_description_text_view);
        MarqueeButton insideAdsGiftInstall =
                view.findViewById(R.id.inside_ads_gift_install_button);


        MarqueeTextView cancelTextView = view.findViewById(R.id.cancel_button);
        MarqueeTextView exitTextView = view.findViewById(R.id.exit_button);


        ConstraintLayout layout_gift = view.findViewById(R.id.layout_gift);

        AppCompatTextView tv_title = view.findViewById(R.id.tv_title);
        AppCompatTextView tv_description = view.findViewById(R.id.tv_description);
        AppCompatImageView iv_icon = view.findViewById(R.id.iv_icon);

        AppCompatImageView btn_icon_install = view.findViewById(R.id.btn_icon_install);

        // With ads removed, the ad area and gift row are hidden, and neither the application
        // callback nor AdsHelper is touched.
        if (!ConfigStore.isAdRemoved(requireContext())) {

            // The cast needs the host application to be an AbstractApplication; any other
            // Application class throws ClassCastException here.
            AbstractApplication application = ((AbstractApplication) requireActivity().getApplication());

            application.onExitDialogShown();

            AdsHelper adsHelper = AdsHelper.Companion.getInstance(requireActivity().getApplication());
            FrameLayout adView = adsHelper.nativeAdLayout;

            // A null layout or one with no children counts as no native ad, so the promoted app or
            // the gift row is shown instead.
            if (adView == null || adView.getChildCount() == 0) {
                adsContentLayout.setVisibility(View.GONE);
                ArrayList<ConfigEntry> exitApps = ConfigStore.appList;
                if (exitApps != null && !exitApps.isEmpty()) {
                    layout_gift.setVisibility(View.GONE);
                    insideAdsGiftLayout.setVisibility(View.VISIBLE);
                    adsLayout.setVisibility(View.VISIBLE);

                    int index;
                    // An appIndex past the end falls back to the first entry; with three apps,
                    // appIndex 5 gives index 0 and appIndex 1 gives index 1.
                    if (exitApps.size() <= ConfigStore.appIndex) {
                        index = 0;
                    } else {
                        index = ConfigStore.appIndex;
                    }
                    bannerAd = exitApps.get(index);
                    HashMap<String, String> titleMap = GiftTextHelper.getTitleMap(requireActivity());
                    GiftTextHelper.setTitle(insideAdsGiftTitle, titleMap, bannerAd.title, bannerAd.title);

                    HashMap<String, String> descMap = GiftTextHelper.getDescriptionMap(requireActivity());
                    GiftTextHelper.setDescription(insideAdsGiftDescription, descMap, bannerAd.description,
                            bannerAd.fallbackDescription);

                    // Icon and banner are cached under iconDir plus the package name, the banner
                    // with an extra suffix so the two files do not collide.
                    ImageLoader.load(bannerAd.iconUrl, ConfigStore.iconDir + bannerAd.packageName,
                            new ImageViewCallback(insideAdsGiftIcon, 1));

                    ImageLoader.load(bannerAd.bannerUrl, ConfigStore.iconDir + bannerAd.packageName
                                    + ".icon_bannerPath",
                            new ImageViewCallback(insideAdsGiftCover, 0));

                    insideAdsGiftInstall.setOnClickListener(this);

                } else {
                    // No native ad and no promoted app: only the gift row can show, and
                    // bindGiftLayout hides it as well when giftList is empty.
                    layout_gift.setVisibility(View.VISIBLE);
                    insideAdsGiftLayout.setVisibility(View.GONE);
                    adsLayout.setVisibility(View.VISIBLE);
                    bindGiftLayout(tv_title, tv_description, iv_icon, btn_icon_install, layout_gift);
                }
            } else {

                // With a native ad, the gift row is made visible only once the APP_RATE preference
                // is true; it is bound below in both cases but stays hidden when that flag is
                // false.
                boolean appRated = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("APP_RATE", false);

                if (appRated) {
                    insideAdsGiftLayout.setVisibility(View.GONE);
                    layout_gift.setVisibility(View.VISIBLE);
                    adsLayout.setVisibility(View.VISIBLE);
                } else {
                    layout_gift.setVisibility(View.GONE);
                    insideAdsGiftLayout.setVisibility(View.GONE);
                    adsLayout.setVisibility(View.VISIBLE);
                }

                adsContentLayout.setVisibility(View.VISIBLE);

                // The shared ad view may still sit in an earlier parent, and a view can have only
                // one parent, so addView below would throw IllegalStateException without detaching
                // it first.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }

                adsContentLayout.removeAllViews();
                adsContentLayout.addView(adView);

                // Clears the background of the ad layout's parent so the dialog background shows
                // through; if native_ads_layout is absent, the getParent call throws
                // NullPointerException.
                View nativeAdView = adView.findViewById(R.id.native_ads_layout);
                if (nativeAdView.getParent() != null && nativeAdView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) nativeAdView.getParent()).setBackgroundColor(Color.TRANSPARENT);
                }

                TextView headlineText = adView.findViewById(R.id.ads_headline_text_view);
                TextView bodyText = adView.findViewById(R.id.ads_body_text_view);

                // Recolours the ad's headline and body to the dialog's own text colours so they
                // match the gift texts.
                int primaryColor = ContextCompat.getColor(requireContext(), R.color.promotion_exit_dialog_text_color_primary);
                int secondaryColor = ContextCompat.getColor(requireContext(), R.color.promotion_exit_dialog_text_color_secondary);

                headlineText.setTextColor(primaryColor);
                bodyText.setTextColor(secondaryColor);

                bindGiftLayout(tv_title, tv_description, iv_icon, btn_icon_install, layout_gift);
            }

        } else {
            adsLayout.setVisibility(View.GONE);
            layout_gift.setVisibility(View.GONE);
        }


        // These four targets are registered whatever ad branch ran, so exit and cancel always
        // respond.
        view.findViewById(R.id.exit_layout).setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        exitTextView.setOnClickListener(this);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme returns the style passed to setStyle in onCreate.
        return new Dialog(requireContext(), getTheme()) {
            // Back closes the dialog and the hosting activity.
            @Override
            public final void onBackPressed() {
                super.onBackPressed();
                dismiss();
                requireActivity().finish();
            }
        };
    }

    /**
     * Fills the gift row from the first giftList entry and makes it clickable, or hides it when
     * the list is null or empty; it never makes the row visible, so callers set visibility first.
     */
    public final void bindGiftLayout(AppCompatTextView tv_title,
                                     AppCompatTextView tv_description,
                                     AppCompatImageView iv_icon,
                                     AppCompatImageView btn_icon_install,
                                     ConstraintLayout layout_gift) {
        ArrayList<ConfigEntry> giftApps = ConfigStore.giftList;
        if (giftApps != null && !giftApps.isEmpty()) {

            giftAd = giftApps.get(0);

            HashMap<String, String> titleMap = GiftTextHelper.getTitleMap(requireContext());
            GiftTextHelper.setTitle(tv_title, titleMap, giftAd.title, giftAd.title);

            HashMap<String, String> descMap = GiftTextHelper.getDescriptionMap(requireContext());
            GiftTextHelper.setDescription(tv_description, descMap, giftAd.description, giftAd.fallbackDescription);

            // A bitmap returned right away is set directly; otherwise the icon depends on the
            // ImageViewCallback handed to the loader.
            Bitmap bitmap = new IconLoader()
                    .loadIcon(ConfigStore.iconDir, giftAd, new ImageViewCallback(iv_icon, 2));
            if (bitmap != null) {
                iv_icon.setImageBitmap(bitmap);
            }

            layout_gift.setOnClickListener(this);
            btn_icon_install.setOnClickListener(this);

        } else {
            layout_gift.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.inside_ads_gift_install_button) {
            if (bannerAd != null) {
                // The referrer is URL-encoded, %3D being '=' and %26 being '&', so the store
                // receives utm_source carrying the referrer tag and a separate utm_medium.
                ConfigStore.openStore(requireActivity(), bannerAd.packageName,
                        "&referrer=utm_source%3Dexamplebrand_exit_bottom_ad_"
                        + ConfigStore.getReferrerTag() + "%26utm_medium%3Dclick_download");
            }
        } else if (id == R.id.exit_button) {
            // Dismisses first, then finishes the activity, the same pair of steps as the back key.
            dismiss();
            requireActivity().finish();
        } else if (id == R.id.cancel_button || id == R.id.content_layout) {

            // Tapping cancel or the area outside the panel only closes the dialog and leaves the
            // activity running.
            dismiss();

        } else if (id == R.id.layout_gift
                || id == R.id.btn_icon_install) {
            if (giftAd != null) {
                ConfigStore.openStore(requireActivity(), giftAd.packageName,
                        "&referrer=utm_source%3Dexamplebrand_exit_bottom_ad_"
                        + ConfigStore.getReferrerTag() + "%26utm_medium%3Dclick_download");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog recreated from saved state is dismissed at once, so it only appears from a
        // fresh creation, and the style is set only on that path.
        if (savedInstanceState != null) {
            dismiss();
        } else {
            setStyle(STYLE_NORMAL, R.style.Promotion_Dialog_Bottom_Exit);
        }
    }

    // The dialog is dismissed when the orientation changes.
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation != initialOrientation) {
            dismiss();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int VERSION = Build.VERSION.SDK_INT;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                // The colour is first applied with alpha 51, about 20 percent of 255; on API 23
                // and above it is then overwritten with the opaque colour.
                int navigationBtnColor = ContextCompat.getColor(dialog.getContext(), R.color.promotion_exit_dialog_background_color);
                window.setNavigationBarColor(ColorUtils.setAlphaComponent(navigationBtnColor, 51));

                if (VERSION >= Build.VERSION_CODES.M) {
                    window.setNavigationBarColor(navigationBtnColor);
                }

            }
        }
        // Inflated with attachToRoot false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.layout_dialog_bottom_exit, container, false);
    }
}
