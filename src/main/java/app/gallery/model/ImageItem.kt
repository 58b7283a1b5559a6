/*
 * Adds nothing to MediaItem but a public constructor and a creator that rebuilds an ImageItem from
 * a parcel.
 */
package app.gallery.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/** A photo of the MediaStore. */
class ImageItem : MediaItem {
    constructor(id: Long, uri: Uri, path: String, mimeType: String, dateTaken: Long, bucketId: Long, width: Int, height: Int) :
        super(id, uri, path, mimeType, dateTaken, bucketId, width, height)

    /**
     * Reads the fields in the order MediaItem.writeToParcel wrote them.
     */
    private constructor(source: Parcel) : super(source)

    /**
     * Gives unparcelled items the ImageItem type.
     */
    companion object CREATOR : Parcelable.Creator<ImageItem> {
        override fun createFromParcel(source: Parcel) = ImageItem(source)

        override fun newArray(size: Int) = arrayOfNulls<ImageItem>(size)
    }
}
