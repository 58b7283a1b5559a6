/*
 * Shows a grid of media items that the user can select in several ways, zoom to change the column
 * count, and open in a detail screen with a shared-element transition. onAttach sets the back
 * callback, placeholder and spacing, and onCreate works out the column count and pixel sizes from
 * orientation and saved state. onViewCreated then wires the list, adapter, decoration, preloader
 * and drag-select listener, so every method that touches those lateinit fields needs the view to
 * exist first. Selection lives in selectedItems, which taps, long presses, drag-select and
 * SelectedChangedEvent from other screens all change. Each change ends in notifySelectionChanged,
 * which posts the count and hands a copy to the activity-scoped SelectViewModel, while subclasses
 * supply the layout, adapter, reload and select-mode state.
 */
package gallery.media

import ads.NativeAdListener
import ads.NativeAdManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.SimpleItemAnimator
import app.scroll.PreloadScrollListener
import app.util.GridMetrics
import belbenor.cutout.photoeditor.R
import callback.MediaItemCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import com.fenvaro.photos.gallery.simple.ui.media.MediaLayoutManager
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView
import com.fenvaro.promotion.ads.helper.AdsHelper
import common.ResultHelper
import app.ads.overlay.EventBusHelper
import core.GallerySettings
import event.ActivityReenterEvent
import event.ActivityResultEvent
import event.DetailActivityFinishEvent
import event.EditorGo2HomeEvent
import event.MemoryUpdatedEvent
import event.RefreshSharedElementEvent
import event.SelectCountChangedEvent
import event.SelectModeEvent
import event.SelectedChangedEvent
import grid.MediaAdapter
import grid.MediaSpanSizeLookup
import model.GalleryItem
import app.gallery.model.MediaItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.bumptech.glide.util.FixedPreloadSizeProvider
import com.afollestad.dragselectrecyclerview.DragSelectTouchListener
import com.afollestad.dragselectrecyclerview.DragSelectReceiver
import shared.DetailLiveData
import ui.ToastLimiter
import util.ApplicationUtils
import viewmodel.SelectViewModel

abstract class BaseMediaFragment : Fragment() {
    /**
     * Built by createAdapter in onViewCreated; its data can hold entries that are not MediaItem,
     * and every selection check skips those.
     */
    private lateinit var adapter: MediaAdapter
    /**
     * A centerCrop Glide request that the adapter gets through MediaCallback.getRequestBuilder.
     */
    private lateinit var requestBuilder: RequestBuilder<Drawable>
    /**
     * Sized from columnWidth, so setColumnCount swaps it for a new one whenever the width changes.
     */
    private lateinit var preloader: PreloadScrollListener<GalleryItem>
    private lateinit var gridItemDecoration: GridItemDecoration
    private lateinit var layoutManager: MediaLayoutManager
    /**
     * Adapter position of the item opened last or returned to from detail; onMapSharedElements
     * uses it to pick the cell for the transition.
     */
    private var currentPosition = 0
    /**
     * 1 in landscape, 0 otherwise, fixed in onCreate and passed to every GridMetrics sizing call,
     * so it stays at its creation-time value even if the orientation changes later.
     */
    private var landscape = 0
    /**
     * Cached from getSourceType in onCreate; a value of 1 makes setColumnCount schedule a delayed
     * reload.
     */
    private var sourceType = -1
    /**
     * Derived from columnWidth through GridMetrics.computeTileSize; subclasses can read it.
     */
    protected var itemWidth = 0
    /**
     * Read from the "key-full-screen" argument; when true the root view does not fit system
     * windows.
     */
    private var fullScreen = false
    /**
     * Set by updateLayoutMode and reported to the adapter through MediaCallback.isLargeLayout.
     */
    protected var largeLayout = false
    private var placeholder: Drawable? = null
    /**
     * Holds 4 only until onCreate replaces it with the default, mapped or restored count.
     */
    private var columnCount = 4
    /**
     * Pixel size shared by the adapter, the item decoration and the preloader, so all three must
     * be updated together.
     */
    private var columnWidth = 0
    /**
     * Activity-scoped, so other fragments of the same activity see the same selection.
     */
    private val viewModel: SelectViewModel by activityViewModels()
    /**
     * Kept in the order items were picked; getSelectedIndex reports an item's place in this order.
     */
    val selectedItems = ArrayList<MediaItem>()
    /**
     * Set by publishSelection, cleared by DetailActivityFinishEvent or EditorGo2HomeEvent and
     * saved with the instance state; while it is set, item clicks are ignored.
     */
    private var inDetail = false
    private val mainHandler = Handler(Looper.getMainLooper())

