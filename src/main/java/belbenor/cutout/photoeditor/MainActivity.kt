/*
 * Runs the app's home screen: its buttons lead to the camera, the gallery picker and the
 * background shop, and each returned image goes to SolsaRexLibraryActivity with fixed flags and,
 * for shop picks, the shop's extras. On creation it fills the process-wide ConfigStore
 * (preferences, a country-specific XML path, icon directories, counters) and starts update
 * checking, ad preloading and statistics. onDestroy writes the counters back and clears those
 * flags, so the next onCreate repeats the setup. Permission handling runs through
 * checkStoragePermission, PermissionDialog and onRequestPermissionsResult, which resumes the
 * gallery or camera flow according to permissionRequestCode. ConnectivityReceiver loads the cover
 * image and, on failure, asks MainHandler to retry from a second host.
 */
package belbenor.cutout.photoeditor

import androidx.core.app.ActivityCompat
import adcallback.AdShowCallback
import adlistener.ExitNativeAdListener
import adlistener.ExitRateAdListener
import android.Manifest
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import config.ConfigEntry
import config.ConfigStore
import applist.DelayedStartTask
import config.LoadCallback
import belbenor.cutout.photoeditor.activity.SettingActivity
import base.BaseActivity
import callback.BannerAdCallback
import callback.CameraPermissionCallback
import callback.StoragePermissionCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.Target
import config.ServerConfig
import com.fenvaro.aicutoutlib.SolsaRexLibraryActivity
import com.fenvaro.promotion.ads.helper.AdsHelper
import androidx.core.content.ContextCompat
import dialog.PermissionDialog
import app.brabevik.BrabeVikDialogFragment
import exitdialog.RateDialogFragment
import app.gallery.GallerySelectHelper
import app.help.HelpDialog
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale
import java.util.Random
import kotlinx.coroutines.launch
import media.AlbumRepository
import net.fenvaro.android.xmlparser.application.AbstractApplication
import net.fenvaro.android.xmlparser.update.UpdateManager
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import promo.PromoUtils
import app.settings.AppSettings
import app.editor.ShopFragment
import com.fenvaro.cutoutbackgroud.activity.ShopActivity
import stats.StatisticsTask
import app.util.AppCoroutineScope
import app.util.StoragePaths
import theme.ThemeState
import util.AppUtils
import widget.FlipperHelper

/**
 * Main page implementation class
 */
class MainActivity : BaseActivity(), View.OnClickListener, LoadCallback {
    /**
     * Bound with findViewById in onCreate right after setContentView; touching any of these
     * lateinit views before that throws UninitializedPropertyAccessException.
     */
    lateinit var titleImage: AppCompatImageView
    lateinit var settingButton: AppCompatImageView
    lateinit var helpButton: AppCompatImageView
    lateinit var publicityImage: AppCompatImageView
    lateinit var cameraButton: AppCompatImageView
    lateinit var galleryButton: AppCompatImageView
    /**
     * Nullable, yet onCreate and setPanelVisible dereference it with !!, so the layout must
     * contain R.id.cutout_app_gif.
     */
    var giftBadge: GiftBadgeActionView? = null
    lateinit var bottomLayout: LinearLayout
    lateinit var adFlipper: ViewFlipper
    lateinit var adViewLayout: FrameLayout
    lateinit var templateLayout: FrameLayout
    lateinit var editorRadio: AppCompatRadioButton
    lateinit var templateRadio: AppCompatRadioButton
    lateinit var templateTitle: AppCompatTextView

    /**
     * Starts true and is rewritten only by ConnectivityReceiver on each connectivity broadcast.
     */
    var networkAvailable = true //Network connection status
    var connectivityReceiver: ConnectivityReceiver? = null
    /**
     * Relative path appended to both the primary and the fallback host when ConnectivityReceiver
     * loads the cover image.
     */
    var coverImagePath = "background_cutout/cutoutGitImage/cutout_home.gif"
    /**
     * Stays null until a primary cover load fails; MainHandler message 2 reads it and does nothing
     * while it is null or empty.
     */
    var coverImageUrl: String? = null
    /**
     * True only after a shop result; it decides whether openCutoutEditor forwards shopResult and
     * what key_is_show_background_fragment carries. Camera and gallery results reset it to false.
     */
    var fromShop = false
    /** The shop's result (the chosen item's file name, title, position, ratio), handed on to the editor. */
    var shopResult: Bundle? = null
    /**
     * 0.5625 is 9/16. The camera and gallery paths reset it to this value, while a shop result
     * replaces it with key_radio_size and keeps the current value when that extra is absent.
     */
    var cropRatio = 0.5625f
    /**
     * Only incremented, once per openCamera call made without camera permission; the dialog
     * appears while the count is below 5, so the first four such calls show it and the fifth and
     * later return silently.
     */
    var cameraDenyCount = 0 //Rejection of opening the camera permission count
    /**
     * Must be true for a tap on the cover image to flip adFlipper.
     */
    var publicityEnabled = false //Is public picture flipping allowed

