package gallery.media

import androidx.lifecycle.Observer

/** A native ad has loaded for the grid: its cells are bound again. */
class AdStateObserver(private val fragment: BaseMediaFragment) : Observer<Any> {
    override fun onChanged(value: Any) {
        fragment.getAdapter().refresh()
    }
}
