/*
 * Shows one media item on a detail screen with a toolbar and a bottom action bar; for videos it
 * adds a play button, time labels and a thumbnail strip that scrolls with playback. initViews
 * finds the views and attaches listeners, bindMedia fills them for each item, and the onPlayback
 * callbacks update the play button, isPaused and the strip position. Share, delete, info and the
 * more menu go through menuCallback. Under scoped storage, delete and rename finish in
 * onActivityResult, which reads newItemName and newItemPath stored before the request. isMuted is
 * read from preferences in onAttach, and initViews applies it to the player.
 */
package app.cameradetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.action.DeleteConfirmation
import app.action.MediaActions
import app.callback.DetailMenuCallback
import app.callback.ItemChangeCallback
import app.detail.DetailFragment
import config.ConfigStore
import app.gallery.model.MediaItem
import app.gallery.model.VideoItem
import app.menu.MoreMenuClickListener
import prefs.AppPreferences
import promo.PromoUtils
import app.util.DateFormatter
import app.util.StoragePaths
import app.viewmodel.DetailViewModel
import belbenor.cutout.photoeditor.R
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import com.fenvaro.photos.gallery.simple.widget.video.frame.Thumbnail
import com.fenvaro.photos.gallery.simple.widget.video.frame.VideoThumbnailView
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

class VideoDetailFragment : DetailFragment() {

    /**
     * activityViewModels scopes the view model to the host activity, so every fragment of that
     * activity shares this instance.
     */
    val viewModel by activityViewModels<DetailViewModel>()

    lateinit var bottomControlBar: DetailBottomControlBar
    lateinit var toolbar: Toolbar
    lateinit var title: TextView
    lateinit var subtitle: TextView

    lateinit var playButton: AppCompatImageView
    lateinit var videoProgressLayout: ViewGroup
    lateinit var videoTotalTimeView: TextView
    lateinit var videoCurrentTimeView: TextView
    lateinit var videoThumbView: VideoThumbnailView
    lateinit var videoTimeLayout : View
    lateinit var muteButton : AppCompatImageView
    lateinit var prefs : AppPreferences
    /**
     * This false value is replaced in onAttach by the stored preference, which defaults to true.
     */
    var isMuted = false

    /**
     * Holds milliseconds, taken from the bound VideoItem; updateTotalTime reads it again.
     */
    var videoDurationMs = 0L
    /**
     * Pixel length of the real thumbnails (count × item width); onPlaybackProgress maps the
     * playback fraction onto it.
     */
    var thumbTotalWidth = 0

    /**
     * RenameItemAction sets both values before a scoped-storage rename; reading them in
     * onActivityResult before they are set throws UninitializedPropertyAccessException.
     */
    lateinit var newItemName: String
    lateinit var newItemPath: String

    var isLoaded: Boolean = false
    var isPaused : Boolean = false
    var isVisibleToUser : Boolean = false
    var isSeekable : Boolean= false
    /**
     * Copies the new name and path onto currentItem only when the ids match, so a callback for
     * another item leaves the shown one untouched.
     */
    val renameListener = object : ItemChangeCallback() {
        override fun onItemChanged(item: MediaItem) {
            currentItem?.let { currentItem ->
                if (currentItem.id == item.id) {
                    currentItem.displayName = item.displayName
                    currentItem.path = item.path
                }
            }
        }
    }

    override fun setControlsHidden(hide: Boolean) {
        super.setControlsHidden(hide)
        // Set to true whether controls are being hidden or shown.
        isVisibleToUser = true
        // Play and progress views change only for video items; other items keep what bindMedia
        // set.
        if (currentItem is VideoItem) {
            playButton.isVisible = !hide
            videoProgressLayout.isVisible = !hide
        }
    }

    override fun getBottomControlBar(): ViewGroup {
        return bottomControlBar
    }

    override fun getToolbar(): ViewGroup {
        return toolbar
    }

