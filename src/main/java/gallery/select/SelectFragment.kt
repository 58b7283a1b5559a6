/*
 * Runs a media picker screen. onCreate merges saved state and arguments into the picker options,
 * onCreateView builds the views, and onViewCreated creates or recovers the child
 * SelectListFragment that shows the grid. Picks arrive as SelectedChangedEvent on the event bus
 * and are mirrored in selectedList, which backs the horizontal picked strip; tapping or dragging
 * in the strip updates both the strip and the child. Album and media-type choices go through
 * applyAlbumFilter, which pushes the filter onto the child and reloads it, so nothing that calls
 * it may run before onViewCreated. finishWithSelection either returns the picks as an activity
 * result or hands them to the callback proxy.
 */
package gallery.select

import album.AlbumListAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.detail.AlbumsObserver
import belbenor.cutout.photoeditor.R
import callback.CGalleryCallbackProxy
import com.airbnb.lottie.LottieAnimationView
import event.MemoryUpdatedEvent
import event.RecentAlbumEvent
import event.SampleItemSelectedEvent
import event.SelectedChangedEvent
import app.ads.overlay.EventBusHelper
import java.util.Collections
import listener.ItemClickListener
import media.Album
import app.gallery.model.MediaItem
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import jp.wasabeef.recyclerview.animators.ScaleInAnimator
import selected.SelectedAdapter
import viewmodel.SelectViewModel

class SelectFragment : Fragment(), View.OnClickListener, AlbumCardHost {

    /**
     * Checked by both album-card click paths in onClick; when false, the card neither opens nor
     * closes.
     */
    override var upDownEnabled = true

    /**
     * Fixed media type from the arguments; 0 means no fixed type and shows the tabs. It also picks
     * the tip text in onCreateView and is passed to loadMedia and the callback.
     */
    private var mediaType = 0
    private var albumItem: Album? = null
    /**
     * Current tab: 0 all, 1 photo, 2 video, matching the tab highlighting in onCreateView.
     */
    private var selectMediaType = 0
    /**
     * A pick count below this leaves the next button disabled in updateMultiSelectUi.
     */
    private var minSelectCount = 1
    /**
     * 1 means single pick, where the first pick finishes at once; -1 selects the generic tip; any
     * value other than 1 shows the multi-select bar.
     */
    private var maxSelectCount = 9
    private var containVideo4K = true
    /**
     * Chooses between returning an activity result and calling the callback proxy in
     * finishWithSelection.
     */
    private var finishActivity = true
    private var containCameraBtn = false
    private var containSample = false
    /**
     * Set when a fixed media type exists; the tab row is then left hidden and its views are never
     * looked up.
     */
    private var hasMediaTypeFilter = false
    /**
     * When set, the root view does not fit system windows.
     */
    private var fullScreen = false
    private var cameraEnabled = true

    private lateinit var selectMediaTypeVideoText: TextView
    private lateinit var selectMediaTypePhotoText: TextView
    private lateinit var selectMediaTypeAllText: TextView

    private lateinit var selectedLayoutManager: LinearLayoutManager
    internal lateinit var selectedAdapter: SelectedAdapter

    private lateinit var selectAlbumPopupText: TextView
    private lateinit var selectUpDownIcon: ImageView
    private lateinit var selectUpDownLayout: ViewGroup

    internal lateinit var albumAdapter: AlbumListAdapter
    /**
     * Picking an album stores it, reloads the child with it, closes the card and shows the album's
     * name; a position the adapter has no album for is ignored.
     */
    private val albumClickListener = object : ItemClickListener {
        override fun onItemClick(v: View, position: Int) {
            val item = albumAdapter.getAlbum(position) ?: return
            this@SelectFragment.albumItem = item
            applyAlbumFilter()
            selectUpDownIcon.isSelected = false
            animateAlbumCard(false)
            context?.let { selectAlbumPopupText.text = item.displayName(it) }
        }

        override fun onEmpty() {
        }

    }

    /**
     * Picks in the order shown in the strip. SelectedAdapter gets this same list in its
     * constructor, so every change here must be followed by a matching notify call.
     */
    internal val selectedList: ArrayList<MediaItem> = ArrayList()
    /**
     * A tap on the strip removes that pick. The child is told first, while the item is still in
     * the list, and then the list and adapter are updated.
     */
    private val selectedClickListener = object : ItemClickListener {
        override fun onItemClick(v: View, position: Int) {
            // Positions outside the list, such as those from a stale holder, are ignored.
            if (position in 0..selectedList.size - 1) {
                val item = selectedList[position]
                selectListFragment.removeMediaItem(item)
                selectedList.removeAt(position)
                selectedAdapter.notifyItemRangeRemoved(position, 1)
                updateMultiSelectUi()
            }
        }

        override fun onEmpty() {
        }

    }

