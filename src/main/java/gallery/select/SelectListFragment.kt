package gallery.select

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import app.ui.adapter.MediaAdapter
import belbenor.cutout.photoeditor.R
import gallery.media.BaseMediaFragment
import gallery.media.DifferListener
import media.Album
import media.AlbumRepository
import model.GalleryItem
import viewmodel.SelectViewModel

/**
 * The picker's media grid: the loaded photos and videos of one album and media type (0 all, 1
 * photos, 2 videos), always in select mode. The hosting fragment sets the fields and calls
 * reloadMedia; each media load of the view model reloads it too.
 */
class SelectListFragment : BaseMediaFragment(), DifferListener {
    /** The items the list shows. */
    @JvmField
    val mItems = ArrayList<GalleryItem>()
    @JvmField
    var maxSelectCount = 9
    var containVideo4K = true
    var albumItem: Album? = null
    var selectMediaType = 0
    var previousSelectMediaType = 0
    var previousAlbumItem: Album? = null
    var cameraEnabled = false
    var containSample = false

    /** The length (ms) of the time slot being filled, in SelectWithTimeFragment. */
    var selectedTime = -1L

    private val mediaList = MutableLiveData<List<GalleryItem>>()
    private val selectViewModel: SelectViewModel by activityViewModels()

    override fun getLayoutResId() = R.layout.fragment_select_list

    override fun createAdapter(): grid.MediaAdapter = MediaAdapter(layoutInflater, this, mediaCallback)

    public override fun reloadMedia() {
        mediaList.value = AlbumRepository.itemsOf(albumItem, selectMediaType, containVideo4K)
    }

    /** Called as the view goes: nothing is registered beyond BaseMediaFragment's own subscription. */
    override fun unregisterEvents() {}

    override fun setupViews() {
        mediaList.observe(viewLifecycleOwner) { getAdapter().submit(it) }
        selectViewModel.albums.observe(viewLifecycleOwner) { reloadMedia() }
    }

    override fun onListChanged(items: List<GalleryItem>) {
        mItems.clear()
        mItems.addAll(items)
        setNoPhotosVisible(items.isEmpty())
    }

    override fun isSelectMode() = true

    override fun getMaxSelectCount() = maxSelectCount

    override fun getSourceType() = 1
}
