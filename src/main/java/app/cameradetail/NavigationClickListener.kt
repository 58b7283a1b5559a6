package app.cameradetail

import android.view.View

/** The toolbar's back arrow: leaves the page as the back key does. */
class NavigationClickListener(private val fragment: VideoDetailFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.activity?.onBackPressed()
    }
}
