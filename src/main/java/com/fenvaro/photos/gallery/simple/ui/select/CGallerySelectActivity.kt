package com.fenvaro.photos.gallery.simple.ui.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import base.BaseActivity
import belbenor.cutout.photoeditor.R
import event.ActivityReenterEvent
import gallery.select.SelectFragment
import gallery.select.SelectWithTimeFragment
import app.gallery.model.MediaItem
import org.greenrobot.eventbus.EventBus

/**
 * The gallery picker: SelectFragment, or SelectWithTimeFragment when key-select-video-times is
 * given, with the intent's extras as arguments. The fragment sets this screen's result.
 */
class CGallerySelectActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_select)
        if (savedInstanceState == null) {
            val args = intent.extras
            val fragment = if (args?.getLongArray("key-select-video-times") != null) SelectWithTimeFragment() else SelectFragment()
            fragment.arguments = args
            supportFragmentManager.beginTransaction().replace(R.id.gallery_select_container, fragment).commit()
        }
    }

    /** Back from the detail screen: the grid that opened it scrolls to the item last shown there. */
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            data.getParcelableExtra<MediaItem>("key-result-shared")?.let {
                EventBus.getDefault().post(ActivityReenterEvent(it, data.getStringExtra("args-from-fragment")))
            }
        }
        super.onActivityReenter(resultCode, data)
    }
}
