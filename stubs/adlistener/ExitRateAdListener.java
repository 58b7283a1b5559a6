// Stand-in for the maker's ads library: keeps the exit-rate ad that loads into the helper's exit container.
package adlistener;

import app.adunit.AdUnit;
import app.callback.LayoutCallback;

import com.fenvaro.promotion.ads.helper.AdsHelper;

public class ExitRateAdListener implements LayoutCallback {
    private final AdsHelper helper;

    public ExitRateAdListener(AdsHelper helper, Object tag) {
        this.helper = helper;
    }

    @Override
    public void onContentReady(Object ad) {
        if (ad instanceof AdUnit) {
            helper.exitAd = (AdUnit) ad;
        }
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    @Override
    public void onRelease() {
        helper.exitAd = null;
    }

    /** No ad: the exit dialog finds the container empty. */
    @Override
    public void onError(String message) {
        if (helper.exitAdLayout != null) {
            helper.exitAdLayout.removeAllViews();
        }
    }
}
