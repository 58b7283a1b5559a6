/*
 * Reads and writes the gallery's image, video and cache tables through raw SQL on the room
 * database's writable connection. readAll and values map the columns of a MediaItem each way,
 * write and delete run a whole batch in one transaction, and every public method picks its table
 * from AppMediaDatabase_Impl's names before calling one of these helpers.
 */
package app.gallery.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.room.RoomDatabase
import app.gallery.model.CacheEntry
import app.gallery.model.ImageItem
import app.gallery.model.VideoCacheEntry
import app.gallery.model.VideoItem
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase_Impl
import app.gallery.model.MediaItem

/** LocationStore over the tables of AppMediaDatabase_Impl, written by hand in place of room-compiler's. */
class LocationStore_Impl(private val db: RoomDatabase) : LocationStore {

    /**
     * A getter, so each access asks the open helper for the writable database again.
     */
    private val database get() = db.openHelper.writableDatabase

    /**
     * The table name is quoted with backticks; where must begin with a space, as in " WHERE id =
     * ?", and args fill its placeholders in order.
     */
    private fun select(table: String, where: String = "", vararg args: Any): Cursor =
        database.query("SELECT * FROM `$table`$where", args)

    /**
     * The cursor is closed by use even if make or a column lookup throws.
     */
    private fun <T : MediaItem> readAll(table: String, make: (Cursor) -> T): List<T> =
        select(table).use { c ->
            val items = ArrayList<T>()
            while (c.moveToNext()) {
                val item = make(c)
                // Overwrites the default display name that MediaItem takes from the path with the
                // stored one.
                item.displayName = c.text("displayName")
                item.latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"))
                item.longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"))
                item.address = c.text("address")
                item.adminArea = c.text("adminArea")
                item.locality = c.text("locality")
                item.thoroughfare = c.text("thoroughfare")
                item.countryName = c.text("countryName")
                items.add(item)
            }
            items
        }

    /**
     * fileSize is not stored, so an item read back has -1 there.
     */
    private fun values(item: MediaItem) = ContentValues().apply {
        put("id", item.id)
        put("uri", item.uri.toString())
        put("path", item.path)
        put("displayName", item.displayName)
        put("mimeType", item.mimeType)
        put("dateTaken", item.dateTaken)
        put("bucketId", item.bucketId)
        put("width", item.width)
        put("height", item.height)
        put("latitude", item.latitude)
        put("longitude", item.longitude)
        put("address", item.address)
        put("adminArea", item.adminArea)
        put("locality", item.locality)
        put("thoroughfare", item.thoroughfare)
        put("countryName", item.countryName)
        // Only video rows have a duration column.
        if (item is VideoItem) put("duration", item.duration)
    }

    /**
     * insert adds rows; otherwise the rows are matched by id.
     */
    private fun write(table: String, items: List<MediaItem>, insert: Boolean) {
        // One transaction for the batch: if any row fails, none of the batch is kept.
        db.runInTransaction(Runnable {
            for (item in items) {
                // CONFLICT_IGNORE leaves an existing row with the same id untouched, so its stored
                // places survive a re-insert.
                if (insert) database.insert(table, SQLiteDatabase.CONFLICT_IGNORE, values(item))
                else database.update(table, SQLiteDatabase.CONFLICT_REPLACE, values(item), "id = ?", arrayOf(item.id))
            }
        })
    }

    /**
     * An empty list opens a transaction that deletes nothing.
     */
    private fun delete(table: String, ids: List<Long>) {
        db.runInTransaction(Runnable { ids.forEach { database.delete(table, "id = ?", arrayOf(it)) } })
    }

    private fun Cursor.text(column: String) = getString(getColumnIndexOrThrow(column))

    private fun Cursor.number(column: String) = getLong(getColumnIndexOrThrow(column))

    /**
     * width and height are read as longs and narrowed to Int.
     */
    override fun getAllImages(): List<ImageItem> = readAll(AppMediaDatabase_Impl.IMAGE) { c ->
        ImageItem(
            c.number("id"), Uri.parse(c.text("uri")), c.text("path"), c.text("mimeType"), c.number("dateTaken"),
            c.number("bucketId"), c.number("width").toInt(), c.number("height").toInt()
        )
    }

    override fun getAllVideos(): List<VideoItem> = readAll(AppMediaDatabase_Impl.VIDEO) { c ->
        VideoItem(
            c.number("id"), Uri.parse(c.text("uri")), c.text("path"), c.text("mimeType"), c.number("dateTaken"),
            c.number("bucketId"), c.number("width").toInt(), c.number("height").toInt(), c.number("duration")
        )
    }

    override fun insertImages(items: List<ImageItem>) = write(AppMediaDatabase_Impl.IMAGE, items, true)

    override fun insertVideos(items: List<VideoItem>) = write(AppMediaDatabase_Impl.VIDEO, items, true)

    /**
     * A list of one, so it shares updateImages' transaction path.
     */
    override fun updateImage(item: ImageItem) = updateImages(listOf(item))

    override fun updateImages(items: List<ImageItem>) = write(AppMediaDatabase_Impl.IMAGE, items, false)

    override fun updateVideos(items: List<VideoItem>) = write(AppMediaDatabase_Impl.VIDEO, items, false)

    override fun deleteImages(items: List<ImageItem>) = delete(AppMediaDatabase_Impl.IMAGE, items.map { it.id })

    override fun deleteVideos(items: List<VideoItem>) = delete(AppMediaDatabase_Impl.VIDEO, items.map { it.id })

    /**
     * Only the first matching row is read; null when the id has no entry.
     */
    override fun findCacheEntry(id: Long): CacheEntry? =
        select(AppMediaDatabase_Impl.IMAGE_CACHE, " WHERE id = ?", id).use { c ->
            if (c.moveToFirst()) CacheEntry(c.number("id"), c.text("path")) else null
        }

    override fun findVideoCacheEntry(id: Long): VideoCacheEntry? =
        select(AppMediaDatabase_Impl.VIDEO_CACHE, " WHERE id = ?", id).use { c ->
            if (c.moveToFirst()) VideoCacheEntry(c.number("id"), c.text("path")) else null
        }

    override fun deleteCacheEntries(entries: List<CacheEntry>) {
        // VideoCacheEntry is a CacheEntry, so it is filtered out here; [CacheEntry(1),
        // VideoCacheEntry(2)] deletes id 1 from the image cache and id 2 from the video cache.
        delete(AppMediaDatabase_Impl.IMAGE_CACHE, entries.filter { it !is VideoCacheEntry }.map { it.id })
        delete(AppMediaDatabase_Impl.VIDEO_CACHE, entries.filterIsInstance<VideoCacheEntry>().map { it.id })
    }
}
