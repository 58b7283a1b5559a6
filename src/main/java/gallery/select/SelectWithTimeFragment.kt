/*
 * Hosts a media picker in which the user fills one slot per requested video duration, each slot
 * labelled with its time. onCreate turns the duration array from the arguments into the slot list
 * `items`, which the selected-strip adapter and the shared view model's `selectList` both read. A
 * child SelectListFragment shows the media of the chosen album and filter. EventBus events report
 * picks and removals, and the fragment copies them into the slots. The Next button turns on only
 * when every slot holds media, and then returns the picked URIs, paths and MIME types to the
 * calling activity.
 */
package gallery.select

import android.graphics.Color
import android.view.View
import album.AlbumListAdapter
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import belbenor.cutout.photoeditor.R
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.launch
import java.text.DecimalFormat
import java.text.Format

internal class SelectWithTimeFragment : androidx.fragment.app.Fragment(), android.view.View.OnClickListener, AlbumCardHost {

    companion object {
        const val NO_VALUE = 0
    }

    /**
     * Shared with the host activity, so the slot list and album data outlive this fragment.
     */
    private val viewModel: viewmodel.SelectViewModel by activityViewModels()

    /**
     * Set in onViewCreated, either newly created or found among the restored child fragments, so
     * any call that reaches it must come after onViewCreated.
     */
    private lateinit var selectListFragment: SelectListFragment
    internal lateinit var albumAdapter: AlbumListAdapter
    private lateinit var selectedAdapter: gallery.selected.SelectedAdapter
    private lateinit var selectedLayoutManager: LinearLayoutManager

    private var selectedAlbum: media.Album? = null

    /** The albums have not arrived yet; on their first arrival the title shows the current album. */
    @JvmField
    var firstLoad = true

    /**
     * Overwritten from the arguments in onCreate, where a missing key reads as false.
     */
    private var video4KEnabled: Boolean = true
    /**
     * Media filter: 0 all, 1 photos, 2 videos. The filter buttons in onClick change it, and
     * refreshSelectList passes it to the list fragment.
     */
    private var mediaFilter: Int = 0

    private var showCameraButton: Boolean = false

    /**
     * Gates the album card toggle and the mask tap in onClick.
     */
    override var upDownEnabled = true

    /**
     * When durations are supplied, onCreate replaces it with their count, so it equals
     * `items.size`.
     */
    private var maxSelectCount: Int = 9
    private var fullScreen = false

    private lateinit var albumCard: android.view.ViewGroup
    private lateinit var albumCardMask: android.view.View

    private lateinit var lottieView: LottieAnimationView
    private lateinit var videoText: android.widget.TextView
    private lateinit var imageText: android.widget.TextView
    private lateinit var allText: android.widget.TextView
    private lateinit var popupText: android.widget.TextView
    private lateinit var multiNextButton: android.widget.ImageView
    private lateinit var multiTips: android.widget.TextView
    private lateinit var upDownLayout: android.view.ViewGroup
    private lateinit var upDownImage: android.widget.ImageView

    private var animationEnabled = true
    /**
     * Requested durations in milliseconds, where -1 means no limit; each becomes one slot.
     */
    private var videoTimes = longArrayOf()
    /**
     * One SelectItem per duration, with id equal to its index. The same list instance goes to
     * SelectedAdapter and the view model, so changes made in place are seen by both.
     */
    private val items = ArrayList<gallery.item.SelectItem>()

