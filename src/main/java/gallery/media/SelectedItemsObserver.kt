package gallery.media

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.gallery.model.MediaItem

/**
 * Keeps the grid's selection equal to the view model's, which outlives a recreated grid: a differing
 * list replaces the selection and the cells are bound again.
 */
class SelectedItemsObserver(
    private val fragment: BaseMediaFragment,
    private val liveData: LiveData<ArrayList<MediaItem>>
) : Observer<ArrayList<MediaItem>> {
    override fun onChanged(value: ArrayList<MediaItem>) {
        if (value != fragment.selectedItems) {
            fragment.selectedItems.clear()
            fragment.selectedItems.addAll(value)
            fragment.getAdapter().refresh()
        }
    }
}
