package app.help;

import adapter.HelpListAdapter;

import androidx.viewpager.widget.ViewPager;

public final class HelpPageChangeListener implements ViewPager.OnPageChangeListener {

    public final HelpDialog helpDialog;

    public HelpPageChangeListener(HelpDialog helpDialog) {
        this.helpDialog = helpDialog;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The previous position is read before it is overwritten, so both the old and the new position
     * are passed to notifyItemChanged.
     */
    @Override
    public void onPageSelected(int position) {
        HelpListAdapter listAdapter = helpDialog.adapter;
        int previous = listAdapter.selectedPosition;
        listAdapter.selectedPosition = position;
        listAdapter.notifyItemChanged(previous);
        listAdapter.notifyItemChanged(listAdapter.selectedPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
