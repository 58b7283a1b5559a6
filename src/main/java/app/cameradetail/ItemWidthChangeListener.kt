package app.cameradetail

import com.fenvaro.photos.gallery.simple.widget.video.frame.VideoThumbnailView

/** The strip's thumbnails got their width: the strip's length for the whole video changes with it. */
class ItemWidthChangeListener(private val fragment: VideoDetailFragment) : VideoThumbnailView.ItemWidthListener {
    override fun onItemWidthChanged(itemWidth: Int) {
        fragment.thumbTotalWidth = fragment.videoThumbView.mThumbnailCount * itemWidth
    }
}
