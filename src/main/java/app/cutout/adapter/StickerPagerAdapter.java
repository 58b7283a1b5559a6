/*
 * Builds a new StickerDetailFragment for each sticker group and passes the group's fileName under
 * "groupName". getItemPosition returns POSITION_NONE, so after groups changes and
 * notifyDataSetChanged is called, every page is dropped and made again from the current list.
 */
package app.cutout.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.background.StickerDetailFragment;
import model.StickerGroupItem;

/** One sticker page per group of the sticker panel (argument "groupName": the group's file name). */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {
    public List groups = new ArrayList();

    public StickerPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each call creates a new fragment; no fragment is kept in this adapter.
        StickerDetailFragment fragment = new StickerDetailFragment();
        Bundle args = new Bundle();
        // groups must hold StickerGroupItem objects, or this cast throws ClassCastException.
        args.putString("groupName", ((StickerGroupItem) groups.get(position)).fileName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
