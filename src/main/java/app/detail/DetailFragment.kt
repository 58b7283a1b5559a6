package app.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import model.MediaItem

/**
 * The page of a DetailActivity. It shows currentItem, at first the item the screen was opened with
 * (args-items).
 */
abstract class DetailFragment : Fragment() {
    var currentItem: MediaItem? = null

    abstract fun getLayoutResId(): Int

    abstract fun initViews(view: View)

    abstract fun bindMedia(data: MediaItem?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (currentItem == null) {
            val intent = requireActivity().intent
            intent.setExtrasClassLoader(MediaItem::class.java.classLoader)
            currentItem = intent.getParcelableExtra("args-items")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews(view)
        bindMedia(currentItem)
    }
}
