package app.viewmodel

import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.callback.ItemChangeCallback
import app.util.StoragePaths
import kotlinx.coroutines.sync.withLock
import media.AlbumRepository
import app.gallery.model.MediaItem
import java.io.File

/**
 * The items of a detail screen. mediaLiveData gets the item loaded (null once it is deleted), and
 * resultLiveData the activity's result: RESULT_OK once an item was deleted or renamed.
 */
class DetailViewModel(application: Application) : AndroidViewModel(application) {
    val mediaLiveData = MutableLiveData<MediaItem?>()
    val resultLiveData = MutableLiveData<Int>()
    val loadingState = LoadingState()

    class LoadingState {
        @Volatile
        var loading = false

        fun isLoading() = loading
    }

    /**
     * Loads the item of uri (taken into the album albumPath): the gallery sync's item, which carries
     * its place, else the MediaStore's.
     */
    suspend fun loadMedia(uri: Uri, albumPath: String?) {
        loadingState.loading = true
        try {
            AlbumRepository.load(getApplication(), 0)
            val synced = AlbumRepository.dataSource?.let { source ->
                source.mutex.withLock { (source.imageItems + source.videoItems).firstOrNull { it.uri == uri } }
            }
            mediaLiveData.value = synced ?: AlbumRepository.items.firstOrNull { it.uri == uri }
        } finally {
            loadingState.loading = false
        }
    }

    /**
     * Renames item's file to newName (newPath). Under scoped storage the MediaStore renames the file
     * (the user allowed it); before, the file is renamed here and the MediaStore told its new path.
     */
    fun renameItem(item: MediaItem, newName: String, newPath: String, callback: ItemChangeCallback) {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName)
        if (!StoragePaths.isScopedStorage()) {
            if (!File(item.path).renameTo(File(newPath))) return
            values.put(MediaStore.MediaColumns.DATA, newPath)
        }
        getApplication<Application>().contentResolver.update(item.uri, values, null, null)
        item.displayName = newName
        item.path = newPath
        callback.onItemChanged(item)
        resultLiveData.value = Activity.RESULT_OK
        mediaLiveData.value = item
    }

    /** Deletes the items from the MediaStore (and so their files). */
    fun deleteItems(items: ArrayList<MediaItem>) {
        for (item in items) {
            getApplication<Application>().contentResolver.delete(item.uri, null, null)
        }
        removeDeletedItems(items)
    }

    /** The items are gone: the screen closes with RESULT_OK. */
    fun removeDeletedItems(items: ArrayList<MediaItem>) {
        resultLiveData.value = Activity.RESULT_OK
        mediaLiveData.value = null
    }
}
