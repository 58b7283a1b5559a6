/*
 * Holds the same mutex as removeAndAddToMemoryCache, so replacements never interleave with
 * removals or additions.
 */
package app.gallery.sync

import app.gallery.model.ImageItem
import app.gallery.model.MediaItem
import app.gallery.model.VideoItem
import java.util.Collections

// Replaces cached items that match the updated ones; items not in the cache are skipped.
suspend fun DataSourceSync.updateMemoryCache(updatedItems: List<MediaItem>) {
    mutex.lock()
    try {
        for (item in updatedItems) {
            when (item) {
                is ImageItem -> {
                    // binarySearch requires imageItems to be sorted by MediaItem.comparator. A
                    // negative result means no match, so the item is skipped. A match replaces the
                    // element in place, which keeps the order intact.
                    val index = Collections.binarySearch(imageItems, item, MediaItem.comparator)
                    if (index >= 0) imageItems[index] = item
                }
                is VideoItem -> {
                    val index = Collections.binarySearch(videoItems, item, MediaItem.comparator)
                    if (index >= 0) videoItems[index] = item
                }
            }
        }
        // The refresh fires even when nothing was replaced, including when the list is empty.
        refreshCallback?.onRefresh()
    } finally {
        mutex.unlock()
    }
}
