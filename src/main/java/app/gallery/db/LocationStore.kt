package app.gallery.db

import app.gallery.model.CacheEntry
import app.gallery.model.ImageItem
import app.gallery.model.VideoCacheEntry
import app.gallery.model.VideoItem

/**
 * The DAO of AppMediaDatabase: the gallery's images and videos with their places, and the cache
 * entries kept for them. LocationStore_Impl is its implementation.
 */
interface LocationStore {
    fun getAllImages(): List<ImageItem>

    fun getAllVideos(): List<VideoItem>

    /** Adds the items not stored yet; stored ones keep their places. */
    fun insertImages(items: List<ImageItem>)

    fun insertVideos(items: List<VideoItem>)

    fun updateImage(item: ImageItem)

    fun updateImages(items: List<ImageItem>)

    fun updateVideos(items: List<VideoItem>)

    fun deleteImages(items: List<ImageItem>)

    fun deleteVideos(items: List<VideoItem>)

    fun findCacheEntry(id: Long): CacheEntry?

    fun findVideoCacheEntry(id: Long): VideoCacheEntry?

    /** Deletes image and video cache entries (a VideoCacheEntry is one of a video). */
    fun deleteCacheEntries(entries: List<CacheEntry>)
}
