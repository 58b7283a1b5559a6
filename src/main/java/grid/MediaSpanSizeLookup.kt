package grid

import androidx.recyclerview.widget.GridLayoutManager
import com.fenvaro.photos.gallery.simple.ui.media.MediaLayoutManager
import app.gallery.model.MediaItem

/** A photo or video takes one column, any other cell the whole row. */
class MediaSpanSizeLookup(private val adapter: MediaAdapter, private val layoutManager: MediaLayoutManager) :
    GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int) = if (adapter.getItem(position) is MediaItem) 1 else layoutManager.spanCount
}
