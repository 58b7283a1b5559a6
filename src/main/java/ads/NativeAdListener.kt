package ads

import com.fenvaro.promotion.ads.helper.NativeAdLoadListener

class NativeAdListener(private val manager: NativeAdManager) : NativeAdLoadListener {
    override fun onAdLoaded(ad: Any) {
        manager.loading = false
        manager.loaded = true
        manager.nativeAd.postValue(ad)
    }

    /** No ad: a later grid may try again. */
    override fun onAdFailed() {
        manager.loading = false
    }
}
