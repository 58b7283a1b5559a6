/*
 * Stand-in for the maker's ads library (com.fenvaro.promotion.ads): there is no ad network here, so
 * no ad ever loads. It has only the members the app calls; every load ends on the "no ad" path.
 */
package com.fenvaro.promotion.ads.helper

import android.app.Application
import android.content.Context

class AdsHelper private constructor(val application: Application) {
    /** The native ad sources configured for this app: none. */
    val nativeAdSources: MutableList<Any> = ArrayList()

    /** Tries the sources in turn for placement; with no ad to be had the listener hears onAdFailed. */
    fun loadNativeAd(
        context: Context, sources: ListIterator<Any>, placement: Int, count: Int, scenario: String, flags: Int,
        listener: NativeAdLoadListener
    ) {
        listener.onAdFailed()
    }

    companion object {
        @Volatile
        private var instance: AdsHelper? = null

        @JvmStatic
        fun getInstance(application: Application): AdsHelper =
            instance ?: synchronized(this) { instance ?: AdsHelper(application).also { instance = it } }
    }
}

/** Told how a native ad load ended. */
interface NativeAdLoadListener {
    fun onAdLoaded(ad: Any)

    fun onAdFailed()
}
