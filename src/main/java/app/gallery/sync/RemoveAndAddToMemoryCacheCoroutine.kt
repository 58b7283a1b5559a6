/*
 * Under the shared mutex, removes items from the memory cache, adds new ones and then fires a
 * single refresh.
 */
package app.gallery.sync

import app.gallery.model.MediaItem

suspend fun DataSourceSync.removeAndAddToMemoryCache(
    itemsToRemove: List<MediaItem>,
    itemsToAdd: List<MediaItem>
) {
    mutex.lock()
    try {
        removeFromMemoryCache(itemsToRemove)
        addToMemoryCache(itemsToAdd)
        refreshCallback?.onRefresh()
    } finally {
        mutex.unlock()
    }
}
