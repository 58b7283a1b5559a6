package app.help;

import adapter.HelpListAdapter;

import androidx.viewpager.widget.ViewPager;

public final class HelpPageChangeListener implements ViewPager.i_2 {

    public final HelpDialog helpDialog;

    public HelpPageChangeListener(HelpDialog helpDialog) {
        this.helpDialog = helpDialog;
    }

    @Override
    public void D(float v, int i1) {

    }

    /**
     * The previous position is read before it is overwritten, so both the old and the new position
     * are passed to k.
     */
    @Override
    public void K(int i) {
        HelpListAdapter ad = helpDialog.adapter;
        int previous = ad.selectedPosition;
        ad.selectedPosition = i;
        ad.k(previous);
        ad.k(ad.selectedPosition);
    }

    @Override
    public void I(int i) {

    }
}
