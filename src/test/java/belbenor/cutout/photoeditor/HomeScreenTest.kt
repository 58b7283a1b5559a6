/*
 * Drives the home screen and the screens it leads to under Robolectric: launch, camera and gallery
 * into the cutout activity, the permission dialog, the settings share row, the rate and exit
 * dialogs on back, and the template tab with its shop. setUp starts a ResourceServer serving
 * stubs/server/files and publishes its URL through ServerConfig's system property. It also
 * registers FolderMediaProvider over a temporary folder as the MediaStore authority and resets
 * static ConfigStore state and the click-gate timestamp. Each test clicks views on an activity,
 * reads the intents it started from its Robolectric shadow, and answers them with receiveResult.
 * cutoutIntent asserts that the last started activity is the cutout activity and returns its
 * intent for further checks.
 */
package belbenor.cutout.photoeditor

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.RatingBar
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import app.brabevik.BrabeVikDialogFragment
import app.editor.ShopFragment
import belbenor.cutout.photoeditor.activity.LaunchActivity
import belbenor.cutout.photoeditor.activity.SettingActivity
import com.fenvaro.aicutoutlib.SolsaRexLibraryActivity
import com.fenvaro.cutoutbackgroud.activity.ShopActivity
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import config.ConfigStore
import config.ServerConfig
import dialog.PermissionDialog
import exitdialog.RateDialogFragment
import mediastore.FolderMediaProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ResourceServer
import solsarex.SolsaRexDialogFragment
import util.AppUtils
import java.io.File
import testing.idleUntil

