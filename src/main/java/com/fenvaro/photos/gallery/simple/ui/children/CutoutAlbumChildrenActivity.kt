/*
 * Hosts an AlbumChildrenFragment in a themed screen. onCreate makes sure ThemeManager.instance
 * exists and points at this activity, picks a night or light theme before inflating the layout,
 * and then recovers or creates the fragment from the intent extras. A shared-element return result
 * is forwarded as an ActivityReenterEvent on EventBus, and activity results are passed on to the
 * fragment.
 */
package com.fenvaro.photos.gallery.simple.ui.children

import a7.setupStatusBarAndNavigationBar
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import belbenor.cutout.photoeditor.R
import app.gallery.model.MediaItem
import g7.AlbumChildrenFragment
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import prefs.AppPreferences
import app.theme.ThemeManager
import base.BaseActivity
import event.ActivityReenterEvent

class CutoutAlbumChildrenActivity : BaseActivity() {

    private lateinit var mChildrenFragment: AlbumChildrenFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //进出场动画加载
        overridePendingTransition(0, 0)
        val themeManager = ThemeManager.instance
        if (themeManager == null) {
            val manager = ThemeManager()
            // -1 is the value used when no theme preference is stored.
            manager.themeMode = AppPreferences.getInstance(this).preferences.getInt("key_theme", -1)
            // A WeakReference does not keep this activity from being garbage collected after it is
            // destroyed.
            manager.contextRef = WeakReference(this)
            ThemeManager.instance = manager
        } else {
            themeManager.contextRef = WeakReference(this)
        }
        val isNightTheme = ThemeManager.instance!!.isDarkMode
        // setTheme must run before setContentView so the layout is inflated with the chosen theme.
        setTheme(if (isNightTheme) R.style.CGallery_Cutout_Children_Night else R.style.CGallery_Cutout_Children_Light)
        setContentView(R.layout.activity_album_children)
        setupStatusBarAndNavigationBar(this, isNightTheme, 0, false)
        val extras = intent.extras
        // The fragment is created only when extras exist, and it receives the whole bundle as
        // arguments. After a recreation the fragment manager has restored it with its state.
        extras?.let {
            val restored = supportFragmentManager.findFragmentById(R.id.fragment_container)
            if (restored is AlbumChildrenFragment) {
                mChildrenFragment = restored
                // Returning here keeps the restored fragment and skips adding a second one into
                // the same container.
                return@let
            }
            mChildrenFragment = AlbumChildrenFragment().apply {
                arguments = it
            }
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragment_container, mChildrenFragment)
            }.commit()
        }
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Sets the class loader so the MediaItem parcelable can be read from the extras.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val result = data.getParcelableExtra<MediaItem>("key-result-shared")
            val from = data.getStringExtra("args-from-fragment")
            result?.let {
                // Posted only when a MediaItem came back. from may still be null.
                EventBus.getDefault().post(ActivityReenterEvent(it, from))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Requires that onCreate assigned mChildrenFragment, which happens only when the intent
        // carried extras.
        mChildrenFragment.onActivityResult(requestCode, resultCode, data)
    }

}
