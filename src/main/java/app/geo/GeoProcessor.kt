/*
 * Fills in coordinates and place names for image and video items, saves the changes through a
 * LocationStore, then reports every item that gained an address to a DataSourceContract in one
 * call. On Android Q and later, images may first take coordinates from the EXIF data of the
 * original file. After that, any item with non-zero coordinates and no address is reverse-geocoded
 * to its first match. The fields are typed Any? and cast where they are used, so each cast throws
 * if it is reached with the wrong type.
 */
package app.geo

import android.content.ContentResolver
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import app.gallery.db.LocationStore
import app.gallery.model.ImageItem
import app.gallery.model.MediaItem
import app.gallery.model.VideoItem
import app.gallery.sync.DataSourceContract
import java.io.IOException

/**
 * Fills in place names for media items that carry coordinates. Depending on the constructor,
 * the fields hold other types; updateLocations works with the first one.
 */
class GeoProcessor {
    /**
     * Declared as val, so each constructor assigns it exactly once.
     */
    val store: Any?
    var context: Any? = null
    var resolver: Any? = null
    var dataSource: Any? = null

    constructor(
        context: Context,
        store: LocationStore?,
        resolver: ContentResolver?,
        dataSourceContract: DataSourceContract
    ) {
        this.context = context
        this.store = store
        this.resolver = resolver
        this.dataSource = dataSourceContract
    }

    /**
     * Only store is set here, and the other fields stay null.
     */
    constructor(factory: Any?) {
        store = factory
    }

    /**
     * All four fields are set, with no types checked.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        this.context = first
        this.store = second
        this.resolver = third
        this.dataSource = fourth
    }

    /**
     * Images are handled first, with EXIF and then geocoding, and videos are only geocoded. An
     * image that gains coordinates but no address is saved alone through updateImage and is left
     * out of the final report.
     */
    fun updateLocations(imageItems: List<ImageItem>, videoItems: List<VideoItem>) {
        val updatedImages = ArrayList<ImageItem>()
        val updatedItems = ArrayList<MediaItem>()
        // Once one image fails with UnsupportedOperationException, EXIF reading is skipped for
        // every later image in this call. The flag starts true again on the next call.
        var canReadOriginal = true
        for (imageItem in imageItems) {
            // Read the coordinates from the original file's EXIF data
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && canReadOriginal && ExifInterface.isSupportedMimeType(imageItem.mimeType)) {
                val uri = imageItem.uri
                if (uri != null) {
                    try {
                        val stream = (resolver as ContentResolver)
                            .openInputStream(MediaStore.setRequireOriginal(uri))
                        stream?.use {
                            // latLong is a two-element array of latitude and longitude, or null
                            // when the file has no GPS tags.
                            val latLong = ExifInterface(it).latLong
                            if (latLong != null) {
                                imageItem.latitude = latLong[0]
                                imageItem.longitude = latLong[1]
                                (store as LocationStore).updateImage(imageItem)
                            }
                        }
                    } catch (e: Exception) {
                        // Other exceptions are only printed, and EXIF reading goes on for later
                        // images.
                        if (e is UnsupportedOperationException) {
                            // Logs a fixed message before turning EXIF reading off.
                            Log.i(
                                "GeoProcessor",
                                "\u6ca1\u6709\u540e\u53f0\u8bfb\u53d6\u4f4d\u7f6e\u7684\u6743\u9650"
                            )
                            canReadOriginal = false
                        }
                        e.printStackTrace()
                    }
                }
            }
            val latitude = imageItem.latitude
            // Zero in either coordinate counts as missing, so an item lying exactly on the equator
            // or the prime meridian is never geocoded. A non-null address marks the item as
            // already done.
            if (latitude != 0.0) {
                val longitude = imageItem.longitude
                if (longitude != 0.0 && imageItem.address == null) {
                    val context = this.context as Context
                    val addresses: List<Address>? = try {
                        // getFromLocation blocks until it answers and asks for at most one result.
                        // IOException, such as an unavailable service, and
                        // IllegalArgumentException, for out-of-range coordinates, both leave the
                        // item unchanged.
                        Geocoder(context).getFromLocation(latitude, longitude, 1)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        null
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                        null
                    }
                    val address: Address? =
                        if (addresses != null && addresses.isNotEmpty()) addresses[0] else null
                    if (address != null) {
                        imageItem.address = address.getAddressLine(0)
                        imageItem.adminArea = address.adminArea
                        // Locality falls back to adminArea when the geocoder gives none; for
                        // example, a null locality with adminArea "X" stores "X".
                        imageItem.locality = address.locality ?: imageItem.adminArea
                        imageItem.thoroughfare = address.thoroughfare
                        imageItem.countryName = address.countryName
                        updatedImages.add(imageItem)
                    }
                }
            }
        }
        // Images that gained an address are written in one batch after the loop, apart from the
        // single updateImage calls above.
        if (updatedImages.isNotEmpty()) {
            (store as LocationStore).updateImages(updatedImages)
            updatedItems.addAll(updatedImages)
        }
        val updatedVideos = ArrayList<VideoItem>()
        for (videoItem in videoItems) {
            val latitude = videoItem.latitude
            if (latitude != 0.0) {
                val longitude = videoItem.longitude
                if (longitude != 0.0 && videoItem.address == null) {
                    val context = this.context as Context
                    val addresses: List<Address>? = try {
                        Geocoder(context).getFromLocation(latitude, longitude, 1)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        null
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                        null
                    }
                    val address: Address? =
                        if (addresses != null && addresses.isNotEmpty()) addresses[0] else null
                    if (address != null) {
                        videoItem.address = address.getAddressLine(0)
                        videoItem.adminArea = address.adminArea
                        // Unlike images, a video keeps a null locality when the geocoder gives
                        // none.
                        videoItem.locality = address.locality
                        videoItem.thoroughfare = address.thoroughfare
                        videoItem.countryName = address.countryName
                        updatedVideos.add(videoItem)
                    }
                }
            }
        }
        if (updatedVideos.isNotEmpty()) {
            (store as LocationStore).updateVideos(updatedVideos)
            updatedItems.addAll(updatedVideos)
        }
        // One callback carries images first and then videos, and it is skipped when nothing gained
        // an address.
        if (updatedItems.isNotEmpty()) {
            (dataSource as DataSourceContract).onLocationsUpdated(updatedItems)
        }
    }
}