/** The home screen (J31-J35): start, camera and gallery into the cutout, permissions, settings' share, back, templates. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * The get: target puts the annotation on the property getter, where JUnit looks for rules; the
     * folder is deleted after each test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: ResourceServer

    @Before
    fun setUp() {
        server = ResourceServer.start(0, File("stubs/server/files"))
        // The property is set after the server starts so it carries the server's actual URL;
        // tearDown clears it so it does not carry into later test classes in the same JVM.
        System.setProperty(ServerConfig.SERVER_PROPERTY, server.url())
        FolderMediaProvider.folder = tmp.root
        // Registering under MediaStore.AUTHORITY routes the content resolver's media calls to the
        // provider over the temporary folder.
        Robolectric.setupContentProvider(FolderMediaProvider::class.java, MediaStore.AUTHORITY)
        // The promotion state and the click gate are static: each test starts as a fresh process.
        ConfigStore.initialized = false
        ConfigStore.startupDone = false
        ConfigStore.loaded = false
        ConfigStore.appList = null
        // Half of Long.MIN_VALUE keeps a difference such as the current time minus this value
        // positive, while MIN_VALUE itself would wrap negative.
        AppUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(ServerConfig.SERVER_PROPERTY)
    }

    private fun idle(until: () -> Boolean = { true }) {
        // With no argument, the condition is already true.
        idleUntil(20, until)
    }

    /**
     * setup() runs the activity through create, start, resume and making it visible.
     */
    private fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The intent the home screen started last, which must open the cutout activity. */
    private fun cutoutIntent(home: MainActivity): Intent {
        // nextStartedActivity removes the intent it returns, so each call consumes one started
        // activity.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(SolsaRexLibraryActivity::class.java.name, intent.component!!.className)
        return intent
    }

    @Test
    fun theLauncherOpensTheHomeScreenWithItsButtons() {
        val launcher = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(launcher.isFinishing)

        // Home is built from the launcher's own intent, so it starts exactly as the launcher
        // asked.
        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        for (id in intArrayOf(R.id.cutout_app_camera, R.id.cutout_app_gallery, R.id.cutout_app_setting, R.id.cutout_app_publicity)) {
            // isShown is true only when the view and all of its ancestors are visible.
            assertTrue(home.findViewById<View>(id).isShown)
        }
    }

    @Test
    fun theCameraPhotoOpensTheCutout() {
        // With camera and storage granted, the click goes straight to capture instead of showing
        // the permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = home()
        home.findViewById<View>(R.id.cutout_app_camera).performClick()

        val capture = shadowOf(home).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The camera app writes the photo into the MediaStore row it was given.
        app.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(1, 2, 3)) }
        // The result data is null because the photo already sits at the EXTRA_OUTPUT Uri, which
        // the cutout must then receive as imageUri with isUri set.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null)

        val cutout = cutoutIntent(home)
        assertTrue(cutout.getBooleanExtra("isUri", false))
        assertEquals(output.toString(), cutout.getStringExtra("imageUri"))
    }

    @Test
    fun thePickedPhotoOpensTheCutoutWithIt() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The photo sits under DCIM/Camera in the temporary folder that FolderMediaProvider
        // serves.
        val photo = File(tmp.newFolder("DCIM", "Camera"), "a.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val home = home()
        home.findViewById<View>(R.id.cutout_app_gallery).performClick()

        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(CGallerySelectActivity::class.java.name, pick.intent.component!!.className)
        // A result with no data or no paths opens nothing: the picker stays the last activity started.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, null)
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("key-select-paths", arrayListOf()))
        // Reading the for-result entry above left the picker in the plain started-activity queue,
        // which is why it is returned here.
        assertEquals(pick.intent, shadowOf(home).nextStartedActivity)
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("key-select-paths", arrayListOf(photo.path)))

        val cutout = cutoutIntent(home)
        assertEquals(photo.path, cutout.getStringExtra("imagePath"))
        // The cutout activity is built from the intent home produced, and idling lets it show its
        // dialog, which must carry the same path.
        val library = Robolectric.buildActivity(SolsaRexLibraryActivity::class.java, cutout).setup().get()
        idle()
        val dialog = library.supportFragmentManager.findFragmentByTag("SolsaRexDialogFragment") as SolsaRexDialogFragment
        assertEquals(photo.path, dialog.imagePath)
    }

    @Test
    fun withoutStorageTheButtonsShowThePermissionDialog() {
        // No permission is granted in this test, so the gallery click shows PermissionDialog and
        // starts no activity for a result.
        val home = home()
        home.findViewById<View>(R.id.cutout_app_gallery).performClick()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PermissionDialog && dialog.isShowing)
        assertEquals(null, shadowOf(home).nextStartedActivityForResult)
    }

    @Test
    fun theShareRowSendsTheShareIntent() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.ll_setting_share).performClick()

        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The send intent travels inside the chooser as its EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertNotNull(share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun backShowsTheRateDialogThenTheExitDialogThatOpensTheStore() {
        val home = home()
        // The exit dialog promotes the first app of the served exit list.
        idle { ConfigStore.appList != null }
        // The first back press shows the rate dialog.
        home.onBackPressed()
        idle()
        val rate = home.supportFragmentManager.findFragmentByTag(RateDialogFragment.TAG) as DialogFragment
        val rateView = rate.requireView()
        // Five stars followed by the rate button must open the store page for the app's own
        // package.
        rateView.findViewById<RatingBar>(R.id.rate_stars_promo).rating = 5f
        rateView.findViewById<View>(R.id.rate_button_promo).performClick()
        assertEquals("market://details?id=" + app.packageName, shadowOf(home).nextStartedActivity.data.toString())
        idle()

        // The second back press shows the exit dialog rather than the rate dialog.
        home.onBackPressed()
        idle()
        val exit = home.supportFragmentManager.findFragmentByTag(BrabeVikDialogFragment.TAG) as DialogFragment
        exit.requireView().findViewById<View>(R.id.inside_ads_gift_install_button).performClick()
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The install button opens the store page of the promoted app with a referrer appended.
        assertTrue(store.data.toString().startsWith("market://details?id=com.example.promo.collage&referrer="))
    }

    @Test
    fun theTemplateTabShowsItsPages() {
        val home = home()
        home.findViewById<View>(R.id.main_template).performClick()
        // The pager holds one page more than backgroundType has entries, so four entries would
        // give five pages.
        val pageCount = 1 + home.resources.getStringArray(R.array.backgroundType).size
        // The lookup runs again on each call, because the ShopFragment may be added only after the
        // click is handled.
        val templates = { home.supportFragmentManager.fragments.filterIsInstance<ShopFragment>().firstOrNull() }
        // The safe calls make the condition false while the fragment, pager or adapter is still
        // missing.
        idle { templates()?.viewPager?.adapter?.count == pageCount }

        assertTrue(home.findViewById<View>(R.id.main_template_layout).isShown)
        val shop = templates()!!
        assertEquals(pageCount, shop.viewPager.adapter!!.count)
        assertEquals(17, shop.titleRecycler.adapter!!.itemCount)
        assertTrue(shop.childFragmentManager.fragments.isNotEmpty())
    }

    @Test
    fun theTemplateTitleOpensTheShopWhoseChoiceOpensTheCutout() {
        val home = home()
        home.findViewById<View>(R.id.main_template).performClick()
        home.findViewById<View>(R.id.main_template_title).performClick()
        val shop = shadowOf(home).nextStartedActivityForResult
        assertEquals(ShopActivity::class.java.name, shop.intent.component!!.className)
        // The shop is started for a result with request code 6.
        assertEquals(6, shop.requestCode)
        // The shop hands back its launching intent with the choice and the photo.
        shadowOf(home).receiveResult(shop.intent, Activity.RESULT_OK, Intent(shop.intent)
            .putExtra("key_shop_image_uri", "/photo.png").putExtra("key_shop_fileName", "frame").putExtra("key_radio_size", 1f))

        // The cutout intent takes imagePath from key_shop_image_uri, keeps key_shop_fileName, and
        // sets the flag that shows the background fragment.
        val cutout = cutoutIntent(home)
        assertEquals("/photo.png", cutout.getStringExtra("imagePath"))
        assertEquals("frame", cutout.getStringExtra("key_shop_fileName"))
        assertTrue(cutout.getBooleanExtra("key_is_show_background_fragment", false))
    }
}