    override fun bindMedia(data: MediaItem?) {
        // Each new item starts as paused and not yet visible to the user.
        isPaused = true
        isVisibleToUser = false
        data?.let { item ->
            title.post(ShowTitle(this,item))
            val isVideo = item is VideoItem
            // A fragment being removed keeps its video controls hidden even for a video.
            if (isVideo && !isRemoving) {
                playButton.visibility = View.VISIBLE
                videoProgressLayout.visibility = View.VISIBLE
            } else {
                playButton.visibility = View.GONE
                videoProgressLayout.visibility = View.GONE
            }
            if (isVideo) {
                videoDurationMs = (item as VideoItem).duration
                playButton.isSelected = false
                videoTotalTimeView.text = DateFormatter.formatDuration(videoDurationMs)
                videoCurrentTimeView.text = DateFormatter.formatDuration(0L)
                // One thumbnail per two seconds, at most 20
                val halfSeconds = videoDurationMs / 1000 / 2
                // Integer division drives the count: 7000 ms gives 7 / 2 = 3 thumbnails, 90 s
                // gives 45 and is capped at 20, and 1500 ms gives 0, raised to 1.
                val thumbnailCount = if (halfSeconds >= 20) 20 else if (halfSeconds > 0) halfSeconds.toInt() else 1

                // With 3 thumbnails of width 100 px, the strip is 300 px long.
                thumbTotalWidth = thumbnailCount * videoThumbView.mItemWidth
                item.uri?.let { uri->
                    val durationUs = videoDurationMs * 1000
                    // The strip is rebuilt only when the uri differs from the one already shown,
                    // so rebinding the same video keeps its thumbnails and count.
                    if (!TextUtils.equals(uri.toString(), videoThumbView.mVideoUri?.toString())) {
                        videoThumbView.mVideoUri = uri
                        videoThumbView.mThumbnailCount = thumbnailCount
                        videoThumbView.mThumbnails.clear()
                        for (i in 0 until thumbnailCount) {
                            videoThumbView.mThumbnails.add(
                                Thumbnail(uri, (durationUs * (i * 1.0f / thumbnailCount)).toLong())
                            )
                        }
                        // Empty placeholders pad both ends of the strip
                        videoThumbView.mThumbnails.add(0, Thumbnail(Uri.EMPTY, 0L))
                        // The list now holds count + 2 entries, with the end placeholder stamped
                        // at the full duration.
                        videoThumbView.mThumbnails.add(Thumbnail(Uri.EMPTY, durationUs))
                        // If the view has no adapter yet, nothing is refreshed here.
                        videoThumbView.adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun allowsSwipe(): Boolean {
        return false
    }

    private val menuCallback = object : DetailMenuCallback() {
        override fun onShareClick() {
            context?.let {
                currentItem?.let { item ->
                    MediaActions.share(this@VideoDetailFragment, item.getShareUri(it), item.mimeType)
                }
            }
        }

        override fun onDeleteClick() {
            context?.let {
                // The item is read only after the user confirms, so nothing happens if currentItem
                // is null by then.
                DeleteConfirmation.confirm(it) { _ ->
                    currentItem?.let { item ->
                        val items = arrayListOf(item)
                        if (StoragePaths.isScopedStorage()) {
                            // Under scoped storage, the view model drops the item only later, in
                            // onActivityResult on REQUEST_DELETE.
                            MediaActions.delete(this@VideoDetailFragment, items)
                        } else {
                            viewModel.deleteItems(items)
                        }
                    }
                }

            }
        }

        override fun onInfoClick() {
            currentItem?.let { item ->
                MediaActions.showInfo(this@VideoDetailFragment, item)
            }
        }

        override fun onMoreClick(v: View) {
            activity?.let {
                // The popup is built on the context returned by MediaActions.themedContext rather
                // than on the raw activity.
                val themedContext = MediaActions.themedContext(it)
                val popup = PopupMenu(themedContext, v)
                popup.menuInflater.inflate(R.menu.menu_camera_simple_detail_more, popup.menu)
                popup.setOnMenuItemClickListener(moreMenuListener)
                popup.show()
            }
        }



    }

    /**
     * menuCallback reads this only when the more menu is clicked, after construction, so the order
     * of the two declarations does not matter.
     */
    val moreMenuListener = MoreMenuClickListener(this)

    override fun updateTotalTime() {
        videoTotalTimeView.text = DateFormatter.formatDuration(videoDurationMs)
    }

    override fun initViews(v: View) {
        toolbar = v.findViewById(R.id.camera_simple_detail_toolbar)
        toolbar.setNavigationOnClickListener(NavigationClickListener(this))

        // The gift menu is set up only when promotion is enabled, the gift list is non-empty and
        // an activity is attached.
        if (PromoUtils.isPromotionEnabled(toolbar.context)) {
            val giftApps = ConfigStore.giftList
            if (giftApps != null && giftApps.isNotEmpty()) {
                activity?.let { activity ->
                    val giftItem = toolbar.menu.findItem(R.id.ml_menu_gift)
                    val giftView = giftItem.actionView as GiftSwitchView
                    // Registering the view as a lifecycle observer lets it follow this fragment's
                    // lifecycle.
                    lifecycle.addObserver(giftView)
                    giftView.setGift(giftApps)
                    ConfigStore.bindGiftView(activity, giftView)
                    // Visibility is decided separately by PromoUtils, so the item can stay hidden
                    // even with gifts bound.
                    giftItem.isVisible = PromoUtils.isGiftMenuVisible()
                }
            }
        }

        title = v.findViewById(R.id.tv_title)
        subtitle = v.findViewById(R.id.tv_subtitle)
        bottomControlBar = v.findViewById(R.id.camera_simple_detail_bottom_bar)
        bottomControlBar.setCallback(menuCallback)
        playButton = v.findViewById(R.id.camera_simple_detail_play_btn)
        playButton.setOnClickListener(PlayClickListener(0, this))
        videoProgressLayout = v.findViewById(R.id.video_progress_layout)
        videoTotalTimeView = v.findViewById(R.id.video_progress_total_time)
        videoCurrentTimeView = v.findViewById(R.id.video_progress_current_time)
        videoThumbView = v.findViewById(R.id.video_thumb_list)
        videoTimeLayout = v.findViewById(R.id.video_time_layout)
        videoThumbView.setItemWidthChangeListener(ItemWidthChangeListener(this))
        videoThumbView.setOnTouchListener(ThumbTouchListener(this))
        videoThumbView.addOnScrollListener(ThumbScrollListener(this))

        muteButton = v.findViewById(R.id.cgallery_detail_video_mute)
        // A selected button means sound is on, which is the opposite of isMuted.
        muteButton.isSelected = !isMuted
        val player = PlayerController.getInstance(muteButton.context)
        player.setMuted(isMuted)
        muteButton.setOnClickListener(MuteClickListener(this, player))

    }

    override fun onPlaybackStarted() {
        playButton.isSelected = true
        isPaused = false
        // Controls hide 2000 ms after playback starts; this is not scheduled if the fragment is
        // already being removed.
        if (!this.isRemoving) playButton.postDelayed( { setControlsHidden(true) }, 2000L)
    }

    override fun onPlaybackReset() {
        isPaused = true
        playButton.isSelected = false
        // Resetting puts the time label back to zero and scrolls the strip to its first position.
        videoCurrentTimeView.text = DateFormatter.formatDuration(0L)
        videoThumbView.scrollToPosition(0)
    }

    override fun onPlaybackPaused() {
        playButton.isSelected = false
        isPaused = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result other than RESULT_OK ends here, so a cancelled rename or delete changes
        // nothing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        currentItem?.let { item ->
            when (requestCode) {
                // Completes the rename started by RenameItemAction, using the name and path stored
                // on this fragment.
                MediaActions.REQUEST_RENAME -> viewModel.renameItem(
                    item, newItemName, newItemPath, renameListener
                )

                // Delete results update the view model only under scoped storage; otherwise
                // deleteItems already handled it.
                MediaActions.REQUEST_DELETE -> if (StoragePaths.isScopedStorage()) {
                    val items = arrayListOf(item)
                    viewModel.removeDeletedItems(items)
                }
            }
        }
    }

    override fun onPlaybackProgress(position: Long, duration: Long) {
        videoCurrentTimeView.text = DateFormatter.formatDuration(position)
        val layoutManager = videoThumbView.layoutManager as LinearLayoutManager
        // Example: with a 300 px strip at two thirds of the duration, the offset is 200 px.
        var scrollOffset = thumbTotalWidth * (position * 1.0f / duration)
        var scrollPosition = 0
        // Until playback passes half the strip's width, the strip stays at its start.
        if (scrollOffset <= videoThumbView.mHalfWidth) {
            scrollPosition = 0
        } else {
            scrollOffset -= videoThumbView.mHalfWidth
            // With mHalfWidth 150 and item width 100, 200 − 150 = 50 gives position 0 + 1 = 1, and
            // the remainder 50 % 100 = 50; the +1 steps past index 0, the leading placeholder.
            scrollPosition = (scrollOffset / videoThumbView.mItemWidth).toInt() + 1
            scrollOffset %= videoThumbView.mItemWidth
        }
        // The negative offset shifts that item left by the remainder, so the strip moves smoothly
        // between thumbnails.
        layoutManager.scrollToPositionWithOffset(
            scrollPosition,
            -(scrollOffset).toInt()
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_detail_camera_simple
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        prefs = AppPreferences(context)
        // The video starts muted when the key has never been stored.
        isMuted = prefs.preferences.getBoolean("key-video-play-mute", true)
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }



}
