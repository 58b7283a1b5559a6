/*
 * Robolectric tests drive the editor activity's background sheet end to end, against a local
 * resource server. setUp starts the server and points ServerConfig at it through a system
 * property. It also installs a synchronous test WorkManager, resets the database singleton and
 * runs the catalogue sync, forcing that sync's two config downloads to run. tearDown undoes each
 * of these. Every test calls open() first; click() and item() then find entries by category row
 * and position inside nested RecyclerViews. Served downloads wait on WorkManager constraints until
 * run() marks them met, so a test can see the pending state before the file arrives.
 */
package app.background

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.cutout.adapter.BackgroundAdapter
import app.data.BackgroundItem
import app.sticker.db.CutoutDao
import app.sticker.db.StickerDatabase
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import belbenor.cutout.photoeditor.CutoutApplication
import belbenor.cutout.photoeditor.R
import belbenor.cutout.photoeditor.activity.SolsaRexBackgroundActivity
import config.ServerConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import server.ResourceServer
import util.AppUtils
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import testing.idleUntil

/** J24: the background picker sheet in the editor, its fixed items and the served backgrounds and stencils. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BackgroundPickerTest {
    /**
     * Gives each test a fresh directory for the PNGs that png() writes, removed after the test.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Assigned in setUp and read by every test and by tearDown, so a failed start leaves tearDown
     * throwing too.
     */
    private lateinit var server: ResourceServer
    /**
     * Set only by open(), so any helper that reads the editor or the sheet needs open() to have
     * run first.
     */
    private lateinit var editor: SolsaRexBackgroundActivity

    @Before
    fun setUp() {
        // With SynchronousExecutor, work runs on the thread that meets its constraints, so a
        // download has finished by the time metConstraints returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // Port 0 lets the server take any free port, which is why the property below is built from
        // server.url().
        server = ResourceServer.start(0, File("stubs/server/files"))
        System.setProperty(ServerConfig.SERVER_PROPERTY, server.url())
        // Cleared before the sync so this test's catalogue is not written into the database left
        // over from the previous test.
        StickerDatabase.instance = null
        // the app's start-up sync fills the catalogue from the served configs
        background {
            CutoutApplication.syncCatalogue(app)
            for (config in listOf("cutout_background.json", "cutout_stencil.json")) {
                // Each config is unique work named after its file, and [0] is its single entry; if
                // the sync enqueued nothing under that name, get()[0] throws and setUp fails.
                metConstraints(WorkManager.getInstance(app).getWorkInfosForUniqueWork(config).get()[0].id)
            }
        }
    }

    /** The editor over a red cut-out, with its background sheet open (from the shop when the intent says so). */
    private fun open(shop: Intent.() -> Unit = {}) {
        // png() writes a 100x100 opaque red file, and its path becomes the cut-out image the
        // editor opens.
        val intent = Intent(app, SolsaRexBackgroundActivity::class.java).putExtra("imagePath", png(100, 100, Color.RED).path)
        // setup() runs the activity through its start-up callbacks, so the views exist before the
        // tool button is tapped below.
        editor = Robolectric.buildActivity(SolsaRexBackgroundActivity::class.java, intent.apply(shop)).setup().get()
        // The tool is tapped only when the sheet is not already shown, because the shop extras of
        // the second test open it without a tap.
        if (sheet() == null) editor.findViewById<View>(R.id.editor_tool_background).performClick()
        // Waits until the sheet's adapter holds all 17 categories; tests index into them by
        // position, so clicks made earlier could miss their rows.
        idle { sheet()?.adapter?.categories?.size == 17 }
    }

    @After
    fun tearDown() {
        // Teardown runs in reverse order: the server and its property go first, then the database
        // is closed and its singleton cleared for the next setUp.
        server.stop()
        System.clearProperty(ServerConfig.SERVER_PROPERTY)
        StickerDatabase.instance.database.close()
        StickerDatabase.instance = null
    }

    @Test
    fun eachFixedItemChangesTheBackgroundLayer() {
        open()
        // Both lambdas read again at each call, so every assertion sees the layer and a freshly
        // rendered pixel after the latest click.
        val layer = { editor.cutoutView.backgroundLayer }
        val corner = { editor.cutoutView.render(editor.cutoutView.canvasWidth, editor.cutoutView.canvasHeight).getPixel(1, 1) }
        // Entry 0 of category 0 leaves the layer at background type 0.
        click(0, 0)
        assertEquals("none", 0, layer().backgroundType)

        // Entry 4 fills the canvas with the colour at index 1 of the backgroundColor array, which
        // the corner pixel must match exactly.
        click(0, 4)
        assertEquals(Color.parseColor(app.resources.getStringArray(R.array.backgroundColor)[1]), corner())

        // Entry 2 starts colour picking; the whole cut-out is red, so the picked colour checked is
        // Color.RED.
        click(0, 2)
        assertTrue("the colour pick shows the magnifier", editor.colorPicking && editor.cutoutLayer.showMagnifier)
        assertEquals("the picked colour is the cut-out's", Color.RED, layer().color)

        // Entry 11 switches to type 3, and the two opposite corners of one render must differ,
        // which a single flat colour could not do.
        click(0, 11)
        val gradient = editor.cutoutView.render(editor.cutoutView.canvasWidth, editor.cutoutView.canvasHeight)
        assertEquals(3, layer().backgroundType)
        assertNotEquals(gradient.getPixel(1, 1), gradient.getPixel(gradient.width - 2, gradient.height - 2))

        // Entry 1 starts a picker for a result with request code 171; the test answers it itself
        // with a 30x60 blue PNG under "key-select-paths".
        click(0, 1)
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(171, pick.requestCode)
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("key-select-paths", arrayListOf(png(30, 60, Color.BLUE).path)))
        idle()
        assertEquals(Color.BLUE, corner())
        val slider = sheet()!!.seekBar
        assertEquals("the photo's blur slider shows", View.VISIBLE, slider.visibility)
        val sharp = layer().bitmap
        // Setting progress from code does not call the touch callbacks, so onStopTrackingTouch is
        // called by hand to commit the blur of 40.
        slider.progress = 40
        sheet()!!.onStopTrackingTouch(slider)
        assertEquals(40, editor.editorModel.blurValue)
        // The blurred layer must hold a different bitmap from the one read before the slider
        // moved.
        assertNotEquals(sharp, layer().bitmap)

        // OK closes the sheet and writes the photo background into backgroundRecord.config: type 2
        // with title position 1.
        sheet()!!.okButton.performClick()
        idle()
        assertEquals("OK hands the config back", 2, editor.backgroundRecord.config.backgroundType)
        assertEquals(1, editor.backgroundRecord.config.titlePosition)
        assertTrue(sheet() == null)

        // The reopened sheet loads its categories again, so the same wait as in open() is needed
        // before clicking.
        editor.findViewById<View>(R.id.editor_tool_background).performClick()
        idle { sheet()?.adapter?.categories?.size == 17 }
        click(0, 3)
        // Entry 3 opens a ColorPopupWindow and the sheet is dismissed; the test finds the popup
        // through the application shadow.
        val popup = shadowOf(app).latestPopupWindow as ColorPopupWindow
        assertTrue("the custom colour closes the sheet for its popup", popup.isShowing && sheet() == null)
        // Hue 120 at full saturation and value is HSV(120, 1, 1) = 0xFF00FF00, exactly
        // Color.GREEN.
        popup.colorPickerView.setHue(120F)
        assertEquals(Color.GREEN, corner())
    }

    @Test
    fun openedFromTheShopTheChosenBackgroundIsAppliedAtOnce() {
        val dao = StickerDatabase.getInstance(app).dao as CutoutDao
        // The download is enqueued off the main thread because it reads the catalogue row through
        // the DAO.
        background { DownLoadSingleFileWork.enqueueDownload(app, dao.getItem(101)) }
        // The download's tag is the file's path on the server, and marking it met lets the "sky"
        // file land before the editor opens.
        run("background_cutout/background/sky.png")
        // These extras open the sheet already on the shop's choice, by file name and category
        // title.
        open {
            putExtra("key_is_show_background_fragment", true)
            putExtra("key_shop_fileName", "sky")
            putExtra("key_background_title", "Scenery")
        }
        idle { editor.cutoutView.backgroundLayer.bitmap != null }
        // The shop's choice is found in category 7 and its first entry is marked selected.
        assertEquals(7, sheet()!!.backgroundPosition)
        assertTrue(sheet()!!.adapter.categories[7].items[0].selected)
    }

    @Test
    fun aServedBackgroundDownloadsWithProgressAndIsApplied() {
        open()
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val online = manager.activeNetworkInfo
        // A null active network makes the app see no connection; the real info is kept so it can
        // be restored after the toast.
        shadowOf(manager).setActiveNetworkInfo(null)
        click(7, 0)
        assertEquals("Please check if the network is available!", ShadowToast.getTextOfLatestToast())
        shadowOf(manager).setActiveNetworkInfo(online)

        click(7, 0)
        // Once online, the tap enqueues the download but its constraints are not yet met, so the
        // entry shows "0%" until run() below.
        assertEquals("0%", item(7, 0).findViewById<TextView>(R.id.circle_progress).text.toString())
        run("background_cutout/background/sky.png")
        idle { editor.cutoutView.backgroundLayer.bitmap != null }
        assertEquals(View.GONE, item(7, 0).findViewById<View>(R.id.iv_background_download).visibility)
        val served = BitmapFactory.decodeFile("stubs/server/files/photolib/background_cutout/background/sky.png")
        // One pixel of the applied layer must equal the same pixel of the served file, decoded
        // straight from the stub folder.
        assertEquals(served.getPixel(1, 1), editor.cutoutView.backgroundLayer.bitmap.getPixel(1, 1))
    }

    @Test
    fun aStencilDownloadsItsThreeFilesAndTakesItsCanvasSize() {
        open()
        // Category 1 holds stencils; its first entry downloads three files, and the one tagged
        // frame.png is let run here.
        click(1, 0)
        run("stencil/cover/frame.png")
        // The canvas takes the stencil's size, 48 by 48 here, once the stencil is applied.
        idle { editor.cutoutView.canvasWidth == 48 }
        assertEquals(48, editor.cutoutView.canvasHeight)
        val stencil = sheet()!!.adapter.categories[1].items[0].stencil
        for (path in listOf(stencil.primaryPath, stencil.secondaryPath, stencil.tertiaryPath)) {
            // The path itself is the failure message, so a failing assertion names the empty file.
            assertTrue(path, File(path).length() > 0)
        }
    }

    @Test
    fun withoutAnEditorCallbackTheItemsOnlyMoveTheSelection() {
        open()
        val sheet = sheet()!!
        // With no callback, the clicks below can only change which entry is selected.
        sheet.callback = null
        for (position in intArrayOf(4, 0)) {
            click(0, position)
            assertTrue(sheet.adapter.categories[0].items[position].selected)
        }
        // a stencil entry that lost its stencil is passed over
        val row = item(1, 0).parent as RecyclerView
        // A type-5 item with no stencil is passed straight to applyItemClick; the selection must
        // stay on entry 0 of category 0, the last one clicked.
        BackgroundAdapter.applyItemClick(row.adapter as BackgroundAdapter, 0, BackgroundItem().apply { type = 5; categoryIndex = 1 })
        assertTrue(sheet.adapter.categories[0].items[0].selected)
    }

    /**
     * Returns null once the sheet has been dismissed, which the tests use to check that the sheet
     * closed.
     */
    private fun sheet() = editor.supportFragmentManager.findFragmentByTag("mNewBackgroundFragment") as NewBackgroundFragment?

    /** The view of entry position in category, scrolled into the sheet. */
    private fun item(category: Int, position: Int): View {
        // Both lists bind their rows lazily, so each scroll is followed by a wait until the wanted
        // holder exists.
        val list = sheet()!!.recyclerView
        list.scrollToPosition(category)
        idle { list.findViewHolderForAdapterPosition(category) != null }
        val row = list.findViewHolderForAdapterPosition(category)!!.itemView.findViewById<RecyclerView>(R.id.item_background_category_list)
        row.scrollToPosition(position)
        idle { row.findViewHolderForAdapterPosition(position) != null }
        return row.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(category: Int, position: Int) {
        // Sets the private static field far in the past before each tap. Half of Long.MIN_VALUE
        // keeps a difference from the current time in range: about 1.7e12 + 4.6e18 is still below
        // Long.MAX_VALUE.
        AppUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
        item(category, position).performClick()
        idle()
    }

    /** Lets the download tagged so run, as it does once the network is there. */
    private fun run(tag: String) = background {
        // Takes the first work with this tag; if nothing was enqueued under it, get()[0] throws.
        metConstraints(WorkManager.getInstance(app).getWorkInfosByTag(tag).get()[0].id)
    }

    /**
     * The test driver exists only because setUp initialised the test WorkManager, hence the
     * non-null assertion.
     */
    private fun metConstraints(id: java.util.UUID) = WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(id)

    private fun png(width: Int, height: Int, color: Int): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        val file = tmp.newFile()
        // PNG is lossless, so the colour checks read back exactly the colour erased in.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun idle(until: () -> Boolean = { true }) {
        // Passes when idleUntil reports success or when the condition holds anyway after the last
        // attempt; otherwise the test fails with "timed out".
        assertTrue("timed out", idleUntil(20, until) || until())
    }

    /** Room refuses database work on the main thread, which is the test's thread here. */
    private fun <T> background(work: Callable<T>): T = Executors.newSingleThreadExecutor().submit(work).get()
}
