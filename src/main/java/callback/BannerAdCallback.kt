package callback

import android.view.View
import app.callback.LayoutCallback
import belbenor.cutout.photoeditor.MainActivity

/** The home screen's banner: its area shows while a banner is in it and hides when there is none. */
class BannerAdCallback(private val activity: MainActivity) : LayoutCallback {
    override fun onContentReady(ad: Any?) {
        activity.adViewLayout.visibility = View.VISIBLE
    }

    override fun onPrepare() {}

    override fun canDismiss() = true

    override fun onRelease() {
        activity.adViewLayout.removeAllViews()
        activity.adViewLayout.visibility = View.GONE
    }

    override fun onError(message: String?) {
        activity.adViewLayout.visibility = View.GONE
    }
}
