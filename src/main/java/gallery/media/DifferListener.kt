package gallery.media

import model.GalleryItem

/** Told when a media grid's adapter has taken a new list. */
interface DifferListener {
    fun onListChanged(items: List<GalleryItem>)
}
