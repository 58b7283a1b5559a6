package app.cameradetail

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController

/** A finger on the thumbnail strip: the video pauses, and scrolling the strip now seeks. */
class ThumbTouchListener(private val fragment: VideoDetailFragment) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            fragment.isSeekable = true
            if (!fragment.isPaused) PlayerController.getInstance(v.context).pause()
        } else if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            // A tap without a scroll ends here; a fling ends when the strip comes to rest.
            if ((v as RecyclerView).scrollState == RecyclerView.SCROLL_STATE_IDLE) fragment.isSeekable = false
        }
        return false
    }
}
