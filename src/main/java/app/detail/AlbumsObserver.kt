package app.detail

import androidx.lifecycle.Observer
import gallery.select.SelectFragment
import gallery.select.SelectWithTimeFragment
import media.Album

/** Kind 1: the albums of a media load fill the album card of a picker fragment (owner). */
class AlbumsObserver(private val kind: Int, private val owner: Any) : Observer<List<Album>> {
    override fun onChanged(value: List<Album>) {
        if (kind == 1) {
            val adapter = if (owner is SelectFragment) owner.albumAdapter else (owner as SelectWithTimeFragment).albumAdapter
            adapter.items.clear()
            adapter.items.addAll(value)
            adapter.refresh()
        }
    }
}
