/*
 * Robolectric tests drive the editor's tool panels, the save screen and the zoom viewer, with a
 * local resource server and a folder-backed MediaStore provider. setUp starts the server and
 * routes ServerConfig to it. It then points FolderMediaProvider at a temporary folder, registers
 * it under MediaStore.AUTHORITY, installs a synchronous test WorkManager and clears the database
 * singleton. Tests build the editor with editor(), tap a tool with open<T>() to get its panel
 * fragment once its lists are ready, and tap list items with clickItem after forcing a layout.
 * Colour results are read from a rendered canvas by outline(). Font downloads wait on constraints
 * until runDownloads marks them met.
 */
package app.background

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.editor.ToolCallbackAdapter
import app.sticker.db.CutoutDao
import bean.ColorInfo
import app.sticker.db.StickerDatabase
import belbenor.cutout.photoeditor.R
import belbenor.cutout.photoeditor.activity.SolsaRexBackgroundActivity
import com.fenvaro.aicutoutlib.SolsaRexLibraryActivity
import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import config.ServerConfig
import mediastore.FolderMediaProvider
import model.FontItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowToast
import server.ResourceServer
import java.io.File
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.robolectric.shadows.ShadowPausedAsyncTask
import testing.idleUntil

/**
 * The font's path on the stub server; it is also the tag of its download work, which is why font()
 * and runDownloads() both default to it.
 */
private const val FONT = "font/DejaVuSansMono-Oblique.ttf"

