package app.callback

import app.gallery.model.MediaItem

/** Hears that an item was changed (renamed): item holds its new name and path. */
abstract class ItemChangeCallback {
    abstract fun onItemChanged(item: MediaItem)
}
