package g7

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
 * The photos and videos of one album (argument args-album-item; none: every item), shown from the
 * last media load and again when the load it starts ends. A tap on a picture opens it in the detail screen.
 */
class AlbumChildrenFragment : BaseMediaFragment(), DifferListener {
    private val mediaList = MutableLiveData<List<GalleryItem>>()
    private val viewModel: SelectViewModel by activityViewModels()

    override fun getLayoutResId() = R.layout.fragment_select_list

    override fun createAdapter(): grid.MediaAdapter = MediaAdapter(layoutInflater, this, mediaCallback)

    override fun reloadMedia() {
        val album = arguments?.apply { classLoader = Album::class.java.classLoader }?.getParcelable<Album>("args-album-item")
        mediaList.value = AlbumRepository.itemsOf(album, 0, true)
    }

    override fun unregisterEvents() {}

    override fun setupViews() {
        mediaList.observe(viewLifecycleOwner) { getAdapter().submit(it) }
        viewModel.albums.observe(viewLifecycleOwner) { reloadMedia() }
        viewModel.loadMedia(0)
    }

    override fun onListChanged(items: List<GalleryItem>) {
        setNoPhotosVisible(items.isEmpty())
    }
}
