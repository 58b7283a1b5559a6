package app.cameradetail

import androidx.recyclerview.widget.RecyclerView
import app.util.DateFormatter
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController

/**
 * While the user moves the thumbnail strip, the video seeks to the time at the strip's middle: the
 * scrolled distance is the same share of thumbTotalWidth as the time is of the video.
 */
class ThumbScrollListener(private val fragment: VideoDetailFragment) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (!fragment.isSeekable || fragment.thumbTotalWidth <= 0) return
        val fraction = Math.min(1f, recyclerView.computeHorizontalScrollOffset() * 1f / fragment.thumbTotalWidth)
        val position = (fragment.videoDurationMs * fraction).toLong()
        PlayerController.getInstance(recyclerView.context).seekTo(position)
        fragment.videoCurrentTimeView.text = DateFormatter.formatDuration(position)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) fragment.isSeekable = false
    }
}
