// Stand-in for the maker's ads library: the exit dialog's native ad, preloaded into the helper's native container.
package adlistener;

import app.callback.LayoutCallback;

import com.fenvaro.promotion.ads.helper.AdsHelper;

public class ExitNativeAdListener implements LayoutCallback {
    private final AdsHelper helper;

    public ExitNativeAdListener(AdsHelper helper, Object tag) {
        this.helper = helper;
    }

    @Override
    public void onContentReady(Object ad) {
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
        helper.resetNativeAd();
    }

    /** No ad: the container stays empty, so back on the home screen sees no ad to show. */
    @Override
    public void onError(String message) {
        if (helper.nativeAdLayout != null) {
            helper.nativeAdLayout.removeAllViews();
        }
    }
}
