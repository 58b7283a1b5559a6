package gallery.select

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.gallery.model.MediaItem

/**
 * Keeps SelectFragment's picked strip equal to the view model's, which outlives a recreated
 * fragment: a differing list replaces the strip.
 */
class SelectedObserver(
    private val fragment: SelectFragment,
    private val liveData: LiveData<ArrayList<MediaItem>>
) : Observer<ArrayList<MediaItem>> {
    override fun onChanged(value: ArrayList<MediaItem>) {
        if (value != fragment.selectedList) {
            fragment.selectedList.clear()
            fragment.selectedList.addAll(value)
            fragment.selectedAdapter.notifyDataSetChanged()
            fragment.updateMultiSelectUi()
        }
    }
}