    override fun onStart() {
        super.onStart()
        val view = view
        if (view != null) {
            // The TypedArray must be recycled after reading. If the theme lacks the attribute, the
            // mask falls back to magenta.
            val typedArray = view.context.obtainStyledAttributes(intArrayOf(R.attr.selectFragmentCardShowMask))
            val cardMaskColor = typedArray.getColor(0, Color.MAGENTA)
            typedArray.recycle()
            albumCardMask.setBackgroundColor(cardMaskColor)
        }
        app.ads.overlay.EventBusHelper.register(this)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        app.ads.overlay.EventBusHelper.register(this)
        // On a fresh start the list fragment is built from the current settings. After recreation
        // the child fragment manager has already restored one, and adding another would stack a
        // duplicate.
        if (savedInstanceState == null) {
            val fragment = SelectListFragment()
            fragment.maxSelectCount = maxSelectCount
            fragment.containVideo4K = video4KEnabled
            fragment.albumItem = selectedAlbum
            fragment.selectMediaType = mediaFilter
            fragment.cameraEnabled = showCameraButton

            selectListFragment = fragment
            if (videoTimes.isNotEmpty()) {
                // The list starts targeting the first slot's duration.
                fragment.selectedTime = videoTimes[0]
            }
            // Passing true commits with state loss allowed.
            childFragmentManager.commit(true) {
                add(R.id.select_list_container, fragment)
            }
        } else {
            for (f in childFragmentManager.fragments) {
                if (f is SelectListFragment) {
                    selectListFragment = f
                }
            }
        }

        viewModel.albums.observe(viewLifecycleOwner, app.editor.ResourceObserver(1, this))
        // Called directly with a null event to start a memory update as soon as the view exists.
        onMemoryUpdatedEvent(null)
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        if (args != null) {
            video4KEnabled = args.getBoolean("args-contain-video-4K")
            fullScreen = args.getBoolean("key-full-screen")
            showCameraButton = args.getBoolean("args-contain-camera-btn")
            val times = args.getLongArray("key-select-video-times")
            times?.let {
                videoTimes = it
            }
        }

        // Runs before onCreateView, so the slot count and labels are ready when the strip adapter
        // and tips text are built. Sub-second precision applies only when the duration is under a
        // minute. 90000 ms gives 90 s and 1 min, fraction 30/60 = 0.5, label "1.50m". 120000 gives
        // "2m", 2500 gives "2.50s", and 3000 gives "3s". A duration of 90500 ms still gives
        // "1.50m", because the seconds are truncated first.
        if (videoTimes.isNotEmpty()) {
            val length = videoTimes.size
            maxSelectCount = videoTimes.size
            for (i in 0 until length) {
                val time = videoTimes[i]
                // -1 means no time limit, shown as an empty label
                val builder = StringBuilder()
                if (time != -1L) {
                    val seconds = (time / 1000).toInt()
                    val minutes = seconds / 60
                    val format: Format = DecimalFormat("0.00")
                    if (minutes > 0) {
                        val fraction = seconds % 60 * 1.0f / 60
                        if (fraction == 0.0f) {
                            builder.append(minutes)
                            builder.append("m")
                        } else {
                            builder.append(format.format(minutes + fraction))
                            builder.append("m")
                        }
                    } else {
                        val fraction = time % 1000 * 1.0f / 1000
                        if (fraction == 0.0f) {
                            builder.append(seconds)
                            builder.append("s")
                        } else {
                            builder.append(format.format(seconds + fraction))
                            builder.append("s")
                        }
                    }
                }
                val label = builder.toString()
                val item = gallery.item.SelectItem(i, time, label)
                // Items are appended in index order, so each slot's position matches its id.
                items.add(i, item)
            }
            viewModel.selectList.value = items
        }
    }

    private val albumClickListener: listener.ItemClickListener = object : listener.ItemClickListener {
        override fun onItemClick(view: android.view.View, index: Int) {
            // A null album leaves the selection, the list and the card unchanged.
            val album = albumAdapter.getAlbum(index)
            if (album != null) {
                selectedAlbum = album
                refreshSelectList()
                upDownImage.isSelected = false
                animateAlbumCard(false)
                context?.let {
                    popupText.text = album.displayName(it)
                }
            }
        }

        // Deliberately does nothing.
        override fun onEmpty() {}
    }