    private lateinit var selectMultiNextButton: ImageView
    private lateinit var selectMultiTipsText: TextView
    private lateinit var selectMultiCountText: TextView
    private lateinit var selectMultiLayout: ViewGroup
    private lateinit var selectAlbumCardMask: View
    private lateinit var selectAlbumCard: ViewGroup
    private lateinit var selectAllLayout: ViewGroup

    private lateinit var selectListFragment: SelectListFragment

    private val viewModel: SelectViewModel by activityViewModels()

    private lateinit var selectLottieAnimationView: LottieAnimationView

    /**
     * Reads the mask color from the theme attribute selectFragmentCardShowMask, falling back to
     * Color.MAGENTA when the theme lacks it. The TypedArray is recycled once the color is read.
     */
    override fun onResume() {
        super.onResume()
        val view = view
        if (view != null) {
            val context = view.context
            val typedArray =
                context.obtainStyledAttributes(intArrayOf(R.attr.selectFragmentCardShowMask))
            val defaultColor = Color.MAGENTA
            val color = typedArray.getColor(0, defaultColor)
            typedArray.recycle()
            selectAlbumCardMask.setBackgroundColor(color)
        }
        // Registers on each resume; the shown unregister calls are in onDetach and the single-pick
        // path of finishWithSelection.
        EventBusHelper.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EventBusHelper.register(this)
        // A fresh start builds the child from the options set in onCreate. There the camera flag
        // takes containCameraBtn as is, while applyAlbumFilter later narrows it by tab.
        if (savedInstanceState == null) {
            val arguments = arguments
            selectListFragment = SelectListFragment()
            selectListFragment.arguments = arguments
            selectListFragment.maxSelectCount = maxSelectCount
            selectListFragment.containVideo4K = containVideo4K
            selectListFragment.albumItem = albumItem
            selectListFragment.selectMediaType = selectMediaType
            selectListFragment.cameraEnabled = containCameraBtn
            selectListFragment.containSample = containSample

            // commit(true) allows the commit after state has been saved.
            childFragmentManager.commit(true) {
                replace(R.id.select_list_container, selectListFragment)
            }
        } else {
            // After recreation the fragment manager has already restored the child, so it is
            // looked up rather than created again.
            for (child in childFragmentManager.fragments) {
                if (child is SelectListFragment) {
                    selectListFragment = child
                }
            }
            // The restored list starts from its defaults, so it takes the picker's limit and
            // options again, and the restored tab and album.
            selectListFragment.maxSelectCount = maxSelectCount
            selectListFragment.containVideo4K = containVideo4K
            selectListFragment.containSample = containSample
            // Reapplies the restored tab and album, which also reloads the child.
            applyAlbumFilter()
        }
        viewModel.albums.observe(
            viewLifecycleOwner,
            AlbumsObserver(1, this)
        )
        // Called directly with null so the first load takes the same path as later memory updates.
        onMemoryUpdatedEvent(null)
        viewModel.selectedLiveData.observe(
            viewLifecycleOwner,
            SelectedObserver(this, viewModel.selectedLiveData)
        )
    }

    override fun onDetach() {
        super.onDetach()
        EventBusHelper.unregister(this)
    }

