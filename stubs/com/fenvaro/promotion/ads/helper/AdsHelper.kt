/*
 * Stand-in for the maker's ads library (com.fenvaro.promotion.ads): there is no ad network here, so
 * no ad ever loads. It has only the members the app calls; every load ends on the "no ad" path.
 */
package com.fenvaro.promotion.ads.helper

import adcallback.AdShowCallback
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import app.adsource.AdSource
import app.adunit.AdUnit
import app.callback.FontResultListener
import app.callback.LayoutCallback

class AdsHelper private constructor(val application: Application) {
    /** The native ad sources configured for this app: none. */
    val nativeAdSources: MutableList<Any> = ArrayList()

    /** Every ad source (banner, interstitial, native, rewarded) configured for this app: none. */
    @JvmField
    val adSources: MutableList<AdSource> = ArrayList()

    /** The preloaded exit-dialog native ad's container, and the exit-rate ad with its container. */
    @JvmField
    var nativeAdLayout: FrameLayout? = null

    @JvmField
    var exitAd: AdUnit? = null

    @JvmField
    var exitAdLayout: FrameLayout? = null

    /** Set when the app sends the user to another app (the store), so no app-open ad shows on return. */
    @JvmField
    var externalLaunchPending = false

    private val main = Handler(Looper.getMainLooper())

    /** Tries the sources in turn for placement; with no ad to be had the listener hears onAdFailed. */
    fun loadNativeAd(
        context: Context, sources: ListIterator<Any>, placement: Int, count: Int, scenario: String, flags: Int,
        listener: NativeAdLoadListener
    ) {
        listener.onAdFailed()
    }

    /** Loads an ad of adType into container (closeIcon: its close button); with no source, listener hears onError. */
    fun loadNativeAd(
        activity: Activity, sources: ListIterator<*>, container: ViewGroup, adType: Int, scenario: String, count: Int,
        closeIcon: Int, listener: LayoutCallback
    ) {
        if (!sources.hasNext()) {
            listener.onError("no ad source")
            return
        }
        listener.onPrepare()
        listener.onError("no ad")
    }

    /** The same without a close button. */
    fun loadNativeAd(
        activity: Activity, sources: ListIterator<*>, container: ViewGroup, adType: Int, scenario: String, count: Int,
        listener: LayoutCallback
    ) = loadNativeAd(activity, sources, container, adType, scenario, count, 0, listener)

    /** Drops the preloaded exit native ad before a new one is loaded. */
    fun resetNativeAd() {
        nativeAdLayout?.removeAllViews()
        nativeAdLayout = null
    }

    /**
     * Shows an interstitial before an action; true when one shows (the action then runs in
     * callback.onContinue). No interstitial ever loads here, so the caller goes on at once.
     */
    fun showInterstitial(activity: Activity, scenario: String, callback: AdShowCallback): Boolean = false

    /** Loads a banner into container: with no ad it stays empty and hidden. */
    fun loadBanner(activity: Activity, container: ViewGroup) {
        container.removeAllViews()
        container.visibility = ViewGroup.GONE
    }

    fun destroyBanner(container: ViewGroup?) {
        container?.removeAllViews()
    }

    fun destroyAd(container: FrameLayout?) {
        container?.removeAllViews()
    }

    /** Loads a rewarded video for scenario; none loads, so the listener hears onError (on the main thread). */
    fun loadRewardedAd(activity: Activity, scenario: String, listener: FontResultListener) {
        main.post { listener.onError("no rewarded ad") }
    }

    /** Releases the exit ads when the home screen goes away. */
    fun release() {
        exitAd?.destroy()
        exitAd = null
        exitAdLayout?.removeAllViews()
        exitAdLayout = null
        resetNativeAd()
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
