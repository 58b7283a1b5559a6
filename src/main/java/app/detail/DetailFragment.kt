package app.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.DetailViewModel
import belbenor.cutout.photoeditor.R
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import app.gallery.model.MediaItem

/**
 * The page of a DetailActivity. It shows currentItem, at first the item the screen was opened with
 * (args-items), or the one the activity's DetailViewModel loads. A layout with detail_image shows
 * the photo (or a video's frame) there, and a video plays into detail_video through PlayerController,
 * which reports to the playback hooks; a tap on the photo shows or hides the toolbar and bottom bar.
 */
abstract class DetailFragment : Fragment(), PlayerController.Callback {
    var currentItem: MediaItem? = null

    private var barsHidden = false

    abstract fun getLayoutResId(): Int

    abstract fun initViews(view: View)

    abstract fun bindMedia(data: MediaItem?)

    fun currentMediaItem(): MediaItem? = currentItem

    open fun getToolbar(): ViewGroup? = null

    open fun getBottomControlBar(): ViewGroup? = null

    /** Whether a swipe may move to another item. */
    open fun allowsSwipe() = true

    open fun setControlsHidden(hide: Boolean) {
        barsHidden = hide
        getToolbar()?.isVisible = !hide
        getBottomControlBar()?.isVisible = !hide
    }

    /** The player knows the video's length. */
    open fun updateTotalTime() {}

    override fun onPlaybackStarted() {}

    override fun onPlaybackPaused() {}

    override fun onPlaybackReset() {}

    override fun onPlaybackProgress(position: Long, duration: Long) {}

    override fun onPlaybackPrepared() {
        updateTotalTime()
    }

    /** Plays the video shown, or pauses it while it plays. */
    fun togglePlayback() {
        val item = currentItem ?: return
        val player = PlayerController.getInstance(requireContext())
        if (player.isPlaying(item.uri)) {
            player.pause()
        } else {
            player.play(item.uri, view?.findViewById<TextureView>(R.id.detail_video)?.surfaceTexture, this)
        }
    }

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
        showMedia()
        view.findViewById<View>(R.id.detail_image)?.setOnClickListener { setControlsHidden(!barsHidden) }
        // An item the activity loads (again) replaces the one shown; none left (deleted) closes it.
        ViewModelProvider(requireActivity())[DetailViewModel::class.java].mediaLiveData.observe(viewLifecycleOwner) { item ->
            if (item == null) {
                activity?.finish()
            } else {
                currentItem = item
                bindMedia(item)
                showMedia()
            }
        }
    }

    private fun showMedia() {
        val image = view?.findViewById<ImageView>(R.id.detail_image) ?: return
        currentItem?.let { Glide.with(this).load(it.uri).fitCenter().into(image) }
    }

    override fun onDestroyView() {
        PlayerController.getInstance(requireContext()).release(this)
        super.onDestroyView()
    }
}