/** The editor's panels (J25-J28), the save screen (J29) and the zoom viewer (J30), opened from the editor's tool row. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorPanelsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: ResourceServer

    @Before
    fun setUp() {
        server = ResourceServer.start(0, File("stubs/server/files"))
        System.setProperty(ServerConfig.SERVER_PROPERTY, server.url())
        // Set before the provider is registered, so saved pictures land in this test's folder; the
        // failed-save test sets it to null instead.
        FolderMediaProvider.folder = tmp.newFolder("media")
        Robolectric.setupContentProvider(FolderMediaProvider::class.java, MediaStore.AUTHORITY)
        // With the synchronous executor, a download finishes inside the call that marks its
        // constraints met.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        StickerDatabase.instance = null
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(ServerConfig.SERVER_PROPERTY)
        // Safe calls here, because a test that never touches the database leaves the instance
        // null.
        StickerDatabase.instance?.database?.close()
        StickerDatabase.instance = null
    }

    private fun idle(until: () -> Boolean = { true }) {
        // Unlike the background tests, a timeout here does not fail on its own; each test asserts
        // afterwards the state it waited for.
        idleUntil(20, until)
    }

    /** The editor with a cut-out: a red square in the middle of a transparent picture (or with none). */
    private fun editor(withCutout: Boolean = true): SolsaRexBackgroundActivity {
        val intent = Intent(app, SolsaRexBackgroundActivity::class.java)
        // Without an "imagePath" extra the editor opens with no cut-out, as the opacity tip test
        // needs.
        if (!withCutout) return Robolectric.buildActivity(SolsaRexBackgroundActivity::class.java, intent).setup().get()
        val cutout = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        // Pixels 25 to 74 on both axes: a 50x50 opaque red square in a 100x100 transparent
        // picture, with no stroke around it until a panel adds one.
        for (x in 25 until 75) for (y in 25 until 75) cutout.setPixel(x, y, Color.RED)
        val file = tmp.newFile()
        file.outputStream().use { cutout.compress(Bitmap.CompressFormat.PNG, 100, it) }
        intent.putExtra("imagePath", file.path)
        return Robolectric.buildActivity(SolsaRexBackgroundActivity::class.java, intent).setup().get()
    }

    /** Taps a tool of the editor; the panel it opens, once its lists are filled. */
    private inline fun <reified T> SolsaRexBackgroundActivity.open(tool: Int, crossinline ready: (T) -> Boolean = { true }): T {
        // reified lets the fragment type be checked at run time, and crossinline is needed because
        // ready is called from inside the idle lambda.
        findViewById<View>(tool).performClick()
        idle { supportFragmentManager.fragments.any { it is T && ready(it) } }
        return supportFragmentManager.fragments.first { it is T } as T
    }

    private fun View.layOut(width: Int = 1080, height: Int = 400) {
        // EXACTLY specs force the given size whatever the view asks for, so a list lays out and
        // binds holders for the positions it can fit.
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, width, height)
    }

    private fun RecyclerView.clickItem(position: Int) {
        // The very wide layout lets the wanted position get a view holder without scrolling;
        // without it findViewHolderForAdapterPosition returns null and !! throws.
        layOut(4000, 200)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun View.touch(x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        // A single ACTION_UP event, with the down time equal to the event time, is the only touch
        // the wheel receives here.
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The colour on the composed canvas just left of the red square (canvas 720x1280: the square spans x 216..504 at y 640). */
    private fun SolsaRexBackgroundActivity.outline(): Int = cutoutView.render(cutoutView.canvasWidth, cutoutView.canvasHeight).getPixel(200, 640)

    @Test
    fun aPresetStrokeAPresetColourTheColourPopupAndTheAbsorbedColourOutlineTheCutout() {
        val editor = editor()
        // Set in advance so that the absorb button later outlines the cut-out in blue.
        editor.pickedColor = Color.BLUE
        // With no stroke chosen yet, the pixel left of the square is the white background.
        assertEquals(Color.WHITE, editor.outline())
        // The stroke list is ready once it holds 8 entries; the custom colour row stays hidden
        // until a stroke is chosen.
        val panel = editor.open<StrokeFragment>(R.id.editor_tool_stroke) { it.strokeAdapter.itemCount == 8 }
        assertEquals(View.GONE, panel.customColorContainer.visibility)

        val colors = app.resources.getStringArray(R.array.strokeColor).map { Color.parseColor(it) }
        // Stroke entry 1 draws the outline in strokeColor[1] and reveals the colour row; colour
        // entry 4 then recolours it to strokeColor[4].
        panel.strokeRecycler.clickItem(1)
        assertEquals(colors[1], editor.outline())
        assertEquals(View.VISIBLE, panel.customColorContainer.visibility)
        panel.strokeColorRecycler.clickItem(4)
        assertEquals(colors[4], editor.outline())

        // The wheel's bottom is hue 90; the picker square keeps full saturation and value. Cancel
        // goes back to the colour the popup opened with, OK keeps the new one.
        val live = Color.HSVToColor(floatArrayOf(90F, 1F, 1F))
        // Cancel is tried first, then OK, and the popup is reopened on each pass, so the colour
        // restored on cancel is still strokeColor[4].
        for (button in intArrayOf(R.id.iv_color_cancel, R.id.iv_color_ok)) {
            panel.customColorButton.performClick()
            val popup = shadowOf(app).latestPopupWindow as ColorPopupWindow
            // The popup's content is laid out by hand so that the wheel has a width and height to
            // touch.
            popup.contentView.layOut(1080, 800)
            popup.colorWheelView.touch(popup.colorWheelView.width / 2F, popup.colorWheelView.height.toFloat())
            assertEquals(live, editor.outline())
            popup.contentView.findViewById<View>(button).performClick()
            // Cancel restores strokeColor[4]; OK keeps the hue-90 colour, HSVToColor(90, 1, 1).
            assertEquals(if (button == R.id.iv_color_ok) live else colors[4], editor.outline())
        }

        panel.absorbColorButton.performClick()
        assertEquals(Color.BLUE, editor.outline())
        // Stroke entry 0 puts the outline back to white, the colour before any choice.
        panel.strokeRecycler.clickItem(0)
        assertEquals(Color.WHITE, editor.outline())
        panel.okButton.performClick()
        idle()
        assertTrue(editor.supportFragmentManager.fragments.none { it is StrokeFragment })
    }

    @Test
    fun aRatioAndAnIdPhotoSizeResizeTheCanvas() {
        val editor = editor()
        // The ratio list is ready at 24 entries, and entry 3 gives a canvas whose width equals its
        // height.
        var panel = editor.open<RadioFragment>(R.id.editor_tool_ratio) { it.radioAdapter.itemCount == 24 }
        panel.radioRecycler.clickItem(3)
        panel.okButton.performClick()
        idle()
        assertEquals(editor.cutoutView.canvasWidth, editor.cutoutView.canvasHeight)

        // The ID photo list holds 6 sizes, and the first gives 295:413, about 0.714, checked to
        // within 0.01.
        panel = editor.open(R.id.editor_tool_ratio) { it.idPhotoAdapter.itemCount == 6 }
        panel.idPhotoTab.performClick()
        panel.radioIdRecycler.clickItem(0)
        panel.okButton.performClick()
        idle()
        assertEquals(295F / 413F, editor.cutoutView.canvasWidth.toFloat() / editor.cutoutView.canvasHeight, 0.01F)
    }

    @Test
    fun theRatioPanelClosedBeforeItsListsAreBuiltKeepsTheCanvas() {
        val editor = editor()
        val ratio = editor.cutoutView.canvasWidth.toFloat() / editor.cutoutView.canvasHeight
        // the panel's lists are built only once it has closed
        val held = mutableListOf<Runnable>()
        // Every AsyncTask runnable is collected instead of run, so the panel's lists stay unbuilt
        // until the test runs them after OK.
        ShadowPausedAsyncTask.overrideExecutor { held.add(it) }
        val panel = editor.open<RadioFragment>(R.id.editor_tool_ratio)
        panel.okButton.performClick()
        idle()
        // The held tasks run only after the panel has closed; the list still fills to 24, yet the
        // canvas ratio must stay as it was within 0.001.
        held.forEach { it.run() }
        idle()
        assertEquals(24, panel.radioAdapter.itemCount)
        assertEquals(ratio, editor.cutoutView.canvasWidth.toFloat() / editor.cutoutView.canvasHeight, 0.001F)
    }

    @Test
    fun opacitySetsTheCutoutLayersAlpha() {
        val editor = editor()
        val panel = editor.open<TransparencyFragment>(R.id.editor_tool_opacity)
        // Setting progress from code is enough here; the cut-out holder's alpha follows at once
        // with no touch callbacks.
        panel.seekBar.progress = 128
        assertEquals(128, editor.cutoutHolder.alpha)
        // Half the red square over the white background.
        assertEquals(127F, Color.green(editor.cutoutView.render(720, 1280).getPixel(360, 640)).toFloat(), 2F)
        // 128 of 255 is 50.2%, shown as "50".
        assertEquals("50", panel.valueText.text.toString())
    }

    @Test
    fun opacityWithoutACutoutShowsTheTipAndTheBarGoesBack() {
        val editor = editor(withCutout = false)
        val panel = editor.open<TransparencyFragment>(R.id.editor_tool_opacity)
        // With no cut-out, ending a drag at 40 snaps the bar back to 255 and toasts the select
        // tip.
        panel.onStartTrackingTouch(panel.seekBar)
        panel.seekBar.progress = 40
        panel.onStopTrackingTouch(panel.seekBar)
        assertEquals(255, panel.seekBar.progress)
        assertEquals(app.getString(R.string.background_select_tip), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theTextToolsStencilListLearnsOfNewIdsAndItsColourOkNeedsNoToolbar() {
        // The fragment is built directly and never attached; the test uses only its stencil
        // adapter.
        val text = TextFragment()
        var changes = 0
        text.stencilAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changes++ }
        })
        // The loader gets an empty id array and one drawable id, and the observer must then count
        // exactly one full-change notification.
        val load = MainScope().launch {
            LoadIdsCoroutine(Ref.ObjectRef<IntArray>().apply { element = intArrayOf() }, text, intArrayOf(R.drawable.ic_prohibit)).load()
        }
        idle { load.isCompleted }
        assertEquals(1, changes)
        // Passes if onOk returns without throwing, with all three constructor arguments null.
        ToolCallbackAdapter(null, null, null).onOk(ColorInfo())
    }

    private fun font(dao: CutoutDao, localPath: String?, type: Int, path: String = FONT): FontItem {
        // Row id 401 is read back by row(); fontType and localPath decide whether the panel treats
        // the font as downloaded.
        val font = FontItem(401, "font", "mono")
        font.downloadPath = path
        font.fontName = "Mono"
        font.fontType = type
        font.localPath = localPath
        font.position = 1
        // The insert runs on its own thread, joined before returning, so the row exists before the
        // panel loads its list.
        Thread { dao.fontInsertionAdapter.insert(font) }.apply { start(); join() }
        return font
    }

    /** Lets the font downloads run, as they do once the network is there. */
    private fun runDownloads(tag: String = FONT) {
        Executors.newSingleThreadExecutor().submit {
            // Every work item under the tag is let run, and get() waits until all of them have
            // finished.
            for (info in WorkManager.getInstance(app).getWorkInfosByTag(tag).get()) {
                WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(info.id)
            }
        }.get()
    }

    /**
     * Reads row 401 again off the main thread, to see the localPath the download wrote.
     */
    private fun row(dao: CutoutDao): FontItem = Executors.newSingleThreadExecutor().submit<FontItem> { dao.queryFontById(401) }.get()

    @Test
    fun aFontDownloadsFromTheServerAndApplies() {
        val editor = editor()
        val dao = StickerDatabase.getInstance(app).dao as CutoutDao
        // A null local path with type 1 leaves the font to be downloaded on tap.
        font(dao, null, 1)
        // Ready once the font list has two entries; the inserted font is at position 1.
        val panel = editor.open<TextFragment>(R.id.editor_tool_text) { it.fontAdapter?.itemCount == 2 }
        panel.view!!.findViewById<RecyclerView>(R.id.text_font_recycler).clickItem(1)
        runDownloads()
        idle { editor.textStylePanel.typeface != Typeface.DEFAULT }
        assertNotEquals(Typeface.DEFAULT, editor.textStylePanel.typeface)
        // The adapter's item must carry the same local path as the stored row, and the file there
        // must be non-empty.
        assertEquals(row(dao).localPath, (panel.fontAdapter.items[1] as FontItem).localPath)
        assertTrue(File(row(dao).localPath).length() > 0)
        // The keyboard covering the lower 40% lifts the panel container by the shrink, and closing it drops it back.
        val decor = editor.window.decorView
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        val frame = { Rect().also { decor.getWindowVisibleDisplayFrame(it) }.height() }
        val panelContainer = editor.findViewById<View>(R.id.editor_panel_container)
        val full = frame()
        // The first pass shrinks the display to 3/5 of the decor height (768 of 1280, for
        // example); the second restores it. The margin must equal the lost frame height, then 0.
        for (height in intArrayOf(decor.height * 3 / 5, decor.height)) {
            display.setHeight(height)
            decor.viewTreeObserver.dispatchOnGlobalLayout()
            assertEquals(if (height < decor.height) full - frame() else 0, (panelContainer.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
        }
        // OK puts the typed text on the canvas as a text sticker.
        val elements = editor.cutoutView.elements.size
        panel.view!!.findViewById<TextView>(R.id.text_input).text = "Hola 42"
        panel.view!!.findViewById<View>(R.id.text_ok).performClick()
        // OK adds exactly one element to the canvas for the typed text.
        assertEquals(elements + 1, editor.cutoutView.elements.size)
    }

    @Test
    fun aFontWhoseFileWentMissingIsDownloadedAgain() {
        val editor = editor()
        val dao = StickerDatabase.getInstance(app).dao as CutoutDao
        // The stored path names a file that does not exist, and opening the panel alone enqueues a
        // new download of the font; no tap is needed.
        font(dao, File(tmp.root, "gone.ttf").path, 2)
        editor.open<TextFragment>(R.id.editor_tool_text) { it.fontAdapter?.itemCount == 2 }
        idle { WorkManager.getInstance(app).getWorkInfosByTag(FONT).get().isNotEmpty() }
        runDownloads()
        assertTrue(File(row(dao).localPath).length() > 0)
    }

    @Test
    fun aFontWhoseDownloadFailsAsksForTheDownloadAgain() {
        val editor = editor()
        val dao = StickerDatabase.getInstance(app).dao as CutoutDao
        // The server has no file at this path, so the download fails.
        font(dao, null, 1, "font/missing.ttf")
        val panel = editor.open<TextFragment>(R.id.editor_tool_text) { it.fontAdapter?.itemCount == 2 }
        val list = panel.view!!.findViewById<RecyclerView>(R.id.text_font_recycler)
        list.clickItem(1)
        runDownloads("font/missing.ttf")
        idle { ShadowToast.getTextOfLatestToast() != null }
        // The toast text is compared exactly, including its trailing space.
        assertEquals("Download failed ", ShadowToast.getTextOfLatestToast())
        // A fresh layout lets the list rebind position 1, so the download icon shows again.
        list.layOut(4000, 200)
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_text_adapter_font_download).visibility)
        assertEquals(Typeface.DEFAULT, editor.textStylePanel.typeface)
    }

    @Test
    fun theSaveScreenShowsSharesZoomsEditsAndGoesHome() {
        val editor = editor()
        // The save is over once its custom toast appears; the text is read from that toast's
        // toast_text view.
        editor.findViewById<View>(R.id.editor_save).performClick()
        idle { ShadowToast.getLatestToast() != null }
        val screen = editor.saveFragment as SaveResultFragment
        assertTrue(screen.savedImage.drawable is BitmapDrawable)
        assertEquals(app.getString(R.string.background_save_successfully),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text).text.toString())

        screen.view!!.findViewById<View>(R.id.iv_save_share).performClick()
        // The started activity is a chooser, and its EXTRA_INTENT holds the share intent whose
        // stream must be the saved Uri.
        val share = shadowOf(editor).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(screen.savedUri, share.getParcelableExtra(Intent.EXTRA_STREAM))

        screen.view!!.findViewById<View>(R.id.iv_saved_img).performClick()
        val zoom = shadowOf(editor).nextStartedActivity
        assertEquals(ZoomImageActivity::class.java.name, zoom.component!!.className)
        // The zoom viewer receives the saved Uri as a string under "savePath".
        assertEquals(screen.savedUri.toString(), zoom.getStringExtra("savePath"))

        screen.view!!.findViewById<View>(R.id.iv_save_edit).performClick()
        idle()
        // Edit hides the save container and returns to the editor.
        assertEquals(View.GONE, editor.findViewById<View>(R.id.editor_save_container).visibility)

        editor.findViewById<View>(R.id.editor_save).performClick()
        // Until the picture shows (its toast), so that its load does not end in the next test.
        idle { (editor.saveFragment as SaveResultFragment?)?.savedUri != null && ShadowToast.shownToastCount() == 2 }
        (editor.saveFragment as SaveResultFragment).view!!.findViewById<View>(R.id.iv_save_home).performClick()
        // Home finishes the editor with RESULT_OK.
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
    }

    @Test
    fun nextPhotoPicksAPhotoAndOpensItsCutout() {
        val editor = editor()
        editor.findViewById<View>(R.id.editor_save).performClick()
        idle { (editor.saveFragment as SaveResultFragment?)?.savedUri != null && ShadowToast.getLatestToast() != null }
        (editor.saveFragment as SaveResultFragment).view!!.findViewById<View>(R.id.rb_save_next).performClick()
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(CGallerySelectActivity::class.java.name, pick.intent.component!!.className)
        val photo = Uri.parse("content://media/external/images/media/7")
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("key-select-uris", arrayListOf(photo)))
        val cutout = shadowOf(editor).nextStartedActivity
        assertEquals(SolsaRexLibraryActivity::class.java.name, cutout.component!!.className)
        // The picked Uri reaches the cut-out screen as the "imageUri" string, and the editor
        // finishes.
        assertEquals(photo.toString(), cutout.getStringExtra("imageUri"))
        assertTrue(editor.isFinishing)
    }

    @Test
    fun aFailedSaveShowsTheFailurePictureAndDoesNotZoom() {
        val editor = editor()
        // With no folder set, the save cannot write, so the screen ends with saveFailed set.
        FolderMediaProvider.folder = null
        editor.findViewById<View>(R.id.editor_save).performClick()
        idle { (editor.saveFragment as SaveResultFragment?)?.saveFailed == true }
        val screen = editor.saveFragment as SaveResultFragment
        assertTrue(screen.saveFailed)
        screen.savedImage.performClick()
        // Tapping the failure picture starts no activity.
        assertNull(shadowOf(editor).nextStartedActivity)
    }

    @Test
    fun theZoomViewerShowsTheSavedPictureAndGoesBack() {
        val picture = File(tmp.root, "saved.png")
        // A 40x30 picture, so the viewer's source size must give 4/3.
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val zoom = Robolectric.buildActivity(ZoomImageActivity::class.java,
            Intent(app, ZoomImageActivity::class.java).putExtra("savePath", picture.path)).setup().get()
        // The viewer reports its source width only once it has decoded the file, hence the wait.
        idle { zoom.imageView.sWidth > 0 }
        assertEquals(4F / 3F, zoom.imageView.sWidth.toFloat() / zoom.imageView.sHeight, 0.01F)
        zoom.findViewById<View>(R.id.editor_zoom_back).performClick()
        assertTrue(zoom.isFinishing)
    }
}
