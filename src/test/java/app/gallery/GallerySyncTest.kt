/*
 * Tests the gallery's data-source sync, its reverse geocoding and the detail screen that shows a
 * photo's place. Photos are written to a temporary DCIM/Camera folder that a folder-backed
 * MediaStore provider serves. ParisGeocoder replaces Geocoder's lookup, so place data is fixed and
 * the last coordinates asked for can be checked. startSync clears the repository's private data
 * source by reflection, which makes initialize build a new sync for this test. The sync's image
 * list is read under its mutex. Background results are awaited by polling with waitFor.
 */
package app.gallery

import android.app.Application
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.exifinterface.media.ExifInterface
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.cameradetail.VideoDetailFragment
import app.dialog.MediaDetailDialog
import app.gallery.model.ImageItem
import app.gallery.sync.DataSourceContract
import app.gallery.sync.DataSourceSync
import app.geo.GeoProcessor
import belbenor.cutout.photoeditor.R
import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraSimpleDetailActivity
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock
import media.AlbumRepository
import mediastore.FolderMediaProvider
import app.gallery.model.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.Locale
import javax.imageio.ImageIO

/** Answers every reverse lookup with one address in Paris, and keeps the last coordinates asked for. */
@Implements(Geocoder::class)
class ParisGeocoder {
    /**
     * The companion field is shared by all instances and overwritten by each lookup, so it holds
     * only the latest coordinates.
     */
    companion object {
        var asked: Pair<Double, Double>? = null
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        asked = latitude to longitude
        return listOf(Address(Locale.FRANCE).apply {
            setAddressLine(0, "Avenue Anatole France, 75007 Paris")
            adminArea = "Ile-de-France"
            locality = "Paris"
            thoroughfare = "Avenue Anatole France"
            countryName = "France"
        })
    }
}

@RunWith(RobolectricTestRunner::class)
class GallerySyncTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var camera: File

    @Before
    fun serveMedia() {
        camera = tmp.newFolder("DCIM", "Camera")
        FolderMediaProvider.folder = tmp.root
        Robolectric.setupContentProvider(FolderMediaProvider::class.java, MediaStore.AUTHORITY)
    }

    /**
     * An 8 by 8 JPEG is enough for a valid image whose EXIF data can be written afterwards.
     */
    private fun photo(name: String) = File(camera, name).also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }

    /**
     * Taking the sync's mutex keeps this read from interleaving with code that holds the same lock
     * while it changes imageItems.
     */
    private fun cached(sync: DataSourceSync) = runBlocking { sync.mutex.withLock { sync.imageItems.map { File(it.path).name } } }

    /** A fresh start of the gallery sync: the data source of an earlier test's application goes. */
    private fun startSync(): DataSourceSync {
        AlbumRepository::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.set(AlbumRepository, null)
        AlbumRepository.initialize(context)
        // The !! throws if initialize left no data source.
        return AlbumRepository.dataSource!!
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s. The final assertTrue fails the test if
     * the condition never came true.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun aMediaStoreChangeDropsTheDeletedFilesFromTheDatabaseAndTheMemoryCache() {
        // The times are 1,000,000 and 2,000,000 ms. b.jpg is newer, and the cache check expects it
        // first.
        photo("a.jpg").setLastModified(1_000_000)
        photo("b.jpg").setLastModified(2_000_000)
        val sync = startSync()
        // The first sync fills the cache from the MediaStore and groups the photos by date.
        waitFor { cached(sync) == listOf("b.jpg", "a.jpg") && sync.imageDaySyncer.groups.values.flatten().size == 2 }
        // Its set-up made the app's private and recycle-bin folders in the app's external files folder.
        assertTrue(File(context.getExternalFilesDir(null), "private").isDirectory && File(context.getExternalFilesDir(null), "recycleBin").isDirectory)

        File(camera, "b.jpg").delete()
        // Deleting the file alone is not noticed; the change notification on the images URI is
        // what wakes the observer.
        context.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        // The observer waits a second for more changes before it syncs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { cached(sync) == listOf("a.jpg") }
        // The deleted photo must also be gone from the Room store, not only from the memory cache.
        assertEquals(listOf("a.jpg"), sync.imageStore.dao.getAllImages().map { File(it.path).name })
    }

    @Test
    @Config(shadows = [ParisGeocoder::class])
    fun geoProcessorStoresThePlaceOfAPhotoWhoseExifHasCoordinates() {
        val file = photo("eiffel.jpg")
        // saveAttributes writes the GPS tags back into the JPEG file.
        ExifInterface(file.path).apply { setLatLong(48.8584, 2.2945) }.saveAttributes()
        // single() below requires the load to produce exactly one item.
        runBlocking { AlbumRepository.load(context, 1) }
        val image = AlbumRepository.items.single() as ImageItem
        // Main-thread queries are allowed because the test calls the DAO directly on its own
        // thread.
        val db = Room.inMemoryDatabaseBuilder(context, AppMediaDatabase::class.java).allowMainThreadQueries().build()
        // The row is inserted first, so updateLocations has a stored image to fill in.
        db.getMediaDao().insertImages(listOf(image))
        val reported = ArrayList<MediaItem>()
        val contract = object : DataSourceContract {
            override fun requestSync() {}

            override fun onLocationsUpdated(items: List<MediaItem>) {
                reported.addAll(items)
            }
        }

        GeoProcessor(context, db.getMediaDao(), context.contentResolver, contract).updateLocations(listOf(image), emptyList())
        // EXIF keeps GPS coordinates as rationals, so the round trip is compared within 1e-4
        // rather than exactly.
        assertEquals(48.8584, ParisGeocoder.asked!!.first, 1e-4)
        assertEquals(2.2945, ParisGeocoder.asked!!.second, 1e-4)
        val stored = db.getMediaDao().getAllImages().single()
        assertEquals("Avenue Anatole France, 75007 Paris", stored.address)
        assertEquals("Paris", stored.locality)
        assertEquals("France", stored.countryName)
        assertEquals(48.8584, stored.latitude, 1e-4)
        // The contract must be told about exactly the updated image.
        assertEquals(listOf<MediaItem>(image), reported)
    }

    @Test
    @Config(shadows = [ParisGeocoder::class])
    fun theDetailInfoOfASyncedPhotoShowsItsPlace() {
        val file = photo("louvre.jpg")
        ExifInterface(file.path).apply { setLatLong(48.8606, 2.3376) }.saveAttributes()
        val sync = startSync()
        // An address on the cached item shows that the sync also geocoded the photo.
        waitFor { runBlocking { sync.mutex.withLock { sync.imageItems.singleOrNull()?.address != null } } }

        val intent = Intent(context, CameraSimpleDetailActivity::class.java).setData(sync.imageItems.single().uri).putExtra("key-album-path", camera.path)
        val activity = Robolectric.buildActivity(CameraSimpleDetailActivity::class.java, intent).setup().get()
        val page = activity.currentFragment() as VideoDetailFragment
        waitFor { page.currentItem != null }
        activity.findViewById<View>(R.id.detail_info).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val info = page.childFragmentManager.fragments.filterIsInstance<MediaDetailDialog>().single()
        assertEquals(View.VISIBLE, info.locationLayout.visibility)
        // The place is built from country, admin area, locality and thoroughfare, joined with ",
        // ", in that order.
        assertEquals("France, Ile-de-France, Paris, Avenue Anatole France", info.locationView.text.toString())
    }
}
