package gallery.item

import app.gallery.model.MediaItem

/** Time slot id (its index) of length time (ms, -1 for none), shown as label; mediaItem fills it. */
class SelectItem(val id: Int, val time: Long, val label: String) {
    var mediaItem: MediaItem? = null
}
