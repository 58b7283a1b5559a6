/*
 * Scans the image and video stores in two parallel jobs and collects each item whose path points
 * to no existing file, along with its cache entry. Each job deletes its collected items and
 * entries in batches after its scan, then adds the items to one shared list. After both jobs
 * finish, any deleted items are dropped from the memory cache.
 */
package app.gallery.sync

import app.gallery.model.CacheEntry
import app.gallery.model.ImageItem
import app.gallery.model.MediaItem
import app.gallery.model.VideoCacheEntry
import app.gallery.model.VideoItem
import java.io.File
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// Removes stored images and videos whose files no longer exist on disk.
suspend fun DataSourceSync.processMediaExist() = coroutineScope {
    val deletedItems = mutableListOf<MediaItem>()

    val imageJob = async {
        var imagesToDelete = mutableListOf<ImageItem>()
        var cacheEntriesToDelete = mutableListOf<CacheEntry>()

        try {
            imageStore.dao.getAllImages().forEach { image ->
                val imagePath = image.path

                // Items with no stored path are never checked, so they are never deleted.
                if (imagePath == null) return@forEach

                if (!File(imagePath).exists()) {
                    imagesToDelete.add(image)

                    imageStore.dao.findCacheEntry(image.id)?.let { entry ->
                        cacheEntriesToDelete.add(entry)
                    }
                }
            }

            // Deletes run only after the whole scan, so the list returned by getAllImages is not
            // changed while it is being iterated.
            imageStore.dao.deleteImages(imagesToDelete)
            imageStore.dao.deleteCacheEntries(cacheEntriesToDelete)
        } catch (e: IllegalStateException) {
            run { e.message + "IllegalStateException " }
        }

        deletedItems.addAll(imagesToDelete)
    }

    val videoJob = async {
        val videoToDelete = mutableListOf<VideoItem>()
        val cacheEntriesToDelete = mutableListOf<VideoCacheEntry>()

        // The video job has no catch, so an exception here escapes the scope and also cancels the
        // image job.
        videoStore.dao.getAllVideos().forEach { video ->

            val videoPath = video.path

            if (videoPath == null) return@forEach

            if (!File(videoPath).exists()) {
                videoToDelete.add(video)

                videoStore.dao.findVideoCacheEntry(video.id)?.let { entry ->
                    cacheEntriesToDelete.add(entry)
                }
            }
        }

        videoStore.dao.deleteVideos(videoToDelete)
        videoStore.dao.deleteCacheEntries(cacheEntriesToDelete)
        deletedItems.addAll(videoToDelete)
    }

    imageJob.join()
    videoJob.await()

    // Passing an empty add list means the memory-cache step only removes items. When nothing was
    // deleted, the cache and its refresh callback are not touched.
    if (deletedItems.isNotEmpty()) {
        removeAndAddToMemoryCache(deletedItems, emptyList())
    }
}