    /** Shows the name of the album the list shows (the first album until one is picked). */
    fun showFirstAlbum() {
        // Falls back to the adapter's first album. If there are no albums, the title is left as it
        // is.
        val album = selectedAlbum ?: albumAdapter.getAlbum(0) ?: return
        popupText.text = album.displayName(popupText.context)
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View {
        val view = inflater.inflate(R.layout.fragment_select_with_time, container, false)

        view.findViewById<View>(R.id.select_close).setOnClickListener(this)
        albumCard = view.findViewById(R.id.select_album_card)
        albumCardMask = view.findViewById(R.id.select_album_card_mask)
        albumCardMask.setOnClickListener(this)

        upDownImage = view.findViewById(R.id.select_up_down)
        upDownLayout = view.findViewById(R.id.select_up_down_layout)
        upDownLayout.setOnClickListener(this)

        lottieView = view.findViewById(R.id.select_lottie_animation)
        if (SelectFragment.showLottieHint) {
            lottieView.playAnimation()
        } else {
            lottieView.visibility = android.view.View.GONE
        }

        videoText = view.findViewById(R.id.select_video_txt)
        videoText.setOnClickListener(this)
        imageText = view.findViewById(R.id.select_photo_txt)
        imageText.setOnClickListener(this)
        allText = view.findViewById(R.id.select_all_txt)
        allText.setOnClickListener(this)
        // 0: all media, 1: photos, 2: videos
        when (mediaFilter) {
            0 -> allText.isSelected = true
            1 -> imageText.isSelected = true
            2 -> videoText.isSelected = true
        }

        popupText = view.findViewById(R.id.select_popup_txt_single)
        val album = selectedAlbum
        if (album != null) {
            popupText.text = album.displayName(popupText.context)
        }

        multiNextButton = view.findViewById(R.id.cgallery_select_multi_next)
        multiNextButton.setOnClickListener(this)
        multiNextButton.isEnabled = false
        multiTips = view.findViewById(R.id.cgallery_select_multi_tips)

        val albumListView = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.album_recycler_view)
        albumAdapter = AlbumListAdapter(layoutInflater, albumClickListener)
        albumListView.adapter = albumAdapter
        albumListView.layoutManager = LinearLayoutManager(view.context)

        val selectListView = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.cgallery_select_picked_list)
        selectListView.layoutManager = LinearLayoutManager(selectListView.context, LinearLayoutManager.HORIZONTAL, false).also {
            selectedLayoutManager = it
        }
        (selectListView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // The strip shows `items` itself, not a copy.
        selectedAdapter = gallery.selected.SelectedAdapter(layoutInflater, items, selectedClickListener)
        selectListView.adapter = selectedAdapter

        multiTips.text = getString(R.string.cgallery_select_multi_tips_with_time, maxSelectCount)
        // Sets the initial Next state; with all slots empty it stays disabled.
        updateMultiNextButton()

        // Full-screen mode lets content draw under the system bars.
        view.fitsSystemWindows = !fullScreen

        return view
    }

    /**
     * The card's slide, its fade, and the mask's fade run together for 500 ms each. The height is
     * read at call time, so a card that has not been laid out yet has a height of 0 and does not
     * move. With a height of 600, showing slides from -600 to 0 and hiding from 0 to -600.
     */
    private fun animateAlbumCard(isShow: Boolean) {
        val animator: android.animation.ValueAnimator
        val alphaAnimator: android.animation.ValueAnimator
        val maskAlphaAnimator: android.animation.ValueAnimator
        val height: Float = albumCard.height.toFloat()
        val from = (if (isShow) -height else 0.0f)
        val to = (if (isShow) 0.0f else -height)
        animator = android.animation.ValueAnimator.ofFloat(from, to)
        animator.duration = 500L
        animator.addUpdateListener(AlbumCardTranslateListener(this, height, isShow))

        // Showing fades from 0 to 1, and hiding fades from 1 to 0.
        val fromAlpha = if (isShow) 0.0f else 1.0f
        val toAlpha = if (!isShow) 0.0f else 1.0f
        alphaAnimator = android.animation.ValueAnimator.ofFloat(fromAlpha, toAlpha)
        alphaAnimator.duration = 500L
        alphaAnimator.addUpdateListener(AlbumCardAlphaListener(this))

        // Runs alongside the slide and fade: the mask's alpha goes from 0 to 0.9 when showing, and
        // the reverse when hiding.
        val fromMaskAlpha = if (isShow) 0.0f else 0.9f
        val toMaskAlpha = if (isShow) 0.9f else 0.0f
        maskAlphaAnimator = android.animation.ValueAnimator.ofFloat(fromMaskAlpha, toMaskAlpha)
        maskAlphaAnimator.duration = 500L
        maskAlphaAnimator.addUpdateListener(AlbumCardMaskListener(this, isShow))

        animator.start()
        alphaAnimator.start()
        maskAlphaAnimator.start()
    }

