/*
 * Detail screen that shows a VideoDetailFragment for the media URI in the intent and loads that
 * media through DetailViewModel. The activity registers on the event bus in onCreate and
 * unregisters in onDestroy. A MemoryUpdatedEvent takes the URI of the currently shown item and
 * loads again. Each value the view model publishes as its result becomes the activity result.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.camera

import app.ads.overlay.EventBusHelper.register
import app.ads.overlay.EventBusHelper.unregister
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import belbenor.cutout.photoeditor.R
import app.detail.DetailActivity
import app.detail.DetailFragment
import app.cameradetail.VideoDetailFragment
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.viewmodel.DetailViewModel
import event.MemoryUpdatedEvent

class CameraSimpleDetailActivity : DetailActivity() {

    private var mediaUri: Uri? = null
    private var albumPath: String? = null
    private var pendingLoad = false

    /** Set once the first list arrived (app.background.DispatchingObserver). */
    @JvmField
    var initialized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showFragment runs here only on first creation; onFirstDataLoaded calls it again later.
        if (savedInstanceState == null) showFragment()
        register(this)
        mediaUri = intent.data
        // Loading starts only when the intent has extras, even though the URI itself comes from
        // intent data.
        intent.extras?.let {
            albumPath = it.getString("key-album-path")
            loadMedia()
        }
        // Observed with this activity as lifecycle owner, so each new result is passed to
        // setResult while the activity is active.
        viewModel.resultLiveData.observe(this) { setResult(it) }
    }

    override fun createFragment(bundle: Bundle?): DetailFragment {
        return VideoDetailFragment()
    }

    override fun applyTheme(isDark: Boolean) {
        setTheme(if (isDark) R.style.CGallery_Camera_Simple_Detail_Dark else R.style.CGallery_Camera_Simple_Detail_Light)
    }

    /**
     * Lazy delegate: the view model is created on first access, which happens in onCreate.
     */
    private val viewModel by viewModels<DetailViewModel>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        currentFragment().let {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun loadMedia() {
        val uri = mediaUri
        // Without a URI, nothing is loaded.
        if (uri != null) {
            val path = albumPath
            // A request that arrives while a load is running is dropped, not queued.
            if (!viewModel.loadingState.isLoading()) {
                viewModel.viewModelScope.launch {
                    viewModel.loadMedia(uri, path)
                }
            }
        }
    }

    /** The first list arrived: the page is shown. */
    fun onFirstDataLoaded() {
        showFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        // When the fragment has no current item, the previous URI is kept and loaded again.
        currentFragment().currentMediaItem()?.let {
            mediaUri = it.uri
        }
        loadMedia()
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }
}
