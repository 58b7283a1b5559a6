// Stand-in for the maker's promotion/xmlparser library: a gift icon that shows the promoted apps one
// after another (every 3 s while its screen is resumed); ConfigStore.bindGiftView makes a tap open
// the store page of the app it shows.
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

import belbenor.cutout.photoeditor.R;
import config.ConfigEntry;
import config.ConfigStore;
import loader.ImageViewCallback;
import promo.IconLoader;

public class GiftSwitchView extends AppCompatImageView implements DefaultLifecycleObserver {

    static final long SWITCH_INTERVAL_MS = 3000L;

    private ArrayList<ConfigEntry> entries = new ArrayList<>();
    private int index;
    private final Runnable switcher = new Runnable() {
        @Override
        public void run() {
            if (!entries.isEmpty()) {
                index = (index + 1) % entries.size();
                showCurrent();
            }
            postDelayed(this, SWITCH_INTERVAL_MS);
        }
    };

    public GiftSwitchView(Context context) {
        this(context, null);
    }

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ic_gift_promo);
        setContentDescription(context.getString(R.string.gift_promo));
    }

    public void setGift(ArrayList<ConfigEntry> entries) {
        this.entries = new ArrayList<>(entries);
        index = 0;
        showCurrent();
        if (isAttachedToWindow()) start();
    }

    /** The app shown now, or null without apps. */
    public ConfigEntry getCurrentEntry() {
        return entries.isEmpty() ? null : entries.get(index % entries.size());
    }

    private void showCurrent() {
        ConfigEntry entry = getCurrentEntry();
        if (entry == null) {
            setImageResource(R.drawable.ic_gift_promo);
            return;
        }
        String dir = ConfigStore.iconDir != null ? ConfigStore.iconDir : getContext().getFilesDir() + "/icon/";
        Bitmap icon = new IconLoader().loadIcon(dir, entry, new ImageViewCallback(this, 2));
        if (icon != null) {
            setImageBitmap(icon);
        } else {
            setImageResource(R.drawable.ic_gift_promo);
        }
        setContentDescription(entry.title);
    }

    private void start() {
        removeCallbacks(switcher);
        if (entries.size() > 1) postDelayed(switcher, SWITCH_INTERVAL_MS);
    }

    private void stop() {
        removeCallbacks(switcher);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        start();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        stop();
    }
}
