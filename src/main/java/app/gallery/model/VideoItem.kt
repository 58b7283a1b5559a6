package app.gallery.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/** A video of the MediaStore; duration in milliseconds. */
class VideoItem : MediaItem {
    val duration: Long

    /** A resolution label such as "4K", shown instead of width x height; none is known here. */
    val resolutionText: String? get() = null

    constructor(id: Long, uri: Uri, path: String, mimeType: String, dateTaken: Long, bucketId: Long, width: Int, height: Int, duration: Long) :
        super(id, uri, path, mimeType, dateTaken, bucketId, width, height) {
        this.duration = duration
    }

    private constructor(source: Parcel) : super(source) {
        duration = source.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(duration)
    }

    companion object CREATOR : Parcelable.Creator<VideoItem> {
        override fun createFromParcel(source: Parcel) = VideoItem(source)

        override fun newArray(size: Int) = arrayOfNulls<VideoItem>(size)
    }
}