    /**
     * Saved state is read first and arguments second. Arguments outlive recreation, so for shared
     * options the argument values win. Bundle getters return 0 or false for missing keys.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            val tag = SelectFragment::class.java.simpleName
            // Unlike the other saved keys, this one has no class-name suffix.
            selectMediaType = savedInstanceState.getInt("key-select-media-type")
            mediaType = savedInstanceState.getInt("key-media-type$tag")
            minSelectCount = savedInstanceState.getInt("key-min-select-count$tag")
            maxSelectCount = savedInstanceState.getInt("key-max-select-count$tag")
            finishActivity = savedInstanceState.getBoolean("key-finish-activity$tag")
            containVideo4K = savedInstanceState.getBoolean("key-contain-video-4K$tag")
            albumItem = savedInstanceState.getParcelable("key-album-item$tag")
            containCameraBtn = savedInstanceState.getBoolean("args-contain-camera-btn$tag")
            // A restored fixed type hides the tabs again.
            if (mediaType != 0) {
                hasMediaTypeFilter = true
            }
        }
        val args = arguments
        if (args != null) {
            minSelectCount = args.getInt("args-min-select-count")
            maxSelectCount = args.getInt("args-max-select-count")
            mediaType = args.getInt("args-media-type")
            containVideo4K = args.getBoolean("args-contain-video-4K")
            finishActivity = args.getBoolean("args-finish-activity")
            args.getBundle("args-select-bundle")
            fullScreen = args.getBoolean("key-full-screen")
            containCameraBtn = args.getBoolean("args-contain-camera-btn")
            containSample = args.getBoolean("args-contain-sample")
        }
        // This runs after both restore and arguments. With no fixed media type a fresh start takes
        // the all tab (0) and a recreation keeps the restored tab; a fixed mediaType always wins.
        if (mediaType == 0) {
            if (savedInstanceState == null) selectMediaType = 0
        } else {
            selectMediaType = mediaType
            hasMediaTypeFilter = true
        }
    }

    /**
     * Only the tabs matching the restored or argument state are highlighted. Several later steps
     * read fields that onCreate filled, so this must run after onCreate.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_select, container, false)
        view.findViewById<View>(R.id.select_close).setOnClickListener(this)
        selectAlbumCard = view.findViewById(R.id.select_album_card)
        selectAlbumCardMask = view.findViewById(R.id.select_album_card_mask)
        selectAlbumCardMask.setOnClickListener(this)
        selectAllLayout = view.findViewById(R.id.select_all_layout)
        selectUpDownIcon = view.findViewById(R.id.select_up_down)
        selectUpDownLayout = view.findViewById(R.id.select_up_down_layout)
        selectUpDownLayout.setOnClickListener(this)
        selectLottieAnimationView = view.findViewById(R.id.select_lottie_animation)
        // showLottieHint lives in the companion for the whole process. Once dismissed, the hint
        // stays off in every later instance.
        if (showLottieHint) selectLottieAnimationView.playAnimation() else selectLottieAnimationView.visibility =
            View.GONE
        selectAlbumPopupText = view.findViewById(R.id.select_popup_txt_single)
        selectMultiNextButton = view.findViewById(R.id.cgallery_select_multi_next)
        selectMultiNextButton.setOnClickListener(this)
        selectMultiNextButton.isEnabled = false
        // The three tab fields are initialized only here. onClick reaches their branches only
        // because these listeners are set, so a fixed type never touches them.
        if (!hasMediaTypeFilter) {
            selectAllLayout.visibility = View.VISIBLE
            selectMediaTypeAllText = view.findViewById(R.id.select_all_txt)
            selectMediaTypeAllText.setOnClickListener(this)
            selectMediaTypeVideoText = view.findViewById(R.id.select_video_txt)
            selectMediaTypeVideoText.setOnClickListener(this)
            selectMediaTypePhotoText = view.findViewById(R.id.select_photo_txt)
            selectMediaTypePhotoText.setOnClickListener(this)
            when (selectMediaType) {
                0 -> selectMediaTypeAllText.isSelected = true
                1 -> selectMediaTypePhotoText.isSelected = true
                2 -> selectMediaTypeVideoText.isSelected = true
            }
        }
        val item = albumItem
        if (item != null) {
            selectAlbumPopupText.text = item.displayName(selectAlbumPopupText.context)
        }
        selectMultiLayout = view.findViewById(R.id.select_multi_layout)
        // Also true for -1, so an unlimited picker shows the multi-select bar.
        if (maxSelectCount != 1) {
            selectMultiLayout.visibility = View.VISIBLE
            selectMultiNextButton.visibility = View.VISIBLE
        }

        selectMultiTipsText = view.findViewById(R.id.cgallery_select_multi_tips)
        selectMultiCountText = view.findViewById(R.id.select_multi_count)

        val albumRecyclerView = view.findViewById<RecyclerView>(R.id.album_recycler_view)
        albumAdapter = AlbumListAdapter(layoutInflater, albumClickListener)
        albumRecyclerView.adapter = albumAdapter
        albumRecyclerView.layoutManager = LinearLayoutManager(view.context)
        val selectedRecyclerView = view.findViewById<RecyclerView>(R.id.cgallery_select_picked_list)
        selectedLayoutManager = LinearLayoutManager(selectedRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        selectedRecyclerView.layoutManager = selectedLayoutManager
        selectedAdapter = SelectedAdapter(layoutInflater, selectedList, selectedClickListener)
        selectedRecyclerView.adapter = selectedAdapter
        // itemTouchHelper is a property set at construction, so it is ready when the view is
        // built.
        itemTouchHelper.attachToRecyclerView(selectedRecyclerView)
        selectedRecyclerView.itemAnimator = ScaleInAnimator(OvershootInterpolator(1f))
        // The generic tip applies with -1 or no fixed type. With a fixed type, equal bounds choose
        // the singular string: min=max=3 photos gives the image string with 3, min 1 and max 9
        // gives the images string with 1 and 9. Other mediaType values leave the tip unset.
        if (maxSelectCount == -1) {
            selectMultiTipsText.setText(R.string.cgallery_select_multi_tips_no_select)
        } else {
            when (mediaType) {
                0 -> {
                    selectMultiTipsText.setText(R.string.cgallery_select_multi_tips_no_select)
                }

                1 -> {
                    if (minSelectCount == maxSelectCount) {
                        selectMultiTipsText.text =
                            getString(R.string.cgallery_select_multi_tips_image, minSelectCount)
                    } else {
                        selectMultiTipsText.text = getString(
                            R.string.cgallery_select_multi_tips_images,
                            minSelectCount,
                            maxSelectCount
                        )
                    }
                }

                2 -> {
                    if (minSelectCount == maxSelectCount) {
                        selectMultiTipsText.text =
                            getString(R.string.cgallery_select_multi_tips_video, minSelectCount)
                    } else {
                        selectMultiTipsText.text = getString(
                            R.string.cgallery_select_multi_tips_videos,
                            minSelectCount,
                            maxSelectCount
                        )
                    }
                }
            }
        }
        // With an empty list this hides the count and disables next.
        updateMultiSelectUi()
        view.fitsSystemWindows = !fullScreen
        return view
    }

    /**
     * Resets the filter to the album at adapter position 0; an empty adapter returns before
     * anything changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun restoreSelectAlbumToRecent(event: RecentAlbumEvent) {
        val album = albumAdapter.getAlbum(0) ?: return
        this.albumItem = album
        applyAlbumFilter()
        context?.let { selectAlbumPopupText.text = album.displayName(it) }
    }

    /**
     * Writes the same keys onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val tag = SelectFragment::class.java.simpleName
        outState.putInt("key-select-media-type", selectMediaType)
        outState.putInt("key-media-type$tag", mediaType)
        outState.putInt("key-min-select-count$tag", minSelectCount)
        outState.putInt("key-max-select-count$tag", maxSelectCount)
        outState.putBoolean("key-finish-activity$tag", finishActivity)
        outState.putBoolean("key-contain-video-4K$tag", containVideo4K)
        outState.putParcelable("key-album-item$tag", albumItem)
        outState.putBoolean("args-contain-camera-btn$tag", containCameraBtn)
        // A fresh copy goes into the activity-scoped view model, so later changes to selectedList
        // do not alter the stored value.
        viewModel.selectedLiveData.value = ArrayList<MediaItem>().apply {
            addAll(selectedList)
        }
    }

    /**
     * Drag reorders the picked strip. The same indices are swapped in selectedList and in the
     * child's selectedItems, which relies on both lists holding the picks in the same order.
     * Dragging item 0 over item 1 swaps positions 0 and 1 in each list.
     */
    private val itemTouchHelper =
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            private var fromPosition = 0
            private var toPosition = 0

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean {
                fromPosition = viewHolder.bindingAdapterPosition
                toPosition = target.bindingAdapterPosition
                if (fromPosition != toPosition) {
                    if (selectedList.isNotEmpty()) {
                        Collections.swap(selectedList, fromPosition, toPosition)
                        Collections.swap(selectListFragment.selectedItems, fromPosition, toPosition)
                        // The child grid is fully redrawn, since the changed positions in it are
                        // not known here.
                        selectListFragment.getAdapter().notifyDataSetChanged()
                    }
                    selectedAdapter.notifyItemMoved(fromPosition, toPosition)
                }
                // Returning true lets the drag go on after every move, including one onto its own
                // position.
                return true
            }

            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
            ): Int {
                // horizontal drag only, no swipe
                return ItemTouchHelper.Callback.makeMovementFlags(
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                    0
                )
            }

            // Left empty because getMovementFlags allows no swipe.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        })

    /**
     * The three animations run together for 500 ms each. Opening moves translation from -height to
     * 0, alpha 0 to 1 and the mask's alpha 0 to 0.9; closing reverses them. For a 600 px card,
     * opening runs translation -600 to 0.
     */
    private fun animateAlbumCard(up: Boolean) {
        // Read at call time; before layout the height is 0, so the card does not move.
        val height = selectAlbumCard.height * 1f
        val translationValueAnimator = ValueAnimator.ofFloat(
            if (up) {
                -height
            } else
                0f, if (up) {
                0f
            } else -height
        )
        translationValueAnimator.duration = 500
        translationValueAnimator.addUpdateListener(
            AlbumCardTranslateListener(this, height, up)
        )
        val alphaValueAnimator = ValueAnimator.ofFloat(
            if (up) {
                0f
            } else
                1f, if (up) {
                1f
            } else 0f
        )
        alphaValueAnimator.duration = 500
        alphaValueAnimator.addUpdateListener(
            AlbumCardAlphaListener(this)
        )
        val maskAlphaAnimator = ValueAnimator.ofFloat(
            if (up) {
                0f
            } else
                0.9f, if (up) {
                0.9f
            } else 0f
        )
        maskAlphaAnimator.duration = 500
        maskAlphaAnimator.addUpdateListener(
            AlbumCardMaskListener(this, up)
        )
        translationValueAnimator.start()
        alphaValueAnimator.start()
        maskAlphaAnimator.start()
    }

    /**
     * The count shows once there is one pick. Next is enabled only from minSelectCount picks on:
     * with min 2, one pick shows "1" with next disabled, and two picks enable it. At zero picks
     * next stays disabled even when min is 0.
     */
    internal fun updateMultiSelectUi() {
        val count = selectedList.size
        if (count > 0) {
            selectMultiCountText.text = count.toString()
            selectMultiCountText.visibility = View.VISIBLE
            if (count >= minSelectCount) {
                selectMultiNextButton.isEnabled = true
                selectMultiNextButton.isSelected = true
            } else {
                selectMultiNextButton.isSelected = false
                selectMultiNextButton.isEnabled = false
            }
        } else {
            selectMultiNextButton.isSelected = false
            selectMultiNextButton.isEnabled = false
            selectMultiCountText.visibility = View.GONE
        }
    }

    /**
     * Builds three parallel lists in pick order.
     */
    private fun finishWithSelection() {
        val uris = ArrayList<Uri>()
        val paths = ArrayList<String>()
        val mimeTypes = ArrayList<String>()
        for (media in selectedList) {
            uris.add(media.uri)
            paths.add(media.path)
            mimeTypes.add(media.mimeType)
        }
        if (finishActivity) {
            val data = Intent()
            data.putParcelableArrayListExtra("key-select-uris", uris)
            data.putStringArrayListExtra("key-select-paths", paths)
            data.putStringArrayListExtra("key-select-mime-types", mimeTypes)
            // One pick goes in the intent's data, several in a ClipData whose first item comes
            // from the constructor and the rest from addItem; no picks set neither.
            if (uris.size == 1) {
                data.data = uris[0]
            } else if (uris.size > 1) {
                val item = ClipData.Item(uris[0])
                val clipData = ClipData(
                    ClipDescription("text/uri-list", arrayOf(ClipDescription.MIMETYPE_TEXT_URILIST)),
                    item
                )

                for (i in 1 until uris.size) {
                    val item = ClipData.Item(uris[i])
                    clipData.addItem(item)
                }
                data.clipData = clipData
            }

            activity?.setResult(Activity.RESULT_OK, data)
            activity?.overridePendingTransition(0, 0)
            activity?.finish()
        } else {
            // This path passes the fixed mediaType rather than the tab, and leaves out mime types.
            // It does nothing when no proxy instance exists.
            val callbackProxy = CGalleryCallbackProxy.getInstance()
            if (callbackProxy != null) {
                callbackProxy.cGalleryCallback.onSelected(mediaType, uris, paths, activity)
            }
            // In single-pick mode the one pick is removed from the child and cleared here, and
            // both fragments leave the event bus. selectedList[0] exists because
            // onSelectedChangedEvent calls this right after adding it.
            if (maxSelectCount == 1) {
                selectListFragment.removeMediaItem(selectedList[0])
                EventBusHelper.unregister(selectListFragment)
                selectedList.clear()
                EventBusHelper.unregister(this)
            }
        }
    }

    /**
     * Camera is shown only when containCameraBtn is set. With no fixed type it is shown only on
     * the all tab; with a fixed type it is shown unless that type is video (2). For example,
     * mediaType 0 on the photo tab gives false, and mediaType 1 gives true.
     */
    private fun applyAlbumFilter() {
        val containCamera = containCameraBtn
        val cameraEnabled = if (containCamera) {
            if (mediaType == 0)
                selectMediaType == 0
            else mediaType != 2
        } else {
            false
        }
        // The child's previous tab and album are stored before being overwritten, so the reload
        // can compare old and new.
        selectListFragment.previousSelectMediaType = selectListFragment.selectMediaType
        selectListFragment.previousAlbumItem = selectListFragment.albumItem
        selectListFragment.albumItem = albumItem
        selectListFragment.selectMediaType = selectMediaType
        selectListFragment.cameraEnabled = cameraEnabled
        selectListFragment.reloadMedia()
    }

    /**
     * Tab clicks reload only when the tab changes, but always reset the highlights.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cgallery_select_multi_next -> {
                finishWithSelection()
            }

            R.id.select_close -> {
                activity?.finish()
            }

            R.id.select_album_card_mask -> {
                if (!upDownEnabled) {
                    return
                }
                selectUpDownIcon.isSelected = false
                animateAlbumCard(false)
            }

            R.id.select_all_txt -> {
                if (selectMediaType != 0) {
                    selectMediaType = 0
                    applyAlbumFilter()
                }
                selectMediaTypeVideoText.isSelected = false
                selectMediaTypePhotoText.isSelected = false
                selectMediaTypeAllText.isSelected = true
            }

            R.id.select_photo_txt -> {
                if (selectMediaType != 1) {
                    selectMediaType = 1
                    applyAlbumFilter()
                }
                selectMediaTypeVideoText.isSelected = false
                selectMediaTypePhotoText.isSelected = true
                selectMediaTypeAllText.isSelected = false
            }

            R.id.select_video_txt -> {
                if (selectMediaType != 2) {
                    selectMediaType = 2
                    applyAlbumFilter()
                }
                selectMediaTypeVideoText.isSelected = true
                selectMediaTypePhotoText.isSelected = false
                selectMediaTypeAllText.isSelected = false
            }

            R.id.select_up_down_layout -> {
                // The hint is dismissed for good, even when upDownEnabled blocks the toggle below.
                if (selectLottieAnimationView.isAnimating) {
                    selectLottieAnimationView.cancelAnimation()
                    selectLottieAnimationView.visibility = View.GONE
                    showLottieHint = false
                }
                if (!upDownEnabled) {
                    return
                }
                // The icon's selected state records whether the card is open, so each click flips
                // between opening and closing.
                val up = !selectUpDownIcon.isSelected
                animateAlbumCard(up)
                selectUpDownIcon.isSelected = up
            }
        }
    }

    /**
     * Loads by the fixed media type, not the current tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent?) {
        viewModel.loadMedia(mediaType)
    }

    /**
     * Returns only the sample's path, with no URI or mime type; a null path is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSampleItemSelected(event: SampleItemSelectedEvent) {
        val path = event.item.path
        if (path != null) {
            val paths = ArrayList<String>()
            paths.add(path)
            val intent = Intent()
            intent.putStringArrayListExtra("key-select-paths", paths)
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.overridePendingTransition(0, 0)
            activity?.finish()
        }
    }

    /**
     * Action 0 adds a pick and any other value removes one. Removal finds the item by equality,
     * and an absent item gives -1, which the range check skips.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedChangedEvent(event: SelectedChangedEvent) {
        if (event.action == 0) {
            selectedList.add(event.mediaItem)

            // Single pick finishes at once, before the strip adapter is notified.
            if (maxSelectCount == 1) {
                finishWithSelection()
            } else {
                val position = selectedList.size - 1
                selectedAdapter.notifyItemRangeInserted(position, 1)
            }

        } else {
            val position = selectedList.indexOf(event.mediaItem)
            if (position in 0..<selectedList.size) {
                selectedList.removeAt(position)
                selectedAdapter.notifyItemRangeRemoved(position, 1)
            }
        }

        // Keeps the newest pick in view.
        selectedLayoutManager.scrollToPosition(selectedList.size - 1)
        updateMultiSelectUi()
        // Mirrors the current picks into the view model as a fresh copy after every change.
        viewModel.selectedLiveData.value = ArrayList<MediaItem>().apply {
            addAll(selectedList)
        }
    }

    companion object {
        /**
         * Shared across instances and reset only with the process; once false, onCreateView hides
         * the hint.
         */
        var showLottieHint = true
    }

}
