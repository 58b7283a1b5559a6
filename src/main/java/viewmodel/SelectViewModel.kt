package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import gallery.item.SelectItem
import kotlinx.coroutines.launch
import media.Album
import media.AlbumRepository
import app.gallery.model.MediaItem

/**
 * Shared by the picker screen and its grid (activity scope): the albums of the last media load,
 * the grid's selection and the picked strip.
 */
class SelectViewModel(application: Application) : AndroidViewModel(application) {
    /** The grid's selection. */
    val selectedItems = MutableLiveData<ArrayList<MediaItem>>()

    /** The picked strip of SelectFragment. */
    val selectedLiveData = MutableLiveData<ArrayList<MediaItem>>()

    /** The time slots of SelectWithTimeFragment. */
    val selectList = MutableLiveData<ArrayList<SelectItem>>()

    /** Set after each media load: the grid reloads its items, the album card its rows. */
    val albums = MutableLiveData<List<Album>>()

    val memoryState = MemoryState()

    fun loadMedia(mediaType: Int) {
        viewModelScope.launch { updateMemory(mediaType) }
    }

    suspend fun updateMemory(mediaType: Int = 0) {
        memoryState.running = true
        try {
            albums.value = AlbumRepository.load(getApplication(), mediaType)
        } finally {
            memoryState.running = false
        }
    }

    class MemoryState {
        @Volatile
        var running = false

        fun isRunning() = running
    }
}
