package app.gallery.sync

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.room.Room
import app.gallery.db.LocationStore
import app.gallery.model.ImageItem
import app.gallery.model.VideoItem
import app.geo.GeoProcessor
import app.util.DateFormatter
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase
import event.MemoryUpdatedEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.AlbumRepository
import app.gallery.model.MediaItem
import org.greenrobot.eventbus.EventBus
import java.util.Collections
import java.util.concurrent.Executors

/**
 * The gallery's data source: the media database (AppMediaDatabase, which keeps the places found for
 * the items) and its memory cache, imageItems and videoItems (sorted by MediaItem.comparator, guarded
 * by mutex). Each sync, on one background thread at a time, adds the MediaStore's new items, drops
 * those whose file is gone, rebuilds the date groupings and looks up places. A change of the cache
 * posts MemoryUpdatedEvent.
 */
class DataSourceSync(context: Context) : DataSourceContract {
    private val context = context.applicationContext
    private val scope = CoroutineScope(SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher())

    val database: AppMediaDatabase =
        Room.databaseBuilder(this.context, AppMediaDatabase::class.java, "gallery-media-db").build()

    /** The image and the video side of the database; both use its one DAO. */
    class Store(val dao: LocationStore)

    val imageStore = Store(database.getMediaDao())
    val videoStore = Store(database.getMediaDao())

    val mutex = Mutex()
    val imageItems = ArrayList<ImageItem>()
    val videoItems = ArrayList<VideoItem>()
    private var cacheLoaded = false

    fun interface RefreshCallback {
        fun onRefresh()
    }

    var refreshCallback: RefreshCallback? = RefreshCallback { EventBus.getDefault().post(MemoryUpdatedEvent()) }

    val imageYearSyncer = DateGroupSyncer(DateFormatter::formatYear)
    val imageMonthSyncer = DateGroupSyncer(DateFormatter::formatMonthOrYear)
    val imageDaySyncer = DateGroupSyncer(DateFormatter::formatMonthDay)
    val videoYearSyncer = DateGroupSyncer(DateFormatter::formatYear)
    val videoMonthSyncer = DateGroupSyncer(DateFormatter::formatMonthOrYear)
    val videoDaySyncer = DateGroupSyncer(DateFormatter::formatMonthDay)

    /** Hears the MediaStore's changes from now on, and syncs once. */
    fun register() {
        val observer = MediaStoreObserver(this, Handler(Looper.getMainLooper()))
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
        context.contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer)
        requestSync()
    }

    override fun requestSync() {
        scope.launch { sync() }
    }

    suspend fun sync() {
        val dao = imageStore.dao
        if (!cacheLoaded) {
            mutex.withLock {
                imageItems.addAll(dao.getAllImages().sortedWith(MediaItem.comparator))
                videoItems.addAll(dao.getAllVideos().sortedWith(MediaItem.comparator))
            }
            cacheLoaded = true
        }
        AlbumRepository.load(context, 0)
        val cached = mutex.withLock { (imageItems + videoItems).toHashSet() }
        val added = AlbumRepository.items.filter { it !in cached }
        dao.insertImages(added.filterIsInstance<ImageItem>())
        dao.insertVideos(added.filterIsInstance<VideoItem>())
        if (added.isNotEmpty()) removeAndAddToMemoryCache(emptyList(), added)
        processMediaExist()
        processDate()
        val (images, videos) = mutex.withLock {
            imageItems.filter { it.address == null } to videoItems.filter { it.address == null }
        }
        GeoProcessor(context, dao, context.contentResolver, this).updateLocations(images, videos)
    }

    override fun onLocationsUpdated(items: List<MediaItem>) {
        scope.launch { updateMemoryCache(items) }
    }

    /** Called under mutex. */
    fun removeFromMemoryCache(items: List<MediaItem>) {
        val gone = items.toHashSet()
        imageItems.removeAll { it in gone }
        videoItems.removeAll { it in gone }
    }

    /** Called under mutex: each item goes to its place in the sorted cache. */
    fun addToMemoryCache(items: List<MediaItem>) {
        for (item in items) {
            when (item) {
                is ImageItem -> imageItems.add(insertionPoint(imageItems, item), item)
                is VideoItem -> videoItems.add(insertionPoint(videoItems, item), item)
            }
        }
    }

    private fun <T : MediaItem> insertionPoint(list: List<T>, item: T): Int {
        val index = Collections.binarySearch(list, item, MediaItem.comparator)
        return if (index >= 0) index else -index - 1
    }
}
