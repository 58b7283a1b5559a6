package ads

import androidx.lifecycle.MutableLiveData

/** The native ad preloaded for the media grid, shared by every grid. */
class NativeAdManager {
    var loading = false
    var loaded = false
    val nativeAd = MutableLiveData<Any>()

    companion object {
        val lock = Any()
        var instance: NativeAdManager? = null
    }
}