    /**
     * Set once per onCreate to a value from 0 to 109 and passed to ShopFragment.newInstance for
     * the template tab.
     */
    var randomNumber = 0
    /**
     * Created on the first tap of the template tab and reused afterwards; onDestroy removes it and
     * clears the reference.
     */
    var templateFragment: ShopFragment? = null
    var handler: MainHandler? = null

    /**
     * Records which flow started a storage request: 1 for the gallery, 0 for the camera, -1 before
     * either. After a storage grant the gallery opens whenever the value is not 0, so -1 behaves
     * like the gallery.
     */
    var permissionRequestCode = -1
    /**
     * Set as a side effect of attachOutputUri to the MediaStore row the camera writes into;
     * REQUEST_TAKE_PHOTO needs both this and photoFile to be non-null before the editor opens.
     */
    var photoUri: Uri? = null
    var photoFile: File? = null
    /**
     * Assigned in openCamera as kx_ plus the current milliseconds plus .jpg, so a clock reading of
     * 123 gives kx_123.jpg; it is also used as the MediaStore display name.
     */
    lateinit var photoFileName: String

    /**
     * Posts to the main looper and holds the activity only weakly, so queued messages do not keep
     * a destroyed activity in memory; messages arriving after it has been collected are dropped.
     */
    class MainHandler(activity: MainActivity) : Handler(Looper.getMainLooper()) {
        val activityRef = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity: MainActivity? = activityRef.get()
            if (activity == null) {
                return
            }
            // what 1 shows the bundled front-page image; what 2 loads coverImageUrl with that
            // image as placeholder and error, and passes the outcome to FallbackImageListener.
            when (msg.what) {
                1 -> Glide.with(activity).load(R.mipmap.img_front_page).into(activity.publicityImage)
                2 -> {
                    if (!TextUtils.isEmpty(activity.coverImageUrl)) {
                        val url = activity.coverImageUrl
                        Glide.with(activity).load(url).placeholder(R.mipmap.img_front_page).error(R.mipmap.img_front_page).listener(FallbackImageListener(activity)).into(activity.publicityImage)
                    }
                }
            }
        }
    }

    /**
     * Binds the views, runs the one-time setup guarded by ConfigStore.initialized and
     * ConfigStore.startupDone, loads the promoted app list, cleans the cutout cache when storage
     * access is granted, registers the connectivity receiver and requests the banner ad.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppSettings.setSystemBarColors(this, Color.WHITE, Color.WHITE)
        setContentView(R.layout.activity_main)
        titleImage = findViewById(R.id.cutout_app_title)
        settingButton = findViewById(R.id.cutout_app_setting)
        helpButton = findViewById(R.id.cutout_app_help)
        publicityImage = findViewById(R.id.cutout_app_publicity)
        cameraButton = findViewById(R.id.cutout_app_camera)
        galleryButton = findViewById(R.id.cutout_app_gallery)
        giftBadge = findViewById(R.id.cutout_app_gif)
        // ad picture
        giftBadge!!.setGiftImage(R.mipmap.ic_app_ad)
        bottomLayout = findViewById(R.id.cutout_app_bottom)
        adFlipper = findViewById(R.id.ad_flipper)
        adViewLayout = findViewById(R.id.fl_ad_view)
        templateLayout = findViewById(R.id.main_template_layout)
        editorRadio = findViewById(R.id.main_editor)
        templateRadio = findViewById(R.id.main_template)
        val constraintLayout = findViewById<ConstraintLayout>(R.id.constraintLayout)
        templateTitle = findViewById(R.id.main_template_title)
        settingButton.setOnClickListener(this)
        helpButton.setOnClickListener(this)
        publicityImage.setOnClickListener(this)
        cameraButton.setOnClickListener(this)
        galleryButton.setOnClickListener(this)
        adFlipper.setOnClickListener(this)
        editorRadio.setOnClickListener(this)
        templateRadio.setOnClickListener(this)
        templateTitle.setOnClickListener(this)
        

        // Random.nextInt(110) generates 0~109 random number
        randomNumber = Random().nextInt(110)
        // Keeps only the night-mode bits of uiMode, for example UI_MODE_NIGHT_YES or
        // UI_MODE_NIGHT_NO.
        ThemeState.nightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        handler = MainHandler(this)
        // ConfigStore is shared state; this block runs on the first creation in the process and
        // again after onDestroy has set initialized back to false.
        if (!ConfigStore.initialized) {
            val context: Context = this
            ConfigStore.preferences = PreferenceManager.getDefaultSharedPreferences(context)
            ConfigStore.appIndex = 0
            ConfigStore.appOpenTimes = ConfigStore.preferences.getInt("app_open_times", 0)
            // The country suffix, XML path, directories and dialog counters below are set only
            // when promotion is enabled; otherwise those ConfigStore fields keep whatever values
            // they already hold.
            if (PromoUtils.isPromotionEnabled(context)) {
                val euCountries: MutableList<String> = ArrayList(Arrays.asList(*resources.getStringArray(R.array.eu_country)))
                val currentCountry = Locale.getDefault().country
                val targetCountries = ArrayList(Arrays.asList(*resources.getStringArray(R.array.target_country)))
                // The target list is matched in lower case and the EU list in upper case. With a
                // locale country of DE: if de is a target country the suffix is de, else if DE is
                // in the EU list it is eu, else it is empty.
                ConfigStore.countrySuffix = if (targetCountries.contains(currentCountry.lowercase(Locale.getDefault()))) {
                    currentCountry.lowercase(Locale.getDefault())
                } else if (euCountries.contains(currentCountry.uppercase(Locale.getDefault()))) {
                    "eu"
                } else {
                    ""
                }

                //Set up different country XML configuration files to read according to different countries
                if (!TextUtils.isEmpty(ConfigStore.countrySuffix)) {
                    // The suffix gains a leading slash so it can serve as a path segment: de
                    // becomes /de and the path V3/de/PhotoAppList.xml, while an empty suffix gives
                    // V3/PhotoAppList.xml.
                    ConfigStore.countrySuffix = "/" + ConfigStore.countrySuffix
                    ConfigStore.xmlPath = "V3" + ConfigStore.countrySuffix + "/PhotoAppList.xml"
                } else {
                    ConfigStore.countrySuffix = ""
                    ConfigStore.xmlPath = "V3/PhotoAppList.xml"
                }
                // Both directories live under the app's private files directory and are created
                // when missing; mkdirs also creates any missing parents.
                ConfigStore.iconDir = filesDir.toString() + "/icon/"
                ConfigStore.flashImageDir = filesDir.toString() + "/flashimg/"
                val iconFile = File(ConfigStore.iconDir)
                if (!iconFile.exists()) {
                    iconFile.mkdirs()
                }
                val flashFile = File(ConfigStore.flashImageDir)
                if (!flashFile.exists()) {
                    flashFile.mkdirs()
                }
                // These counters are read here and written back in onDestroy.
                ConfigStore.startDialogTimes = ConfigStore.preferences.getInt("start_dialog_times", 0)
                ConfigStore.playIconIndex = ConfigStore.preferences.getInt("PLAY_ICON_INDEX", 0)
                ConfigStore.exitDialogShowedCount = ConfigStore.preferences.getInt("exit_dialog_showed_count", 0)
            }
            ConfigStore.initialized = true
        }
        // Runs once per activity lifetime; onDestroy resets startupDone, so the next creation
        // repeats update checking, ad preloading and statistics.
        if (!ConfigStore.startupDone) {
            ConfigStore.updateManager = UpdateManager()
            ConfigStore.updateManager!!.checkForUpdate(this)
            // DelayedStartTask runs on the main thread 300 ms after this post.
            Handler(Looper.getMainLooper()).postDelayed(DelayedStartTask(0, this), 300L)
            val exitHelper = AdsHelper.getInstance(application)
            if (!exitHelper.adSources.isEmpty()) {
                // The earlier exit ad is destroyed and its container emptied first, so a fresh
                // FrameLayout created with this activity receives the new ad.
                val oldAd = exitHelper.exitAd
                oldAd?.destroy()
                exitHelper.exitAd = null
                val oldContainer = exitHelper.exitAdLayout
                oldContainer?.removeAllViews()
                exitHelper.exitAdLayout = null
                exitHelper.exitAdLayout = FrameLayout(this)
                val res = resources
                // 250 dp converted to pixels; at a density of 3 that is 750 px.
                val minHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250f, resources.displayMetrics).toInt()
                val heightPixels = res.displayMetrics.heightPixels
                // Looks up the platform status_bar_height dimension by name; if it is absent the
                // height counts as 0.
                val identifier = resources.getIdentifier("status_bar_height", "dimen", "android")
                val statusBarHeight = if (identifier > 0) resources.getDimension(identifier).toInt() else 0
                // Ad type 203 when less than 250dp is left beside the exit dialog content, else 204
                val adType = if (heightPixels - statusBarHeight - res.getDimensionPixelSize(R.dimen.promotion_ads_exit_rate_dialog_content_height) < minHeight) 203 else 204
                val iterator = exitHelper.adSources.listIterator()
                val container = exitHelper.exitAdLayout!!
                exitHelper.loadNativeAd(this, iterator, container, adType, "", -1, ExitRateAdListener(exitHelper, null))
            }
            // This second native ad fills nativeAdLayout, whose child count onBackPressed uses to
            // tell whether an exit ad is ready.
            val nativeHelper = AdsHelper.getInstance(application)
            if (!nativeHelper.adSources.isEmpty()) {
                nativeHelper.resetNativeAd()
                val nativeContainer = FrameLayout(this)
                nativeHelper.nativeAdLayout = nativeContainer
                val nativeListener = ExitNativeAdListener(nativeHelper, null)
                if (!nativeHelper.adSources.isEmpty()) {
                    nativeHelper.loadNativeAd(this, nativeHelper.adSources.listIterator(), nativeContainer, 308, "", 0, 0, nativeListener)
                }
            }
            val statistics = ConfigStore.statistics
            val statisticsPrefs = getSharedPreferences("statistics", Context.MODE_PRIVATE)
            val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this)

            //Try to get old data from the default preferences
            var tomorrowTime = statisticsPrefs.getLong("tomorrow_time", 0)
            // When the statistics file has no value, one stored in the default preferences is
            // copied across and used instead.
            if (tomorrowTime == 0L) {
                val storedTomorrowTime = defaultPrefs.getLong("tomorrow_time", 0)
                if (storedTomorrowTime != 0L) {
                    statisticsPrefs.edit().putLong("tomorrow_time", storedTomorrowTime).apply()
                    tomorrowTime = storedTomorrowTime
                }
            }
            // A tomorrowTime of 0, meaning none was ever stored, makes the task run at once;
            // otherwise it runs only once the current time reaches the stored value.
            if (System.currentTimeMillis() >= tomorrowTime) {
                statistics.dispatcher.executor.execute(StatisticsTask(statistics, this, defaultPrefs, statisticsPrefs))
            }
            ConfigStore.startupDone = true
        }
        // Runs on every creation; this activity is the LoadCallback, so the loaded list arrives in
        // onGiftsLoaded.
        ConfigStore.loadAppList(application, filesDir.path, this)
        if (!PromoUtils.isPromotionEnabled(this)) {
            giftBadge?.visibility = View.GONE
        }
        // The editor panel is the initial selection; setPanelVisible keeps the two radio flags
        // opposite afterwards.
        editorRadio.isSelected = true
        templateRadio.isSelected = false
        // storagePermissions holds read at index 0 and write at index 1; the cache under
        // Pictures/cutout is cleaned only when both are granted.
        val writePermission = ContextCompat.checkSelfPermission(this, storagePermissions[1])
        val readPermission = ContextCompat.checkSelfPermission(this, storagePermissions[0])
        if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
            CacheCleanTask().execute()
        }
        // Unregistered in onDestroy. The cover image on publicityImage is loaded only from this
        // receiver's callback.
        connectivityReceiver = ConnectivityReceiver()
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(connectivityReceiver, filter)
        val helper = AdsHelper.getInstance(application)
        if (!helper.adSources.isEmpty()) {
            // Loads a native ad into adViewLayout with a close icon; BannerAdCallback receives its
            // events.
            helper.loadNativeAd(this, helper.adSources.listIterator(), adViewLayout, 303, "", 1, R.drawable.promotion_ads_ic_banner_close, BannerAdCallback(this))
        }
        // Recolors the call-to-action button only if it is already inside adViewLayout at this
        // point; a null lookup leaves it unchanged.
        val buttonView = adViewLayout.findViewById<Button>(R.id.ads_call_to_action_button)
        if (buttonView != null) {
            buttonView.setBackgroundColor(ContextCompat.getColor(this, R.color.ai_theme_color))
        }
    }

    override fun onResume() {
        super.onResume()
        giftBadge?.refresh()
    }

    /**
     * Tears down what onCreate set up and resets ConfigStore so that the next onCreate starts from
     * scratch.
     */
    public override fun onDestroy() {
        super.onDestroy()
        // commitAllowingStateLoss lets the removal go through even though the activity's state may
        // already have been saved by now.
        if (templateFragment != null) {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            templateFragment?.let {
                transaction.remove(it)
            }
            transaction.commitAllowingStateLoss()
            templateFragment = null
        }
        // Clearing queued messages stops a pending cover-image retry from running after
        // destruction.
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver)
        }
        val application = application
        ConfigStore.active = false
        val prefs = ConfigStore.preferences
        // When preferences exist, each destruction adds one to the stored open count and
        // exit-dialog count and saves the current play icon index.
        if (prefs != null) {
            val editor = prefs.edit()
            editor.putInt("app_open_times", ConfigStore.appOpenTimes + 1)
            editor.putInt("exit_dialog_showed_count", ConfigStore.exitDialogShowedCount + 1)
            editor.putInt("PLAY_ICON_INDEX", ConfigStore.playIconIndex)
            editor.apply()
        }
        // Resetting these flags makes the next onCreate repeat both setup blocks and reload the
        // counters from preferences.
        ConfigStore.initialized = false
        ConfigStore.startupDone = false
        ConfigStore.appOpenTimes = 0
        ConfigStore.resultCache = null
        ConfigStore.iconCache = null
        ConfigStore.appList = null
        ConfigStore.updateManager = null
        ConfigStore.exitDialogShowedCount = 0
        AdsHelper.getInstance(application).release()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // showInterstitial reports whether an ad was shown; if so, settings open from
            // onContinue once the ad ends and onCancel opens nothing. If no ad was shown, settings
            // open straight away.
            R.id.cutout_app_setting -> if (!AdsHelper.getInstance(application).showInterstitial(this, "", object : AdShowCallback {
                    override fun onContinue() {
                        val intent = Intent(this@MainActivity, SettingActivity::class.java)
                        startActivity(intent)
                    }

                    override fun onCancel() {}
                })) {
                startActivity(Intent(this, SettingActivity::class.java))
            }

            // Skipped while the activity is finishing or destroyed, so the dialog is not attached
            // to a dying window.
            R.id.cutout_app_help -> if (!isDestroyed && !isFinishing) {
                HelpDialog(this).show()
            }

            // Taps count only when AppUtils.isClickAllowed(500) returns true; the camera path
            // resets the ratio to 9/16 before any permission check.
            R.id.cutout_app_camera -> if (AppUtils.isClickAllowed(500)) {
                cropRatio = 0.5625f
                openCamera()
            }
            R.id.cutout_app_gallery -> if (AppUtils.isClickAllowed(500)) {
                // Set before the check so that, if checkStoragePermission shows its dialog and the
                // user then grants access, onRequestPermissionsResult resumes by opening the
                // gallery.
                permissionRequestCode = 1
                if (checkStoragePermission()) {
                    cropRatio = 0.5625f
                    // Same interstitial pattern as settings: the gallery opens from onContinue
                    // after a shown ad, or directly when no ad was shown.
                    val adShown = AdsHelper.getInstance(application).showInterstitial(this, "", object : AdShowCallback {
                        override fun onContinue() {
                            GallerySelectHelper.openGallery(this@MainActivity)
                        }

                        override fun onCancel() {}
                    })
                    if (!adShown) {
                        GallerySelectHelper.openGallery(this)
                    }
                }
            }

            R.id.cutout_app_publicity -> {
                if (adFlipper != null && publicityEnabled) {
                    FlipperHelper.flip(adFlipper)
                }
            }

            R.id.main_editor -> setPanelVisible(true)
            // The fragment is added to main_template_layout on the first tap only; later taps just
            // switch the panels.
            R.id.main_template -> {
                if (templateFragment == null) {
                    val fragmentManager = supportFragmentManager
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    templateFragment = ShopFragment.newInstance(BACKGROUND_SHOP, "white", false, "Default", randomNumber)
                    fragmentTransaction.add(R.id.main_template_layout, templateFragment!!)
                    fragmentTransaction.commit()
                }
                setPanelVisible(false)
            }
            // The whole shop: its result comes back as BACKGROUND_SHOP.
            R.id.main_template_title -> startActivityForResult(Intent(this, ShopActivity::class.java).putExtra("key_shop_request_code", BACKGROUND_SHOP), BACKGROUND_SHOP)
        }
    }

    /**
     * Switches between two exclusive layouts: true shows the editor controls and hides the
     * template area and title, false does the reverse, and the radio selection follows.
     */
    fun setPanelVisible(editor: Boolean) {
        if (editor) {
            adFlipper.visibility = View.VISIBLE
            bottomLayout.visibility = View.VISIBLE
            titleImage.visibility = View.VISIBLE
            settingButton.visibility = View.VISIBLE
            giftBadge!!.visibility = View.VISIBLE
            helpButton.visibility = View.VISIBLE
            templateLayout.visibility = View.GONE
            templateTitle.visibility = View.GONE
            editorRadio.isSelected = true
            templateRadio.isSelected = false
        } else {
            adFlipper.visibility = View.GONE
            bottomLayout.visibility = View.GONE
            titleImage.visibility = View.GONE
            settingButton.visibility = View.GONE
            giftBadge!!.visibility = View.GONE
            helpButton.visibility = View.GONE
            templateLayout.visibility = View.VISIBLE
            templateTitle.visibility = View.VISIBLE
            editorRadio.isSelected = false
            templateRadio.isSelected = true
        }
    }

    /**
     * In landscape Back simply finishes. Otherwise a user who has not rated sees
     * RateDialogFragment, and a rated user either leaves or sees BrabeVikDialogFragment, depending
     * on shouldFinishDirectly, the promoted app and whether an exit ad is loaded.
     */
    override fun onBackPressed() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            finish()
            return
        }
        (application as AbstractApplication).onHomeBackPressed()
        if (!isFinishing) {
            // Reloads the default preferences when ConfigStore holds none, so the APP_RATE read
            // below has a source.
            if (ConfigStore.preferences == null) {
                ConfigStore.preferences = PreferenceManager.getDefaultSharedPreferences(this)
            }
            val rated = ConfigStore.preferences.getBoolean("APP_RATE", false)
            if (rated) {
                if (ConfigStore.shouldFinishDirectly(this)) {
                    finish()
                    return
                }
                val exitAdLayout = AdsHelper.getInstance(application).nativeAdLayout
                // An exit ad counts as loaded only when nativeAdLayout exists and holds at least
                // one child view.
                val exitAdLoaded = exitAdLayout != null && exitAdLayout.childCount > 0
                if (ConfigStore.appList != null && !ConfigStore.appList!!.isEmpty()) {
                    // Falls back to the first entry when appIndex is out of range: with appIndex 3
                    // and two apps, entry 0 is checked.
                    val promotedApp = if (ConfigStore.appList!!.size > ConfigStore.appIndex) ConfigStore.appList!![ConfigStore.appIndex] else ConfigStore.appList!![0]
                    val promotedAppInstalled = PromoUtils.isAppInstalled(this, promotedApp.packageName)
                    // An installed promoted app with no exit ad leaves nothing to show, so Back
                    // finishes; in every other case the dialog appears.
                    if (promotedAppInstalled && !exitAdLoaded) {
                        finish()
                    } else {
                        BrabeVikDialogFragment().show(supportFragmentManager, BrabeVikDialogFragment.TAG)
                    }
                } else if (!exitAdLoaded || ConfigStore.shouldFinishDirectly(this)) {
                    finish()
                } else {
                    BrabeVikDialogFragment().show(supportFragmentManager, BrabeVikDialogFragment.TAG)
                }
            } else {
                val rateDialog = RateDialogFragment()
                rateDialog.show(supportFragmentManager, RateDialogFragment.TAG)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        var granted = true
        // For each denied storage permission: when the system would no longer show a rationale,
        // the user is sent to app settings and the loop stops; otherwise the request just counts
        // as not granted.
        if (requestCode == PERMISSIONS_REQUEST_STORAGE) {
            var loopCompleted = true
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i] ?: "")
                    if (!showRationale) {
                        loopCompleted = false
                        openAppSettings()
                        break
                    }
                    granted = false
                }
            }
            // Continues only when every permission was granted and the request did not come from
            // the camera flow (code 0); a storage grant started by the camera opens nothing, and
            // the camera must be tapped again.
            if (loopCompleted && granted && permissionRequestCode != 0) {
                GallerySelectHelper.openGallery(this)
                // The GallerySelectHelper singleton is created lazily under two locks, so
                // concurrent callers share one instance.
                val selectHelper = synchronized(GallerySelectHelper::class.java) {
                    synchronized(GallerySelectHelper.lock) {
                        if (GallerySelectHelper.instance == null) {
                            GallerySelectHelper.instance = GallerySelectHelper()
                        }
                        GallerySelectHelper.instance!!
                    }
                }
                val context: Context = application
                // Media preloading in a coroutine and the AlbumRepository setup run only the first
                // time; afterwards initialized stays true on the shared instance.
                if (!selectHelper.initialized) {
                    AppCoroutineScope().launch {
                        GallerySelectHelper.preloadMedia(context)
                    }
                    AlbumRepository.initialize(context.applicationContext)
                    selectHelper.initialized = true
                }
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // Each denied permission clears granted and, where no rationale will be shown, opens
            // app settings; this loop does not stop at the first such denial.
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    granted = false
                    val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i] ?: "")
                    if (!showRationale) {
                        openAppSettings()
                    }
                }
            }
            // The camera reopens only after a full grant and with storage access present;
            // otherwise checkStoragePermission may show its own dialog instead.
            if (granted && checkStoragePermission()) {
                openCamera()
            }
        }
        // Passed to super after handling, so fragments and other listeners also receive the
        // results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Opens this app's details page in system settings, where a permission denied without a
     * rationale can still be granted by hand.
     */
    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", applicationContext.packageName, null)
        startActivity(intent)
    }

    /**
     * Returns false and shows the storage dialog only when neither storage permission is granted.
     * If either one is granted it returns true, so write granted with read denied still passes.
     */
    fun checkStoragePermission(): Boolean {
        val writeStoragePermission = ContextCompat.checkSelfPermission(this, storagePermissions[1])
        val readStoragePermission = ContextCompat.checkSelfPermission(this, storagePermissions[0])
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED && readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            val title = this.resources.getString(R.string.main_permission_title)
            val contentTitle = this.resources.getString(R.string.main_permission_content_title)
            val content = this.resources.getString(R.string.main_permission_content_content)
            val dialog = PermissionDialog(this, title, contentTitle, content, R.drawable.ic_storage_root, StoragePermissionCallback(this))
            if (!isFinishing && !isDestroyed) {
                dialog.show()
            }
            return false
        }
        return true
    }

    /**
     * Storage is checked before the camera permission, so a missing storage grant shows only the
     * storage dialog and the camera dialog waits for a later tap.
     */
    fun openCamera() {
        permissionRequestCode = 0
        val cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (!checkStoragePermission()) {
            return
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            cameraDenyCount++
            if (cameraDenyCount < 5) {
                val title = this.resources.getString(R.string.main_permission_title)
                val contentTitle = this.resources.getString(R.string.main_permission_camera_content_title)
                val content = this.resources.getString(R.string.main_permission_camera_content_content)
                val dialog = PermissionDialog(this, title, contentTitle, content, R.drawable.ic_camera_root, CameraPermissionCallback(this))
                if (!isFinishing && !isDestroyed) {
                    dialog.show()
                }
            }
            return
        }
        // Photos go under DCIM/Camera on shared storage; mkdir creates only the last directory
        // level.
        val parentDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera")
        photoFileName = "kx_" + System.currentTimeMillis() + ".jpg"
        if (!parentDir.exists()) {
            parentDir.mkdir()
        }
        try {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            photoFile = File(parentDir, photoFileName)
            // When attachOutputUri cannot create a MediaStore entry it returns null and the camera
            // is not launched, with no message shown.
            val intent = attachOutputUri(cameraIntent, photoFileName, photoFile!!.getPath()) ?: return
            startActivityForResult(intent, REQUEST_TAKE_PHOTO)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Can't find camera", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Inserts an empty JPEG row into MediaStore and points the camera at it with EXTRA_OUTPUT, so
     * the captured picture is written into that row. Returns null when there is no resolver, when
     * the insert yields null or when it throws one of the three caught exceptions.
     */
    fun attachOutputUri(cameraIntent: Intent, displayName: String, sdCardPath: String): Intent? {
        var imageUri: Uri? = null
        val contentResolver = contentResolver
        var cr: ContentResolver?
        cr = contentResolver
        if (cr == null) {
            return null
        }
        val values = ContentValues()
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis())
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
        // With scoped storage the location is given as a relative path; otherwise the absolute
        // file path goes into the DATA column.
        if (StoragePaths.isScopedStorage()) {
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Camera")
        } else {
            values.put(MediaStore.Images.ImageColumns.DATA, sdCardPath)
        }
        try {
            imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            // photoUri is overwritten even when the insert yields null, which then keeps the
            // REQUEST_TAKE_PHOTO branch from opening the editor.
            photoUri = imageUri
            if (imageUri == null) {
                return null
            }
        } catch (e: IllegalArgumentException) {
            return null
        } catch (e: SecurityException) {
            return null
        } catch (e: UnsupportedOperationException) {
            return null
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        return cameraIntent
    }

    
    /**
     * Results other than RESULT_OK, such as a cancelled capture, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_TAKE_PHOTO -> if (photoFile != null && photoUri != null) {
                    // Asks the media scanner to index the new file, and ScanCompletedListener
                    // ignores the outcome; the editor then opens with the content Uri.
                    MediaScannerConnection.scanFile(this, arrayOf<String>(photoFile!!.getPath()), arrayOf("image/jpeg"), ScanCompletedListener())
                    fromShop = false
                    openCutoutEditor(photoUri, null, true)
                }
                REQUEST_GALLERY -> {
                    val resultList = ArrayList<String>()
                    // Selected paths arrive as a string list under key-select-paths; a missing
                    // extra or a null list leaves the result empty.
                    if (data != null && data.hasExtra("key-select-paths")) {
                        val list = data.getStringArrayListExtra("key-select-paths")
                        if (list != null) {
                            resultList.addAll(list)
                        }
                    }
                    // Only the first selected path is edited; with none, nothing opens.
                    if (resultList.isNotEmpty()) {
                        cropRatio = 0.5625f
                        fromShop = false
                        openCutoutEditor(null, resultList[0], false)
                    }
                }
                
                // The whole extras bundle is kept in shopResult and, with fromShop set, forwarded
                // to the editor; only the image path and the ratio are read out individually.
                BACKGROUND_SHOP -> if (data != null) {
                    val path = data.getStringExtra("key_shop_image_uri")
                    val shopTitle = data.getStringExtra("key_shop_fileName")
                    val title = data.getStringExtra("key_background_title")
                    val stencilPosition = data.getIntExtra("key_stencil_background_position", 0)
                    cropRatio = data.getFloatExtra("key_radio_size", cropRatio)
                    fromShop = true
                    shopResult = data.extras
                    openCutoutEditor(null, path, false)
                }
            }
        }
    }

    /**
     * Opens SolsaRexLibraryActivity on the chosen image; nothing happens once the activity is
     * finishing or destroyed.
     */
    fun openCutoutEditor(imageUri: Uri?, imagePath: String?, isUri: Boolean) {
        if (isDestroyed || isFinishing) return
        val intent = Intent(this, SolsaRexLibraryActivity::class.java)
        intent.putExtra("SaveType", 3)
        intent.putExtra("isUri", isUri)
        intent.putExtra("key_style", true)
        // imageUri
        if (isUri) {
            intent.putExtra("imageUri", imageUri.toString())
        } else {
            intent.putExtra("imagePath", imagePath)
        }
        // 白色背景图
        intent.putExtra("key_default_background_white", true)
        intent.putExtra("key_is_show_background_fragment", this.fromShop)
        // putExtras merges the shop bundle after the fixed extras, so a shop key with the same
        // name replaces the value set above.
        if (fromShop) shopResult?.let { intent.putExtras(it) }
        startActivity(intent)
    }

    /**
     * LoadCallback result from ConfigStore.loadAppList: the list is stored and applied, the
     * options menu is rebuilt and the gift badge refreshed.
     */
    override fun onGiftsLoaded(list: ArrayList<ConfigEntry>) {
        ConfigStore.updateAppList(list)
        ConfigStore.applyAppList(this)
        invalidateOptionsMenu()
        giftBadge?.refresh()
    }

    /**
     * Handles each connectivity broadcast while the activity is alive, updating networkAvailable
     * and reloading the cover image.
     */
    inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    if (isDestroyed || isFinishing) return
                    // A null context counts as offline.
                    networkAvailable = if (context != null) {
                        val connectivity = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val activeNetwork = connectivity.activeNetworkInfo
                        activeNetwork != null && activeNetwork.isAvailable
                    } else {
                        false
                    }
                    // Offline shows the bundled image and a toast; online loads the cover from the
                    // primary host through ServerConfig.url.
                    if (!networkAvailable) {
                        Glide.with(this@MainActivity).load(R.mipmap.img_front_page).placeholder(R.mipmap.img_front_page).into(publicityImage)
                        Toast.makeText(this@MainActivity, "Please check if the network is available!", Toast.LENGTH_SHORT).show()
                    } else {
                        val url = ServerConfig.url("https://cdn.example/photolib/$coverImagePath")
                        Glide.with(this@MainActivity).load(url).placeholder(R.mipmap.img_front_page).listener(object : RequestListener<Drawable> {
                            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirst: Boolean) = false
                            // On failure the fallback URL is stored and message 2 is posted after
                            // 10 ms; removing any pending message 2 first means repeated failures
                            // collapse into one retry. Returning false leaves Glide's own failure
                            // handling in place.
                            override fun onLoadFailed(error: GlideException?, model: Any?, target: Target<Drawable>, isFirst: Boolean): Boolean {
                                // Retry with the fallback host
                                if (handler != null) {
                                    coverImageUrl = ServerConfig.url("https://images.example/photolib/$coverImagePath")
                                    handler!!.removeMessages(2)
                                    handler!!.sendEmptyMessageDelayed(2, 10L)
                                }
                                return false
                            }
                        }).into(publicityImage)
                    }
                }
            }
        }
    }

    /**
     * Deletes the entries directly inside Pictures/cutout on a background thread; File.delete
     * fails on a non-empty subdirectory, so such a subdirectory stays.
     */
    inner class CacheCleanTask : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg params: String?): String? {
            val path = AppUtils.getStoragePath(this@MainActivity, Environment.DIRECTORY_PICTURES)

            val cutoutDir = File(path + "/cutout")
            if (cutoutDir.exists()) {
                val files = cutoutDir.listFiles()
                if (files != null && files.size > 0) {
                    for (file in files) {
                        if (file != null && file.exists()) {
                            file.delete()
                        }
                    }
                }
            }
            // The result is always null, and onPostExecute does nothing beyond super.
            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
        }
    }

    /**
     * Request codes for permissions and activity results; JvmField exposes storagePermissions to
     * Java callers as a plain static field.
     */
    companion object {
        @JvmField
        var storagePermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        /**
         * onRequestPermissionsResult branches on these two codes; a result with any other code
         * only reaches super.
         */
        const val PERMISSIONS_REQUEST_STORAGE = 1
        const val MY_PERMISSIONS_REQUEST_CAMERA = 3
        /**
         * Activity-result codes matched in onActivityResult; BACKGROUND_SHOP is also sent to
         * ShopActivity as key_shop_request_code and passed to ShopFragment.newInstance.
         */
        private const val REQUEST_TAKE_PHOTO = 2
        private const val REQUEST_GALLERY = 4
        private const val BACKGROUND_SHOP = 6
    }
}
