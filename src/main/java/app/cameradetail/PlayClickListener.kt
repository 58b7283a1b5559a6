package app.cameradetail

import android.view.View

/** The play button: plays or pauses the video. */
class PlayClickListener(kind: Int, private val fragment: VideoDetailFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.togglePlayback()
    }
}
