/*
 * Supplies one prebuilt fragment per ShopPageItem to a ViewPager, and attaches the page's group
 * title, request code, style and size limit as arguments the first time a fragment is requested.
 * The page list is copied when the adapter is built. getItemPosition makes every page be rebuilt
 * on notifyDataSetChanged.
 */
package app.cutout.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import shop.ShopPageItem;

/**
 * The pages of a shop: each page's fragment gets the group it lists (its title, key_group_name), the
 * request code, the style and the size limit as arguments.
 */
public class ShopPagerAdapter extends FragmentStatePagerAdapter {
    public final ArrayList<ShopPageItem> pages = new ArrayList<>();
    public final String styleType;

    public ShopPagerAdapter(FragmentManager fragmentManager, ArrayList<ShopPageItem> pages, String styleType) {
        // With this behaviour, only the visible page's fragment is resumed; neighbouring pages
        // stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages.addAll(pages);
        this.styleType = styleType;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        ShopPageItem page = pages.get(position);
        Fragment fragment = page.fragment;
        // Arguments are attached only to a fragment that has none and is not added. A fragment
        // served again keeps the arguments it got the first time.
        if (fragment.getArguments() == null && !fragment.isAdded()) {
            Bundle args = new Bundle();
            // A null title is stored as an empty string, so readers of key_group_name get ""
            // rather than null.
            args.putString("key_group_name", page.title == null ? "" : page.title);
            args.putInt("key_shop_request_code", page.requestCode);
            args.putString("key_shop_style_type", styleType);
            args.putInt("key_intercept_Size", page.interceptSize);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /** Rebuilt page lists replace every page. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }
}
