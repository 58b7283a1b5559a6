package media

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import app.gallery.PermissionGrantedSetup
import app.gallery.model.ImageItem
import app.gallery.model.VideoItem
import app.gallery.sync.DataSourceSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.gallery.model.MediaItem
import java.io.File

/**
 * The photos and videos of the MediaStore, read through the ContentResolver and kept in memory for
 * the picker's grid and album list.
 */
object AlbumRepository {
    /** Newest first, as of the last load. */
    @Volatile
    var items: List<MediaItem> = emptyList()
        private set

    private val columns = arrayOf(
        MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.BUCKET_ID,
        MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT
    )

    /**
     * Media type 0 reads photos and videos, 1 photos only, 2 videos only. Returns the albums: first
     * the one holding everything, then one for each folder, the folder of the newest item first.
     */
    suspend fun load(context: Context, mediaType: Int): List<Album> = withContext(Dispatchers.IO) {
        val all = ArrayList<MediaItem>()
        if (mediaType != 2) query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, all)
        if (mediaType != 1) query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, all)
        all.sortByDescending { it.dateTaken }
        items = all
        val albums = ArrayList<Album>()
        albums.add(Album(Album.ALL_ID, null, all.firstOrNull()?.uri, all.size))
        all.groupBy { it.bucketId }.forEach { (bucketId, bucket) ->
            albums.add(Album(bucketId, File(bucket[0].path).parentFile?.name, bucket[0].uri, bucket.size))
        }
        albums
    }

    /**
     * The loaded items of one album (null or the all album: every item) and media type (0 all, 1
     * photos, 2 videos). Without video4K, videos of 4K and above are left out.
     */
    fun itemsOf(album: Album?, mediaType: Int, video4K: Boolean): List<MediaItem> = items.filter {
        (album == null || album.id == Album.ALL_ID || album.id == it.bucketId) &&
            (mediaType == 0 || (mediaType == 2) == it.isVideo) &&
            (video4K || !it.isVideo || Math.min(it.width, it.height) < 2160)
    }

    /** The gallery's database and memory cache, kept in step with the MediaStore once initialized. */
    @Volatile
    var dataSource: DataSourceSync? = null
        private set

    /**
     * Runs once the storage permission is granted: sets up the app's folders and starts keeping the
     * gallery's database in step with the MediaStore.
     */
    @Synchronized
    fun initialize(context: Context) {
        if (dataSource != null) return
        PermissionGrantedSetup(context).setUp()
        dataSource = DataSourceSync(context).also { it.register() }
    }

    private fun query(context: Context, base: Uri, out: MutableList<MediaItem>) {
        val video = base == MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = if (video) columns + MediaStore.Video.VideoColumns.DURATION else columns
        context.contentResolver.query(base, projection, null, null, null)?.use { c ->
            while (c.moveToNext()) {
                val id = c.getLong(0)
                val uri = ContentUris.withAppendedId(base, id)
                val path = c.getString(1) ?: ""
                val mimeType = c.getString(2) ?: ""
                out.add(
                    if (video) VideoItem(id, uri, path, mimeType, c.getLong(3) * 1000, c.getLong(4), c.getInt(5), c.getInt(6), c.getLong(7))
                    else ImageItem(id, uri, path, mimeType, c.getLong(3) * 1000, c.getLong(4), c.getInt(5), c.getInt(6))
                )
            }
        }
    }
}
