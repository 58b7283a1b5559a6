/*
 * Describes a gallery album that can be passed in a Bundle. writeToParcel and createFromParcel
 * must keep the same field order: id, name, cover, then count.
 */
package media

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import belbenor.cutout.photoeditor.R

/**
 * A MediaStore bucket (folder), or with id ALL_ID every photo and video.
 */
class Album(val id: Long, val name: String?, val cover: Uri?, val count: Int) : Parcelable {

    /**
     * The all-items album and any album without a name both show the localized "all" label.
     */
    fun displayName(context: Context): String =
        if (id == ALL_ID || name == null) context.getString(R.string.cgallery_album_all) else name

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeParcelable(cover, flags)
        dest.writeInt(count)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Album> {
        const val ALL_ID = 0L

        /**
         * Fields are read in the order they were written. The cover is unparcelled with Uri's
         * class loader.
         */
        override fun createFromParcel(source: Parcel) = Album(
            source.readLong(), source.readString(), source.readParcelable(Uri::class.java.classLoader), source.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<Album>(size)
    }
}
