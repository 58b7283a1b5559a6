/*
 * Shows the detail page for one shop item, which is a stencil when backgroundType is 0 and a
 * background otherwise, and lets the user download it or apply it to a photo. onCreate reads the
 * extras that open() writes, binds the views and observes the item by file name through
 * StickerViewModel. Its observers are expected to fill mStencil or mBackground, which this class
 * never assigns, and until then the action buttons do nothing. An item whose status or type is 1
 * is downloaded first, and any other item goes straight to requestAccessCode, which opens the
 * gallery with shopRequestCode. The picked photo comes back in onActivityResult, which passes it
 * to PhotoCutoutLauncher together with the item.
 */
package com.fenvaro.cutoutbackgroud.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import belbenor.cutout.photoeditor.R
import app.editor.DispatchingObserver
import app.editor.ResourceObserver
import app.editor.ShopDetailObserver
import app.editor.WorkProgressObserver
import com.bumptech.glide.Glide
import com.fenvaro.cutoutbackgroud.view.DownLoadProgressView
import com.fenvaro.cutoutbackgroud.view.DrawableCenterTextView
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import app.cutout.intent.PhotoCutoutLauncher
import app.sticker.db.StickerDatabase
import app.sticker.db.StickerViewModel
import app.gallery.GallerySelectHelper
import app.provider.CutoutProviderHolder
import app.provider.CutoutProvider
import model.BackgroundItem
import model.CutoutStencil
import app.settings.AppSettings

class ShopDetailActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * A null or empty name skips the lookup in onCreate, so no item arrives and the action buttons
     * stay inert.
     */
    var shopFileName: String? = ""
    @JvmField
    var mStencil: CutoutStencil? = null
    @JvmField
    var mBackground: BackgroundItem? = null
    /**
     * This value serves as the gallery request code and is also the code onActivityResult
     * requires, so both uses must stay the same value.
     */
    var shopRequestCode = -1
    @JvmField
    val mBaseUrl = config.ServerConfig.url("https://assets.example/photolib/")
    var shopIndex = 0
    var showApply = true
    var cutoutLauncher: PhotoCutoutLauncher? = null
    /**
     * A value of 0 selects the stencil path and any other value selects the background path, both
     * in onCreate and in onClick.
     */
    var backgroundType = 0
    /**
     * onCreate overwrites the "default" initial value with the extra, so a caller that passes null
     * gets null here, and onResume then leaves the colors as the layout defines them.
     */
    var styleType: String? = "default"

    /**
     * While true, the apply, download and use buttons return at once, as they do until the item
     * has loaded.
     */
    @JvmField
    var mDownloading = false

    /** The download progress of the item, in percent. */
    @JvmField
    var mProgress = 0

    /** The preview loads once, when the item first arrives. */
    @JvmField
    var mNeedLoadPreview = true

    lateinit var mShopDetailApply: DownLoadProgressView
    lateinit var ivShopDetailImage: AppCompatImageView
    lateinit var llShopBack: LinearLayoutCompat
    lateinit var ivShopBack: AppCompatImageView
    lateinit var mMainShopDetail: LinearLayoutCompat
    lateinit var tvShopDetailTitle: AppCompatTextView
    lateinit var mDownloadText: DrawableCenterTextView
    lateinit var ivDetailUse: AppCompatTextView
    lateinit var ivDetailClose: AppCompatImageView

    var viewModel: StickerViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_detail)
        val intent = intent
        shopRequestCode = intent.getIntExtra("shopDetailRequestCode", -1)
        shopFileName = intent.getStringExtra("shopDetailFileName")
        backgroundType = intent.getIntExtra("key_background_type", 0)
        styleType = intent.getStringExtra("key_shop_style_type")

        mShopDetailApply = findViewById(R.id.iv_shop_detail_apply)
        ivShopDetailImage = findViewById(R.id.iv_shop_detail_image)
        llShopBack = findViewById(R.id.ll_shop_back)
        ivShopBack = findViewById(R.id.iv_shop_back)
        mMainShopDetail = findViewById(R.id.main_shop_detail)
        tvShopDetailTitle = findViewById(R.id.tv_shop_detail_title)
        mDownloadText = findViewById(R.id.bg_detail_download)
        ivDetailUse = findViewById(R.id.bg_detail_use)
        ivDetailClose = findViewById(R.id.bg_detail_close)

        // All seven views share this listener, and onClick tells them apart by view id.
        ivShopDetailImage.setOnClickListener(this)
        mShopDetailApply.setOnClickListener(this)
        llShopBack.setOnClickListener(this)
        ivShopBack.setOnClickListener(this)
        ivDetailClose.setOnClickListener(this)
        mDownloadText.setOnClickListener(this)
        ivDetailUse.setOnClickListener(this)

        // If there is no launcher, cutoutLauncher stays null, and both requestAccessCode and
        // onActivityResult then do nothing.
        val cutoutProvider: CutoutProvider? = CutoutProviderHolder.getCutoutProvider()
        if (null != cutoutProvider) {
            cutoutLauncher = cutoutProvider.getCutoutLauncher()
        }
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        viewModel = ViewModelProvider(viewModelStore, factory).get(StickerViewModel::class.java)
        StickerDatabase.getInstance(this).getDao()
        // TextUtils.isEmpty is true for both null and "", so neither kind of name starts an
        // observation.
        if (!TextUtils.isEmpty(shopFileName)) {
            if (backgroundType == 0) {
                viewModel!!.getCutoutStencilByFileName(shopFileName!!).observe(this, ResourceObserver(0, this))
            } else {
                viewModel!!.getCutoutBackgroundByFileName(shopFileName!!).observe(this, ShopDetailObserver(this))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, and only "default" and "white" change any colors.
        if ("default" == styleType) {
            mMainShopDetail.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_shop_detail_bg_color))
            // Removes any tint so the back icon shows its own drawable colors.
            ivShopBack.clearColorFilter()
            val statusColor = ContextCompat.getColor(this, R.color.bg_shop_detail_bg_color)
            val window = window
            window.statusBarColor = statusColor
            window.navigationBarColor = statusColor
        } else if ("white" == styleType) {
            val shopDetailBgWhiteStyleColor = ContextCompat.getColor(this, R.color.bg_shop_detail_bg_white_style_color)
            AppSettings.setSystemBarColors(this, shopDetailBgWhiteStyleColor, shopDetailBgWhiteStyleColor)
            mMainShopDetail.setBackgroundColor(shopDetailBgWhiteStyleColor)
            val shopDetailWhiteStyleIconColor = ContextCompat.getColor(this, R.color.bg_shop_detail_white_style_icon_color)
            ivShopBack.setColorFilter(shopDetailWhiteStyleIconColor)
            tvShopDetailTitle.setTextColor(shopDetailWhiteStyleIconColor)
        }
    }


    /**
     * Skips null or empty paths; Glide ties the request to this activity's lifecycle.
     */
    fun loadPreview(filePath: String?) {
        if (!TextUtils.isEmpty(filePath)) {
            Glide.with(this).load(filePath).into(ivShopDetailImage)
        }
    }

    /** A downloaded item goes on as a downloaded one does: the photo picker opens. */
    fun onDownloadSucceeded() {
        requestAccessCode()
    }

    /**
     * Handles only a successful result carrying this page's request code, and only when a launcher
     * exists; a null data intent returns from the whole method through the elvis return.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == shopRequestCode && cutoutLauncher != null) {
            PhotoCutoutLauncher.openCutout(
                this, mStencil, mBackground,
                data ?: return, supportFragmentManager, true
            )
        }
    }

    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.iv_shop_detail_apply || id == R.id.bg_detail_download || id == R.id.bg_detail_use) {
            // Because && binds tighter than ||, this returns while a download runs, or when
            // neither item has arrived yet.
            if (mDownloading || mStencil == null && mBackground == null) {
                return
            }
            if (backgroundType == 0) {
                // A status of 1 starts a multi-file download; any other value opens the gallery
                // directly.
                if (mStencil!!.status == 1) {
                    if (mStencil != null) {
                        mShopDetailApply.setVisibility(View.VISIBLE)
                        // Resets the progress view to 0% before the work reports any progress.
                        mShopDetailApply.setText("0%")
                        mStencil?.let {
                            // Marks the item as downloading on the object itself before the work
                            // is enqueued.
                            it.downloadState = 1
                            DownLoadMultipleFileWork.enqueueDownload(this, it).observe(this, DispatchingObserver(0, this))
                        }

                    }
                } else {
                    requestAccessCode()
                }
            } else {
                // Backgrounds with type 1 are fetched as a single file; other types open the
                // gallery directly.
                if (mBackground!!.cutoutBackgroundType == 1) {
                    if (mBackground != null) {
                        mShopDetailApply.setVisibility(View.VISIBLE)
                        mShopDetailApply.setText("0%")
                        mBackground?.let {
                            it.downloadState = 1
                            DownLoadSingleFileWork.enqueueDownload(this, it).observe(this, WorkProgressObserver(0, this))
                        }
                    }
                } else {
                    requestAccessCode()
                }
            }

        } else if (id == R.id.iv_shop_back || id == R.id.ll_shop_back || id == R.id.bg_detail_close) {
            // Skips finish when the activity is already going away, for example when a second tap
            // arrives.
            if (isDestroyed || isFinishing) {
                return
            }
            finish()
        }
    }

    /**
     * Does nothing without a cutout launcher, so neither the gallery nor the cutout step can
     * start.
     */
    fun requestAccessCode() {
        if (cutoutLauncher != null) {
            GallerySelectHelper.Launcher.launchDefault(this, shopRequestCode)
        }
    }

    companion object {
        const val DEFAULT_CODE = 0

        /** Opens the detail page of a shop item (backgroundType 0 a stencil, else a background). */
        @JvmStatic
        fun open(context: Context, requestCode: Int, fileName: String?, backgroundType: Int, styleType: String?) {
            // The extra keys must match the ones onCreate reads, or the page opens with defaults
            // and shows no item.
            context.startActivity(Intent(context, ShopDetailActivity::class.java).putExtra("shopDetailRequestCode", requestCode)
                .putExtra("shopDetailFileName", fileName).putExtra("key_background_type", backgroundType)
                .putExtra("key_shop_style_type", styleType))
        }
    }

}