    private lateinit var mediaRecyclerView: ScaleRecyclerView
    private lateinit var noPhotosLayout: RelativeLayout
    private lateinit var selectTouchListener: DragSelectTouchListener

    /**
     * Drag-select callbacks; only positions that hold a MediaItem can be selected.
     */
    private val selectListener = object : DragSelectReceiver {
        override fun getItemCount() = adapter.itemCount

        override fun isSelected(position: Int): Boolean {
            val item: Any? = adapter.getItem(position)
            return if (item != null && item is MediaItem) {
                selectedItems.contains(item)
            } else false
        }

        override fun isIndexSelectable(position: Int): Boolean {
            val item: Any? = adapter.getItem(position)
            return item != null && item is MediaItem
        }

        // Only a real change of state posts SelectedChangedEvent (action 0 = added, 1 = removed)
        // and rebinds the row. Dragging with select = true over an item that is already selected
        // does nothing. The limit check comes first but only for select = true, so items can still
        // be deselected once the limit is reached.
        override fun setSelected(position: Int, select: Boolean) {
            if (select && isSelectLimitReached()) {
                return
            }
            val item: Any? = adapter.getItem(position)
            if (item != null && item is MediaItem) {
                val old = selectedItems.contains(item)
                var notify = false
                if (select && !old) {
                    selectedItems.add(item)
                    EventBus.getDefault().post(SelectedChangedEvent(0, item))
                    notify = true
                } else if (!select && old) {
                    selectedItems.remove(item)
                    EventBus.getDefault().post(SelectedChangedEvent(1, item))
                    notify = true
                }
                if (notify) {
                    adapter.notifyItemChanged(position)
                    notifySelectionChanged()
                }
            }
        }
    }

    /**
     * One MediaCallback instance per fragment, exposed only through its interface.
     */
    val mediaCallback: MediaItemCallback = MediaCallback()

    /**
     * Answers the adapter's questions from fragment state and routes clicks to selection or
     * opening.
     */
    private inner class MediaCallback : MediaItemCallback {
        // Opens detail whatever the select mode or inDetail state.
        override fun onImageClick(view: ImageView, pos: Int) {
            currentPosition = pos
            openDetail(view, pos)
        }

        // In select mode a tap toggles the item; otherwise it opens the item through the
        // onItemOpen hook.
        override fun onItemClick(view: View, pos: Int) {
            if (!inDetail) {
                if (isSelectMode()) {
                    toggleItemSelection(this@BaseMediaFragment, pos)
                } else {
                    currentPosition = pos
                    onItemOpen(view, pos)
                }
            }
        }

        // When select mode is off, a long press posts SelectModeEvent(true), toggles the pressed
        // item, enables the back callback and switches the adapter into select mode. Nothing
        // happens once the limit is reached.
        override fun onItemLongClick(view: View, pos: Int) {
            if (!isSelectLimitReached()) {
                if (!isSelectMode()) {
                    postSelectModeEvent(true)
                    toggleItemSelection(this@BaseMediaFragment, pos)
                    backPressedCallback.isEnabled = true
                    adapter.enterSelectMode()
                }
                // Start a drag selection at the long-pressed item
                selectTouchListener.setIsActive(true, pos)
            }
        }

        override fun getColumnCount(): Int {
            return layoutManager.spanCount
        }

        override fun isLargeLayout(): Boolean {
            return largeLayout
        }

        override fun showExtraSelection(): Boolean {
            return isExtraSelectionEnabled()
        }

        override fun isItemEnabled(pos: Int) = true

        override fun getPlaceholder(): Drawable? {
            return placeholder
        }

        // Non-MediaItem positions always report false.
        override fun isItemSelected(pos: Int): Boolean {
            val item: Any? = adapter.getItem(pos)
            return if (item != null && item is MediaItem) {
                selectedItems.contains(item)
            } else false
        }

        // Returns -1 for an item that is not selected.
        override fun getSelectedIndex(item: MediaItem): Int {
            return selectedItems.indexOf(item)
        }

        override fun inSelectMode(): Boolean {
            return isSelectMode()
        }

        override fun onItemsUpdated() {}

        override fun getRequestBuilder(): RequestBuilder<Drawable> {
            return requestBuilder
        }

        // -1 means no limit.
        override fun getMaxCount(): Int {
            return getMaxSelectCount()
        }
    }

