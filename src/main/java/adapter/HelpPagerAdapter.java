/*
 * Creates one image view for each help item when the pager asks for that page, and removes the
 * view when the pager lets the page go. The view itself serves as the page key, so
 * isViewFromObject compares by identity.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import model.HelpItem;

/**
 * One bundled help image a page.
 */
public class HelpPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * The list is kept by reference, so the pager sees changes to it only after
     * notifyDataSetChanged is called.
     */
    private final ArrayList<HelpItem> items;

    public HelpPagerAdapter(Context context, ArrayList<HelpItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AppCompatImageView page = new AppCompatImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.setImageResource(items.get(position).resId);
        // The page must be added to the container here, since the pager does not add it.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
