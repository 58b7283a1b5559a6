package shared

import androidx.lifecycle.MutableLiveData
import model.GalleryItem
import app.gallery.model.MediaItem

/**
 * Hands the grid's lists to the detail screen: select mode uses selectItems, selectedItems and
 * selectPosition, browsing uses items and position.
 */
object DetailLiveData {
    val items = MutableLiveData<List<GalleryItem>>()
    val position = MutableLiveData<Int>()
    val selectItems = MutableLiveData<List<GalleryItem>>()
    val selectPosition = MutableLiveData<Int>()
    val selectedItems = MutableLiveData<ArrayList<MediaItem>>()
}
