package model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * A photo or video of the MediaStore. Two items are equal when they have the same id and uri, so a
 * selection survives a reload of the media list.
 */
open class MediaItem(
    val id: Long,
    val uri: Uri,
    val path: String,
    val mimeType: String,
    val dateTaken: Long,
    val bucketId: Long,
    val width: Int,
    val height: Int
) : GalleryItem, Parcelable {

    val isVideo: Boolean get() = mimeType.startsWith("video/")

    override fun equals(other: Any?) = other is MediaItem && other.id == id && other.uri == uri

    override fun hashCode() = uri.hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeParcelable(uri, flags)
        dest.writeString(path)
        dest.writeString(mimeType)
        dest.writeLong(dateTaken)
        dest.writeLong(bucketId)
        dest.writeInt(width)
        dest.writeInt(height)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MediaItem> {
        override fun createFromParcel(source: Parcel) = MediaItem(
            source.readLong(), source.readParcelable(Uri::class.java.classLoader)!!, source.readString()!!,
            source.readString()!!, source.readLong(), source.readLong(), source.readInt(), source.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<MediaItem>(size)
    }
}
