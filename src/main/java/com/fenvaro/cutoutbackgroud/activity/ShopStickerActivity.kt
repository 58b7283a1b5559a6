/*
 * Hosts the sticker shop, with a list fragment in one frame and a download fragment in another,
 * and switches between them by view visibility. onCreate adds the list fragment only on a fresh
 * start, and when a group name was passed it observes that group through StickerViewModel. Picking
 * a group replaces the download fragment and shows its frame. The back icon, system back and the
 * fragment's close callback all hide that frame and show the list again; only a back press while
 * the list is showing finishes the activity. onResume binds the gift entries from ConfigStore to
 * the gift view.
 */
package com.fenvaro.cutoutbackgroud.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import belbenor.cutout.photoeditor.R
import app.editor.StickerObserver
import app.sticker.db.StickerViewModel
import app.background.StickerDownloadFragment
import app.background.StickerShopFragment
import config.ConfigEntry
import config.ConfigStore
import config.LoadCallback
import java.util.ArrayList
import model.StickerGroupItem
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import app.settings.AppSettings

class ShopStickerActivity : AppCompatActivity(), LoadCallback, View.OnClickListener, StickerShopFragment.StickerSelectListener, StickerDownloadFragment.OnCloseListener {

    var ivStickerShopBack: AppCompatImageView? = null
    lateinit var flStickerShopFragment: FrameLayout
    lateinit var flStickerDownload: FrameLayout
    /**
     * A committed transaction cannot be reused, so a new one is begun each time a fragment
     * changes.
     */
    lateinit var fragmentTransaction: FragmentTransaction
    /**
     * Holds -1 when the extra is missing, and is passed to the list fragment unchanged.
     */
    var stickerPosition = 0
    var groupName: String? = null
    @JvmField
    var mPendingSelect = true
    var giftSwitchView: GiftSwitchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_sticker)
        if (intent != null) {
            stickerPosition = intent.getIntExtra("key_shop_sticker_position", -1)
            groupName = intent.getStringExtra("key_group_name")
        }
        ivStickerShopBack = findViewById(R.id.iv_sticker_shop_back)
        val tvTitle = findViewById<AppCompatTextView>(R.id.tv_sticker_shop_title)
        giftSwitchView = findViewById(R.id.cutout_sticker_setting_gif)
        val rootView = findViewById<LinearLayoutCompat>(R.id.ll_sticker_shop_cutout_main)
        flStickerShopFragment = findViewById(R.id.cutout_sticker_shop_fragment)
        flStickerDownload = findViewById(R.id.cutout_sticker_download)
        ivStickerShopBack!!.setOnClickListener(this)
        val statusColor = ContextCompat.getColor(this, R.color.bg_view_background_color)
        AppSettings.setSystemBarColors(this, statusColor, statusColor)
        fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = StickerShopFragment()
        val arguments = Bundle()
        arguments.putInt("key_shop_request_code", 0)
        arguments.putInt("key_shop_sticker_position", stickerPosition)
        fragment.arguments = arguments
        // The listener is set directly on the new fragment instance, so only that instance gets
        // it.
        fragment.stickerSelectListener = this@ShopStickerActivity
        // A recreated activity keeps its restored list, which takes this activity as its listener when it attaches.
        if (savedInstanceState == null) fragmentTransaction.add(R.id.cutout_sticker_shop_fragment, fragment)
        fragmentTransaction.commit()
        if (groupName != null) {
            val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            // AndroidViewModelFactory.create builds a new instance that is not kept in this
            // activity's ViewModelStore, so it is not retained when the activity is recreated.
            factory.create(StickerViewModel::class.java)
                .getStickerGroupByFileName(groupName!!)
                .observe(this, StickerObserver(0, this))
        }
    }


    override fun onResume() {
        super.onResume()
        val giftEntries = ConfigStore.giftList
        // The gift view is bound only when both the view and the loaded entry list exist.
        if (null != giftSwitchView && null != giftEntries) {
            giftSwitchView!!.setGift(giftEntries)
            ConfigStore.bindGiftView(this, giftSwitchView)
        }
    }



    override fun onGiftsLoaded(giftEntries: ArrayList<ConfigEntry>) {
        ConfigStore.updateAppList(giftEntries)
        ConfigStore.applyAppList(this)
        invalidateOptionsMenu()
    }


    /**
     * item must not be null; its fileName becomes the group name argument of the download
     * fragment.
     */
    override fun onStickerSelected(item: StickerGroupItem?) {
        flStickerDownload.setVisibility(View.VISIBLE)
        flStickerShopFragment.setVisibility(View.GONE)
        fragmentTransaction = supportFragmentManager.beginTransaction()
        val selectedGroupName = item!!.fileName
        val fragment = StickerDownloadFragment()
        val arguments = Bundle()
        arguments.putString("key_group_name", selectedGroupName)
        fragment.arguments = arguments
        fragment.closeListener = this@ShopStickerActivity
        // replace removes any earlier download fragment in that container, so at most one is
        // attached.
        fragmentTransaction.replace(R.id.cutout_sticker_download, fragment)
        fragmentTransaction.commit()
    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.iv_sticker_shop_back -> {
                // Back first returns from the download view to the list, and only finishes from
                // the list.
                if (flStickerDownload.visibility == View.VISIBLE) {
                    flStickerDownload.visibility = View.GONE
                    flStickerShopFragment.visibility = View.VISIBLE
                } else {
                    finish()
                }
            }
        }
    }

    override fun onBackPressed() {
        if (flStickerDownload.visibility == View.VISIBLE) {
            flStickerDownload.visibility = View.GONE
            flStickerShopFragment.visibility = View.VISIBLE
        } else {
            finish()
        }
    }

    /**
     * The download fragment stays attached and is only hidden; the next selection replaces it.
     */
    override fun onClose() {
        flStickerDownload.visibility = View.GONE
        flStickerShopFragment.visibility = View.VISIBLE
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
