package app.gallery.model

/** A cached copy (such as a thumbnail) of the image id, kept at path. It goes with its image. */
open class CacheEntry(val id: Long, val path: String?)

/** A cached copy of the video id. */
class VideoCacheEntry(id: Long, path: String?) : CacheEntry(id, path)