    /**
     * Republishes the slot list to the view model, then counts the filled slots. Next is enabled
     * only when that count reaches maxSelectCount, which is every slot. With 3 slots and 2 filled
     * it stays disabled.
     */
    private fun updateMultiNextButton() {
        viewModel.selectList.value = items
        var realSelectCount = 0
        for (it in items) {
            if (it.mediaItem != null) {
                ++realSelectCount
            }
        }

        if (realSelectCount > 0) {
            if (realSelectCount >= maxSelectCount) {
                multiNextButton.isEnabled = true
                multiNextButton.isSelected = true
            } else {
                multiNextButton.isSelected = false
                multiNextButton.isEnabled = false
            }
        } else {
            multiNextButton.isSelected = false
            multiNextButton.isEnabled = false
        }
    }

    private fun refreshSelectList() {
        val album = selectedAlbum
        // The camera entry is offered only when it was requested and the filter is "all".
        var showCamera = showCameraButton
        if (showCamera) {
            showCamera = mediaFilter == 0
        }
        val fragment = selectListFragment
        // The outgoing type and album are saved before being overwritten, so the list fragment
        // keeps both the previous and the new values when it reloads.
        fragment.previousSelectMediaType = fragment.selectMediaType
        fragment.previousAlbumItem = fragment.albumItem
        fragment.albumItem = album
        fragment.selectMediaType = mediaFilter
        fragment.cameraEnabled = showCamera
        fragment.reloadMedia()
    }

    override fun onClick(view: android.view.View?) {
        when (view?.id) {
            R.id.select_close -> {
                activity?.finish()
            }
            R.id.select_album_card_mask -> {
                // A mask tap closes the card unless toggling is turned off.
                if (!upDownEnabled) {
                    return
                }
                animateAlbumCard(false)
                upDownImage.isSelected = false
            }
            R.id.select_up_down_layout -> {
                if (upDownEnabled) {
                    // upDownImage.isSelected records whether the card is open, so each tap flips
                    // it.
                    val isShow = !upDownImage.isSelected
                    animateAlbumCard(isShow)
                    upDownImage.isSelected = isShow
                }

                // The first tap on the toggle stops the hint and clears the static flag, so later
                // instances hide it from the start.
                if (lottieView.isAnimating) {
                    lottieView.cancelAnimation()
                    lottieView.visibility = android.view.View.GONE
                    SelectFragment.showLottieHint = false
                }
            }
            R.id.select_video_txt -> {
                // The media is reloaded only when the filter actually changes, but the three
                // button states are always reset.
                if (mediaFilter != 2) {
                    mediaFilter = 2
                    refreshSelectList()
                }
                videoText.isSelected = true
                imageText.isSelected = false
                allText.isSelected = false
            }
            R.id.select_photo_txt -> {
                if (mediaFilter != 1) {
                    mediaFilter = 1
                    refreshSelectList()
                }
                videoText.isSelected = false
                imageText.isSelected = true
                allText.isSelected = false
            }
            R.id.select_all_txt -> {
                if (mediaFilter != 0) {
                    mediaFilter = 0
                    refreshSelectList()
                }
                videoText.isSelected = false
                imageText.isSelected = false
                allText.isSelected = true
            }
            R.id.cgallery_select_multi_next -> {
                var mediaItem: app.gallery.model.MediaItem?
                val uris = ArrayList<android.net.Uri>()
                val paths = ArrayList<String>()
                val mimeTypes = ArrayList<String>()
                // Only filled slots are returned, in slot order. The three lists line up by index.
                for (it in items) {
                    mediaItem = it.mediaItem
                    if (mediaItem != null) {
                        uris.add(mediaItem.uri)
                        paths.add(mediaItem.path)
                        mimeTypes.add(mediaItem.mimeType)
                    }
                }
                val intent = android.content.Intent()
                intent.putParcelableArrayListExtra("key-select-uris", uris)
                intent.putStringArrayListExtra("key-select-paths", paths)
                intent.putStringArrayListExtra("key-select-mime-types", mimeTypes)
                // a single pick is also passed as the result data
                if (uris.size == 1) {
                    intent.data = uris[0]
                }

                activity?.setResult(android.app.Activity.RESULT_OK, intent)
                // Passing 0, 0 turns off the transition animation for the finish.
                activity?.overridePendingTransition(0, 0)
                activity?.finish()
            }
        }
    }

