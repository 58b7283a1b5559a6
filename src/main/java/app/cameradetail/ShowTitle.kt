package app.cameradetail

import app.util.DateFormatter
import app.gallery.model.MediaItem

/** Shows the item's name as the page's title and its date as the subtitle. */
class ShowTitle(private val fragment: VideoDetailFragment, private val item: MediaItem) : Runnable {
    override fun run() {
        fragment.title.text = item.displayName
        fragment.subtitle.text = DateFormatter.formatMonthDay(item.dateTaken)
    }
}
