package y4

import android.content.Context
import android.net.Uri

object UriPathResolver {
    /**
     * The file path a content provider gives in its _data column for uri, or null.
     */
    fun getDataColumn(context: Context?, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        val cursor = try {
            context?.contentResolver?.query(uri, arrayOf("_data"), selection, selectionArgs, null)
        } catch (e: RuntimeException) {
            null
        } ?: return null
        cursor.use {
            val index = it.getColumnIndex("_data")
            return if (index >= 0 && it.moveToFirst()) it.getString(index) else null
        }
    }
}