    /**
     * Points the exit and re-enter transition at the cell of currentPosition instead of the view
     * that started it.
     */
    private val sharedElementCallback = object : SharedElementCallback() {
        // Forces the snapshot fully opaque before the default snapshot is taken.
        override fun onCaptureSharedElementSnapshot(snapshot: View?, shared: Matrix?, offset: RectF?): Parcelable {
            snapshot?.alpha = 1.0f
            return super.onCaptureSharedElementSnapshot(snapshot, shared, offset)
        }

        // Finds the cell by its tag, the item id, and swaps both lists for its image view alone.
        // If the cell is not attached or has no transition name, the mappings are left as they
        // were.
        override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
            val item: Any? = adapter.getItem(currentPosition)
            if (item != null && item is MediaItem) {
                val view = mediaRecyclerView.findViewWithTag<View>(item.id)
                if (view != null) {
                    val viewImage: View = view.findViewById(R.id.iv_image)
                    if (viewImage.transitionName != null) {
                        names.clear()
                        names.add(viewImage.transitionName)
                        sharedElements.clear()
                        sharedElements[viewImage.transitionName] = viewImage
                    }
                }
            }
        }
    }

    /**
     * Created disabled. It is enabled on entering select mode by long press or on restoring select
     * mode. On back in select mode it posts SelectModeEvent(false) on the next main-loop turn and
     * disables itself, so the following back press goes to the default handler.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (isSelectMode()) {
                mainHandler.post { postSelectModeEvent(false) }
                isEnabled = false
            }
        }
    }

    /**
     * Returning false keeps the back callback off the activity's dispatcher.
     */
    protected open fun shouldRegisterCallback() = true

    /**
     * Hook for a tap outside select mode; empty by default.
     */
    protected open fun onItemOpen(view: View, position: Int) {}

    /**
     * Returns true when a limit exists and the selection has reached it, and as a side effect
     * shows a toast. With limit 3 and 3 items selected it returns true, and the toast shows only
     * if none was shown through ToastLimiter in the last 500 ms. A limit of -1 never counts as
     * full.
     */
    fun isSelectLimitReached(): Boolean {
        val limitCount = getMaxSelectCount()
        val full = limitCount != -1 && selectedItems.size >= limitCount
        if (full) {
            val context = this.context
            if (context != null) {
                val currentTs = System.currentTimeMillis()
                if (currentTs - ToastLimiter.lastShowTime > 500) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.toast_limit_decos, limitCount),
                        Toast.LENGTH_SHORT
                    ).show()
                    ToastLimiter.lastShowTime = currentTs
                }
            }
        }
        return full
    }

    /**
     * Zooming out adds a column and zooming in removes one, so a span count of 4 becomes 5 or 3;
     * setColumnCount drops counts that GridMetrics rejects.
     */
    open fun createScaleListener(): ScaleRecyclerView.OnScaleListener = object : ScaleRecyclerView.OnScaleListener {
        override fun onZoomOut() {
            setColumnCount(layoutManager.spanCount + 1)
        }

        override fun onZoomIn() {
            setColumnCount(layoutManager.spanCount - 1)
        }
    }

    protected open fun isSelectMode(): Boolean {
        return false
    }

    /**
     * Creates the GallerySettings singleton if it is missing, then returns 4 columns.
     */
    open fun getDefaultColumnCount(): Int {
        if (GallerySettings.instance == null) {
            GallerySettings.instance = GallerySettings()
        }
        return 4
    }

    /**
     * In portrait, 6 columns gives a large layout and 5 does not; in landscape the limit is
     * GridMetrics' mapping of 5.
     */
    fun updateLayoutMode(count: Int) {
        largeLayout = if (mediaRecyclerView.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            count > GridMetrics.resolveMappedValue(5)
        } else {
            count > 5
        }
    }

    protected open fun onViewInflated(view: View) {}

    protected abstract fun unregisterEvents()

    protected abstract fun setupViews()

    fun setNoPhotosVisible(visible: Boolean) {
        if (visible) {
            noPhotosLayout.visibility = View.VISIBLE
        } else {
            noPhotosLayout.visibility = View.GONE
        }
    }

    /**
     * Other screens and the subclass learn of select-mode changes only through this event.
     */
    protected open fun postSelectModeEvent(select: Boolean) {
        EventBus.getDefault().post(SelectModeEvent(select))
    }

    /**
     * Only toggleItemSelection consults this; drag-select does not.
     */
    open fun canSelect(item: MediaItem) = true

    /**
     * -1 means unlimited; 1 also changes how openDetail shares the selection.
     */
    open fun getMaxSelectCount() = -1

    /**
     * Publishes the list and position to DetailLiveData before starting SelectDetailActivity with
     * request code 1 and a scene transition from the tapped image. The extras start from the
     * fragment's arguments when present and add the item, this class's simple name and the limit.
     */
    open fun openDetail(view: ImageView, pos: Int) {
        val fragmentName = this::class.simpleName
        val context = activity ?: return
        val item = adapter.getItem(pos)
        if (item is MediaItem) {
            // Outside single-pick, the detail screen receives this same list object rather than a
            // copy.
            if (isSelectMode() && getMaxSelectCount() != 1) {
                DetailLiveData.selectedItems.value = selectedItems
            }
            val intent = Intent(context, SelectDetailActivity::class.java)
            publishSelection()
            postPosition(pos)
            val args = arguments ?: Bundle()
            args.putParcelable("args-items", item as Parcelable)
            args.putString("args-from-fragment", fragmentName)
            args.putInt("args-max-select-count", getMaxSelectCount())
            intent.putExtras(args)
            startActivityForResult(
                intent,
                1,
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context,
                    androidx.core.util.Pair<View, String>(view, item.id.toString())
                ).toBundle()
            )
        }
    }

    /**
     * Result handling is left entirely to ResultHelper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ResultHelper.handle(this, true)
    }

    /**
     * Select mode uses its own LiveData channel, so browsing and selecting do not overwrite each
     * other. Setting inDetail then blocks item taps until detail reports back.
     */
    open fun publishSelection() {
        val state = adapter.getData()
        if (isSelectMode()) {
            DetailLiveData.selectItems.value = state
        } else {
            DetailLiveData.items.value = state
        }
        inDetail = true
    }

    /**
     * Reacts only to events naming this class. It postpones the activity's enter transition, and
     * if the returned item is off screen it scrolls there and waits for a layout pass in which its
     * holder exists before resuming. A visible item resumes at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityReenterEvent(event: ActivityReenterEvent<MediaItem>) {
        if (event.fragmentName == this::class.simpleName) {
            val resultItem = event.item
            val resultPosition = adapter.getPosition(resultItem)
            // Stale items that are no longer in the adapter give a negative position and are
            // ignored.
            if (resultPosition >= 0 && resultPosition < adapter.getData().size) {
                currentPosition = resultPosition
                val start = layoutManager.findFirstVisibleItemPosition()
                val end = layoutManager.findLastVisibleItemPosition()
                // Set again here so the return transition maps onto the item the user ended on in
                // detail.
                activity?.let { ActivityCompat.setExitSharedElementCallback(it, sharedElementCallback) }
                activity?.postponeEnterTransition()
                if (resultPosition < start || resultPosition > end) {
                    mediaRecyclerView.scrollToPosition(resultPosition)
                    mediaRecyclerView.requestLayout()
                    mediaRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if (activity == null) {
                                return
                            }
                            val resultHolder =
                                mediaRecyclerView.findViewHolderForAdapterPosition(resultPosition)
                            if (null == resultHolder?.itemView) {
                                return
                            }
                            // The listener removes itself once the item is laid out, so it runs
                            // until then, once per re-enter event.
                            mediaRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                            activity?.startPostponedEnterTransition()
                        }
                    })
                } else {
                    activity?.startPostponedEnterTransition()
                }
            }
        }
    }

    /**
     * Reloading is left to the subclass.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        reloadMedia()
    }

    /**
     * Only the first, unhandled finish event for this class resets inDetail and resumes Glide
     * loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDetailActivityFinishEvent(event: DetailActivityFinishEvent) {
        if (event.fragmentName == this::class.simpleName && !event.handled) {
            inDetail = false
            Glide.with(this).resumeRequests()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSharedElementCallback(event: RefreshSharedElementEvent) {
        activity?.let { ActivityCompat.setExitSharedElementCallback(it, sharedElementCallback) }
    }

    /**
     * Applies to every instance regardless of fragment name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditorGo2Home(event: EditorGo2HomeEvent) {
        inDetail = false
        Glide.with(this).resumeRequests()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(event: ActivityResultEvent) {
        throw NullPointerException()
    }

    /**
     * These accessors need onViewCreated to have run.
     */
    fun getMediaRecyclerView(): ScaleRecyclerView {
        return mediaRecyclerView
    }

    fun getAdapter(): MediaAdapter {
        return adapter
    }

    fun getLayoutManager(): MediaLayoutManager {
        return layoutManager
    }

    /**
     * A resumed fragment changes its list before posting, so only a background fragment in select
     * mode mirrors the change here. Adds are not checked for duplicates, and removes are skipped
     * when the item is missing. The row rebinds only if the item is in the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onSelectedChangedEvent(event: SelectedChangedEvent) {
        if (!isResumed && isSelectMode()) {
            if (event.action == 0) {
                selectedItems.add(event.mediaItem)
            } else {
                val index = selectedItems.indexOf(event.mediaItem)
                if (index in 0 until selectedItems.size) {
                    selectedItems.removeAt(index)
                }
            }
            val position = adapter.getPosition(event.mediaItem)
            if (position in 0 until adapter.itemCount) {
                adapter.notifyItemChanged(position)
                notifySelectionChanged()
            }
        }
    }

    /**
     * The all-selected flag compares against the full adapter data, non-MediaItem entries
     * included: 10 entries with 10 selected gives true. The view model gets a fresh copy, so
     * observers never hold this mutable list.
     */
    open fun notifySelectionChanged() {
        EventBus.getDefault().post(SelectCountChangedEvent(selectedItems.size, selectedItems.size == adapter.getData().size))
        viewModel.selectedItems.setValue(ArrayList<MediaItem>().apply {
            addAll(selectedItems)
        })
    }

    protected open fun isExtraSelectionEnabled(): Boolean {
        return false
    }

    /**
     * Items that are not selected are ignored. Every visible row is rebound because the selection
     * order, and so the shown indexes, can shift.
     */
    fun removeMediaItem(item: MediaItem) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item)
            // The count is posted and the shared selection gets the items still selected.
            notifySelectionChanged()
            val start = layoutManager.findFirstVisibleItemPosition()
            val end = layoutManager.findLastVisibleItemPosition()
            adapter.notifyItemRangeChanged(start, end - start + 1)
        }
    }

    protected abstract fun reloadMedia()

    protected abstract fun createAdapter(): MediaAdapter

    /**
     * Spacing and placeholder come from resources here, before onCreate sizes the grid.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.takeIf { shouldRegisterCallback() }?.onBackPressedDispatcher?.addCallback(
            this,
            backPressedCallback
        )
        placeholder = ContextCompat.getDrawable(context, R.drawable.ic_photo_default)
        // Column widths leave room for the gaps between the cells.
        GridMetrics.itemSpacing = context.resources.getDimensionPixelSize(R.dimen.item_media_spacing)
        // Called only for its side effect of creating GallerySettings; the count is discarded.
        getDefaultColumnCount()
    }

    /**
     * Sizes the grid before any view exists: default count, landscape mapping, restored counts,
     * then widths. It then restores flags and selection and starts the first reload.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        landscape = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 1 else 0
        columnCount = getDefaultColumnCount()
        if (landscape == 1) {
            columnCount = GridMetrics.resolveMappedValue(columnCount)
        }
        savedInstanceState?.apply {
            val tag = this@BaseMediaFragment::class.java.simpleName
            // getInt returns 0 for a missing key, so 0 means nothing was saved.
            val portrait = getInt("key-column-portrait" + tag)
            // A portrait count is carried into landscape through the same mapping the default
            // uses.
            if (portrait != 0 && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columnCount = GridMetrics.resolveMappedValue(portrait)
            }
            // A landscape count saved earlier is mapped back by scanning x = 2..8 for a
            // sizeOverrides entry close to it: equal, up to 2 below, or up to 1 above. Later x
            // wins, so if sizeOverrides[3] = 6 and sizeOverrides[4] = 8 with landscapeCount = 7, both
            // match and columnCount ends as 4. With no match, columnCount stays at landscapeCount itself.
            var landscapeCount = getInt("key-column-land" + tag)
            if (landscapeCount != 0 && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                columnCount = landscapeCount
                for (x in 2 until 9) {
                    val y = GridMetrics.sizeOverrides[x]?.toInt() ?: continue
                    if (y == landscapeCount || y < landscapeCount && Math.abs(landscapeCount - y) <= 2 || y > landscapeCount && Math.abs(
                            landscapeCount - y
                        ) <= 1
                    ) {
                        columnCount = x
                    }
                }
            }
        }
        // columnWidth is derived from the final columnCount and itemWidth from columnWidth, so both
        // must come after the restore above. setColumnCount repeats the same order.
        columnWidth = GridMetrics.computeColumnWidth(columnCount, landscape)
        itemWidth = GridMetrics.computeTileSize(columnWidth, landscape)
        // Restoring select mode must re-arm the back callback, because only a long press enables
        // it otherwise.
        savedInstanceState?.apply {
            val tag = this@BaseMediaFragment::class.java.simpleName
            if (getBoolean("key-select-mode" + tag, false)) {
                backPressedCallback.isEnabled = true
            }
            inDetail = getBoolean("key-in-detail" + tag)
            // Subclasses restore their own selection from the same bundle.
            onRestoreSelection(this)
        }
        sourceType = getSourceType()
        arguments?.apply {
            fullScreen = getBoolean("key-full-screen", false)
        }
        // Runs before onViewCreated, so the adapter does not exist yet at this point.
        reloadMedia()
    }

    protected open fun onRestoreSelection(savedInstanceState: Bundle) {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Full-screen hosts draw under the system bars.
        view.fitsSystemWindows = !fullScreen
        // EventBusHelper registration here is paired with unregistration in onDestroyView.
        EventBusHelper.register(this)

        requestBuilder = Glide.with(this).asDrawable().centerCrop()
        mediaRecyclerView = view.findViewById(R.id.media_item_recycler_view)
        (mediaRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        layoutManager = MediaLayoutManager(view.context, columnCount)
        mediaRecyclerView.layoutManager = layoutManager
        adapter = createAdapter()
        mediaRecyclerView.adapter = adapter
        // Needs both the adapter and layout manager, so it comes after both are assigned.
        layoutManager.spanSizeLookup = MediaSpanSizeLookup(adapter, layoutManager)
        // The adapter, the item decoration and the preloader are all sized from the same
        // columnWidth.
        adapter.itemSize = columnWidth
        gridItemDecoration = GridItemDecoration(
            view.context.resources.getDimensionPixelSize(R.dimen.item_media_spacing)
        )
        gridItemDecoration.itemSize = columnWidth
        mediaRecyclerView.addItemDecoration(gridItemDecoration)
        preloader = PreloadScrollListener(
            Glide.with(this),
            adapter,
            FixedPreloadSizeProvider(columnWidth, columnWidth)
        )
        mediaRecyclerView.addOnScrollListener(preloader)
        // Keeps up to 20 off-screen cells bound, so short scrolls back reuse them without
        // rebinding.
        mediaRecyclerView.setItemViewCacheSize(20)
        mediaRecyclerView.setOnScaleListener(createScaleListener())
        updateLayoutMode(columnCount)
        // Created after the adapter because the receiver reads it for every touch.
        selectTouchListener = DragSelectTouchListener.create(requireContext(), selectListener)
        mediaRecyclerView.addOnItemTouchListener(selectTouchListener)
        noPhotosLayout = view.findViewById(R.id.cgallery_no_photos_layout)
        onViewInflated(view)
        setupViews()
        // Attached on each view creation so returns from detail map onto this grid.
        activity?.let { ActivityCompat.setExitSharedElementCallback(it, sharedElementCallback) }
        if (getSourceType() == 1) {
            // The shared manager is created under NativeAdManager.lock so concurrent callers get
            // one instance.
            val adManager = synchronized(NativeAdManager.lock) {
                if (NativeAdManager.instance == null) {
                    NativeAdManager.instance = NativeAdManager()
                }
                NativeAdManager.instance!!
            }
            val context = view.context
            // Preload a native ad unless one is already loading or loaded
            if (!adManager.loading) {
                if (!adManager.loaded) {
                    val application = ApplicationUtils.getApplication(context)
                    if (application != null) {
                        val adsHelper = AdsHelper.getInstance(application)
                        val adListener = NativeAdListener(adManager)
                        if (!adsHelper.nativeAdSources.isEmpty()) {
                            // Marked as loading before the request starts, so a second grid
                            // created meanwhile skips it.
                            adManager.loading = true
                            adsHelper.loadNativeAd(
                                context,
                                adsHelper.nativeAdSources.listIterator(),
                                305,
                                Math.min(5, 1), "", 0, adListener
                            )
                        }
                    }
                }
            }
            // Tied to the view lifecycle so the observer is dropped with the view.
            adManager.nativeAd.observe(viewLifecycleOwner, AdStateObserver(this))
        }
        if (isSelectMode()) {
            // Only select-mode fragments follow the shared selection from the view model.
            val selected = viewModel.selectedItems
            selected.observe(viewLifecycleOwner, SelectedItemsObserver(this, selected))
        }
    }

    /**
     * Rejects counts GridMetrics finds invalid for the creation-time orientation, and a repeat of
     * the current count. Going from 4 to 5 columns recomputes both widths, pushes the new width to
     * the decoration, adapter and preloader, updates the span count and large-layout flag, then
     * rebinds every row and redraws decorations. The log line runs before the check.
     */
    fun setColumnCount(count: Int) {
        Log.e(
            "NativeAdUtil",
            "setColumn  " + GridMetrics.isSpanCountValid(count, landscape) + "  " + count
        )
        if (!GridMetrics.isSpanCountValid(count, landscape) || columnCount == count) {
            return
        }
        columnCount = count
        columnWidth = GridMetrics.computeColumnWidth(columnCount, landscape)
        itemWidth = GridMetrics.computeTileSize(columnWidth, landscape)
        gridItemDecoration.itemSize = columnWidth
        adapter.itemSize = columnWidth
        // The preloader is built with a fixed size, so it is replaced whenever columnWidth changes.
        // The old listener is removed first so only one stays attached.
        mediaRecyclerView.removeOnScrollListener(preloader)
        preloader = PreloadScrollListener(
            Glide.with(this),
            adapter,
            FixedPreloadSizeProvider(columnWidth, columnWidth)
        )
        mediaRecyclerView.addOnScrollListener(preloader)
        layoutManager.spanCount = count
        updateLayoutMode(count)
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        mediaRecyclerView.invalidateItemDecorations()
        // The reload runs one second later and is skipped if the view is gone by then.
        if (sourceType == 1) {
            view?.postDelayed({ onMemoryUpdatedEvent(MemoryUpdatedEvent()) }, 1000)
        }
    }

    /**
     * Lets another grid reattach its own shared-element callback to the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(RefreshSharedElementEvent())
    }

    /**
     * Republishes the count and a selection copy, so shared state matches whichever fragment came
     * to the front.
     */
    override fun onResume() {
        super.onResume()
        if (isSelectMode()) {
            notifySelectionChanged()
        }
    }

    /**
     * unregisterEvents lets subclasses drop their own registrations at the same point.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
        unregisterEvents()
    }

    /**
     * Keys carry the class's simple name, so several subclasses in one activity keep separate
     * values. The span count goes under the key for the creation-time orientation, and onCreate
     * converts it when restored in the other orientation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val tag = this@BaseMediaFragment::class.java.simpleName
        // The select-mode flag is what re-enables the back callback on restore.
        outState.putBoolean("key-select-mode" + tag, isSelectMode())
        if (isSelectMode()) {
            viewModel.selectedItems.setValue(ArrayList<MediaItem>().apply {
                addAll(selectedItems)
            })
        }
        if (landscape == 1) {
            outState.putInt("key-column-land" + tag, layoutManager.spanCount)
        } else {
            outState.putInt("key-column-portrait" + tag, layoutManager.spanCount)
        }
        outState.putBoolean("key-in-detail" + tag, inDetail)
    }

    /**
     * Same mode split as publishSelection, so the detail screen reads the position from the
     * channel that matches its list.
     */
    open fun postPosition(position: Int) {
        if (isSelectMode()) {
            DetailLiveData.selectPosition.value = position
        } else {
            DetailLiveData.position.value = position
        }
    }

    /**
     * 1 turns on native-ad preloading and the delayed reload after column changes.
     */
    protected open fun getSourceType(): Int = -1

    abstract fun getLayoutResId(): Int

    companion object {
        /**
         * Does nothing for non-MediaItem positions or items that canSelect rejects. Removing
         * always succeeds, but adding waits on the limit check, which may show a toast. The row
         * rebinds and the count is posted even when an add was refused.
         */
        fun toggleItemSelection(fragment: BaseMediaFragment, position: Int) {
            val item: Any? = fragment.adapter.getItem(position)
            if (item is MediaItem) {
                if (fragment.canSelect(item)) {
                    if (fragment.selectedItems.contains(item)) {
                        fragment.selectedItems.remove(item)
                        EventBus.getDefault().post(SelectedChangedEvent(1, item))
                    } else {
                        if (!fragment.isSelectLimitReached()) {
                            fragment.selectedItems.add(item)
                            EventBus.getDefault().post(SelectedChangedEvent(0, item))
                        }
                    }
                    fragment.adapter.notifyItemChanged(position)
                    fragment.notifySelectionChanged()
                }
            }
        }

    }
}
