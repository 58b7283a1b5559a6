package app.gallery.model

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.File
import model.GalleryItem

/**
 * A photo or video of the MediaStore. Two items are equal when they have the same id and uri, so a
 * selection survives a reload of the media list. The gallery's ImageItem and VideoItem extend it;
 * the place name fields are filled by GeoProcessor.
 */
open class MediaItem(
    val id: Long,
    val uri: Uri,
    var path: String,
    val mimeType: String,
    val dateTaken: Long,
    val bucketId: Long,
    val width: Int,
    val height: Int
) : GalleryItem, Parcelable {

    val isVideo: Boolean get() = mimeType.startsWith("video/")

    var displayName: String? = File(path).name

    /** The name of the folder (album) the file is in. */
    @JvmField
    val albumName: String? = File(path).parentFile?.name

    /** Bytes, or -1 when unknown (then the file's length is read). */
    var fileSize = -1L

    // This app keeps no cloud or encrypted copies of its media.
    val isCloud get() = false
    val isEncrypted get() = false
    val cloudPath: String? get() = null
    val encryptedPath: String? get() = null

    var latitude = 0.0
    var longitude = 0.0
    var address: String? = null
    var adminArea: String? = null
    var locality: String? = null
    var thoroughfare: String? = null
    var countryName: String? = null

    /** The uri to hand to other apps. */
    fun getShareUri(context: Context): Uri = uri

    protected constructor(source: Parcel) : this(
        source.readLong(), source.readParcelable(Uri::class.java.classLoader)!!, source.readString()!!,
        source.readString()!!, source.readLong(), source.readLong(), source.readInt(), source.readInt()
    ) {
        displayName = source.readString()
        fileSize = source.readLong()
        latitude = source.readDouble()
        longitude = source.readDouble()
        address = source.readString()
        adminArea = source.readString()
        locality = source.readString()
        thoroughfare = source.readString()
        countryName = source.readString()
    }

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
        dest.writeString(displayName)
        dest.writeLong(fileSize)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeString(address)
        dest.writeString(adminArea)
        dest.writeString(locality)
        dest.writeString(thoroughfare)
        dest.writeString(countryName)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MediaItem> {
        /** Newest first; items taken at the same time by id, the newest first. */
        @JvmField
        val comparator: Comparator<MediaItem> = compareByDescending<MediaItem> { it.dateTaken }.thenByDescending { it.id }

        override fun createFromParcel(source: Parcel) = MediaItem(source)

        override fun newArray(size: Int) = arrayOfNulls<MediaItem>(size)
    }
}