    private val selectedClickListener = object : gallery.selected.SelectedAdapter.Listener {
        // True when any slot has this id.
        override fun isSelectedId(id: Int): Boolean {
            items.forEach {
                if (it.id == id) {
                    return true
                }
            }
            return false
        }

        // Makes the list target the tapped slot's duration, refreshes it, and broadcasts the new
        // time. The strip scrolls to the slot even when the adapter returns no item for it.
        override fun onItemClick(index: Int) {
            val item = selectedAdapter.getItem(index)
            if (item != null) {
                selectListFragment.selectedTime = item.time
                selectListFragment.getAdapter().refresh()

                org.greenrobot.eventbus.EventBus.getDefault().post(gallery.event.SelectedTimeEvent(item.time))
            }
            selectedLayoutManager.scrollToPosition(index)
        }

        // Clears only the first slot whose media has a matching id, then re-checks Next.
        override fun onItemRemoved(mediaItem: app.gallery.model.MediaItem) {
            selectListFragment.removeMediaItem(mediaItem)
            for (it in items) {
                if (mediaItem.id == it.mediaItem?.id) {
                    it.mediaItem = null
                    break
                }
            }
            updateMultiNextButton()
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: event.MemoryUpdatedEvent?) {
        val model = viewModel
        // Skips the call while an update is running, so repeated events don't start parallel
        // updates. The job runs in the view model's scope, not the view's.
        if (!model.memoryState.isRunning()) {
            model.viewModelScope.launch {
                model.updateMemory()
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onSelectedChangedEvent(event: event.SelectedChangedEvent) {
        // Action 0 puts the event's media into the currently selected slot and removes that slot's
        // previous media from the list fragment. Then it refreshes the first slot left empty, or
        // redraws the selected slot if none is empty. With slots [A, empty, empty], slot 0
        // selected and B picked, A is removed, slot 0 becomes B, and slot 1 is refreshed.
        val selectedPosition: Int = selectedAdapter.selectedPosition
        if (event.action == 0) {
            val item = selectedAdapter.getItem(selectedPosition)
            if (item != null) {
                val oldMediaItem = item.mediaItem
                if (oldMediaItem != null) {
                    selectListFragment.removeMediaItem(oldMediaItem)
                }
                item.mediaItem = event.mediaItem
                var hasEmptySlot = false
                var i = 0
                val n = items.size
                while (i < n) {
                    if (items[i].mediaItem == null) {
                        hasEmptySlot = true
                        selectedAdapter.refreshItem(i)
                        break
                    }
                    ++i
                }
                if (!hasEmptySlot) {
                    selectedAdapter.notifyItemChanged(selectedPosition)
                }
            }
        } else {
            var i = 0
            val n = items.size
            while (i < n) {
                val slot = items[i]
                if (event.mediaItem.id == slot.mediaItem?.id) {
                    slot.mediaItem = null
                    selectedAdapter.refreshItem(i)
                    break
                }
                ++i
            }
        }

        // Runs after either branch, so the Next state and the view model's list always match the
        // slots.
        updateMultiNextButton()
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun restoreSelectAlbumToRecent(event: event.RecentAlbumEvent) {
        // Returns to the adapter's first album, if one exists, and reloads the list with it.
        albumAdapter.getAlbum(0)?.let {
            selectedAlbum = it
            refreshSelectList()
            context?.let { ctx ->
                popupText.text = it.displayName(ctx)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here, not when the view is destroyed, means the subscribers stay
        // registered for the fragment's whole lifetime.
        app.ads.overlay.EventBusHelper.unregister(this)
    }

}
