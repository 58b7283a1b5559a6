/*
 * Stand-in for the phone's MediaStore provider (authority "media"), which Robolectric does not have:
 * it answers MediaStore image, video and file queries from the files under one folder, adds (insert),
 * opens, renames (DISPLAY_NAME) and deletes those files, telling observers of each change, and answers
 * delete and write requests with MediaConsentActivity. Tests and the start register it; the app itself does not
 * ship it.
 */
package mediastore

import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import java.net.URLConnection

class FolderMediaProvider : ContentProvider() {

    companion object {
        /** The folder whose photos and videos are served (searched with its subfolders). */
        @JvmStatic
        var folder: File? = null

        private val videoTypes = mapOf("mp4" to "video/mp4", "3gp" to "video/3gpp", "webm" to "video/webm", "mkv" to "video/x-matroska")
    }

    /** Ids stay the same for a path as long as this provider lives. */
    private val ids = LinkedHashMap<String, Long>()

    override fun onCreate() = true

    private fun mimeOf(file: File): String? =
        URLConnection.guessContentTypeFromName(file.name) ?: videoTypes[file.extension.lowercase()]

    private fun files(): List<File> =
        folder?.walkTopDown()?.filter { it.isFile && mimeOf(it) != null }?.sortedBy { it.path }?.toList() ?: emptyList()

    private fun idOf(file: File) = synchronized(ids) { ids.getOrPut(file.path) { ids.size + 1L } }

    private fun fileOf(uri: Uri): File? {
        val id = uri.lastPathSegment?.toLongOrNull() ?: return null
        return files().firstOrNull { idOf(it) == id }
    }

    /** The files of the kind the uri names (images, video or any), as rows of an in-memory table. */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val segments = uri.pathSegments
        // No thumbnails are kept, as on a phone that made none: a thumbnail query finds no row.
        if ("thumbnails" in segments) return MatrixCursor(projection ?: arrayOf(MediaStore.MediaColumns.DATA))
        val prefix = when {
            "images" in segments -> "image/"
            "video" in segments -> "video/"
            else -> ""
        }
        val db = SQLiteDatabase.create(null)
        try {
            db.execSQL(
                "CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT," +
                    " _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, bucket_id INTEGER," +
                    " bucket_display_name TEXT, width INTEGER, height INTEGER, duration INTEGER, orientation INTEGER)"
            )
            for (file in files()) {
                val mime = mimeOf(file)!!
                if (!mime.startsWith(prefix)) continue
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                if (mime.startsWith("image/")) BitmapFactory.decodeFile(file.path, bounds)
                val parent = file.parentFile!!
                db.insert("files", null, ContentValues().apply {
                    put(MediaStore.MediaColumns._ID, idOf(file))
                    put(MediaStore.MediaColumns.DATA, file.path)
                    put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                    put(MediaStore.MediaColumns.TITLE, file.nameWithoutExtension)
                    put(MediaStore.MediaColumns.MIME_TYPE, mime)
                    put(MediaStore.MediaColumns.SIZE, file.length())
                    put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000)
                    put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000)
                    put(MediaStore.MediaColumns.DATE_TAKEN, file.lastModified())
                    put(MediaStore.MediaColumns.BUCKET_ID, parent.path.lowercase().hashCode().toLong())
                    put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent.name)
                    put(MediaStore.MediaColumns.WIDTH, Math.max(bounds.outWidth, 0))
                    put(MediaStore.MediaColumns.HEIGHT, Math.max(bounds.outHeight, 0))
                    put(MediaStore.MediaColumns.DURATION, 0)
                    put(MediaStore.MediaColumns.ORIENTATION, 0)
                })
            }
            var where = selection
            var args = selectionArgs
            val id = segments.lastOrNull()?.toLongOrNull()
            if (id != null) {
                where = "_id = ?" + if (selection.isNullOrEmpty()) "" else " AND ($selection)"
                args = arrayOf(id.toString()) + (selectionArgs ?: emptyArray())
            }
            db.query("files", projection, where, args, null, null, sortOrder).use { c ->
                val out = MatrixCursor(c.columnNames)
                while (c.moveToNext()) {
                    out.addRow(Array<Any?>(c.columnCount) { i ->
                        when (c.getType(i)) {
                            Cursor.FIELD_TYPE_INTEGER -> c.getLong(i)
                            Cursor.FIELD_TYPE_NULL -> null
                            else -> c.getString(i)
                        }
                    })
                }
                return out
            }
        } finally {
            db.close()
        }
    }

    override fun getType(uri: Uri): String? = fileOf(uri)?.let { mimeOf(it) }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = fileOf(uri) ?: throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    /** A new empty file under the folder, at RELATIVE_PATH/DISPLAY_NAME (what a camera app then writes into). */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val root = folder ?: return null
        val name = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: return null
        val dir = File(root, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: "")
        val file = File(dir, name)
        if (!dir.isDirectory && !dir.mkdirs() || !file.createNewFile()) return null
        return android.content.ContentUris.withAppendedId(uri, idOf(file))
    }

    /** Renames the file of uri to values' DISPLAY_NAME; it keeps its id. */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val file = fileOf(uri) ?: return 0
        val name = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: return 0
        val renamed = File(file.parentFile, name)
        if (renamed.exists() || !file.renameTo(renamed)) return 0
        synchronized(ids) { ids[renamed.path] = ids.remove(file.path)!! }
        context!!.contentResolver.notifyChange(uri, null)
        return 1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val file = fileOf(uri) ?: return 0
        if (!file.delete()) return 0
        context!!.contentResolver.notifyChange(uri, null)
        return 1
    }

    /**
     * MediaStore.createDeleteRequest / createWriteRequest: the request is a PendingIntent for the
     * consent screen, which gets the uris as its clip data.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "create_delete_request" && method != "create_write_request") return null
        val intent = Intent(context, MediaConsentActivity::class.java).setAction(method)
        intent.clipData = extras?.getParcelable<ClipData>("clip_data")
        val request = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        return Bundle().apply { putParcelable("result", request) }
    }
}
