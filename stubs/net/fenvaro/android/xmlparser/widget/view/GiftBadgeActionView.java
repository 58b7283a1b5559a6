// Stand-in for the maker's promotion/xmlparser library: the home screen's gift button. It shows the
// icon of the promoted app at ConfigStore.playIconIndex (the gift image until one is loaded) with a
// badge dot, and a tap opens that app's store page.
package net.fenvaro.android.xmlparser.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

import belbenor.cutout.photoeditor.R;
import config.ConfigEntry;
import config.ConfigStore;
import loader.ImageViewCallback;
import promo.IconLoader;

public class GiftBadgeActionView extends FrameLayout implements View.OnClickListener {

    private final AppCompatImageView imageView;
    private final View badge;
    private int giftImage = R.drawable.ic_gift_promo;
    private ConfigEntry entry;

    public GiftBadgeActionView(Context context) {
        this(context, null);
    }

    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new AppCompatImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(giftImage);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        badge = new View(context);
        badge.setBackgroundResource(R.drawable.badge_dot_promo);
        badge.setVisibility(GONE);
        addView(badge, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        setContentDescription(context.getString(R.string.gift_promo));
        setOnClickListener(this);
    }

    public void setGiftImage(int resId) {
        giftImage = resId;
        if (entry == null) imageView.setImageResource(resId);
    }

    /** Refreshes the button from the loaded gift list and gives it a short shake. */
    public void refresh() {
        ArrayList<ConfigEntry> list = ConfigStore.giftList;
        entry = list == null || list.isEmpty() ? null : list.get(ConfigStore.playIconIndex % list.size());
        badge.setVisibility(entry != null ? VISIBLE : GONE);
        if (entry == null) {
            imageView.setImageResource(giftImage);
            return;
        }
        String dir = ConfigStore.iconDir != null ? ConfigStore.iconDir : getContext().getFilesDir() + "/icon/";
        Bitmap icon = new IconLoader().loadIcon(dir, entry, new ImageViewCallback(imageView, 2));
        if (icon != null) imageView.setImageBitmap(icon);
        imageView.animate().cancel();
        imageView.setRotation(-12F);
        imageView.animate().rotation(0F).setDuration(400L).start();
    }

    @Override
    public void onClick(View v) {
        if (entry != null && getContext() instanceof Activity) {
            ConfigStore.openStore((Activity) getContext(), entry.packageName,
                    "&referrer=utm_source%3D" + ConfigStore.getReferrerTag() + "_gift%26utm_medium%3Dclick_download");
        }
    }
}
