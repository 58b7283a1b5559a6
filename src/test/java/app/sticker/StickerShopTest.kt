/*
 * Tests the sticker shop and the editor's sticker panel against an in-process HttpServer that
 * serves stubs/server/files on loopback. setUp sets up a WorkManager test instance that runs work
 * on pool threads and starts the server. It points the app at the server, clears the sticker
 * database singleton and the stored last-click time, then runs the app's catalogue sync and waits
 * for it. The server can hold back the second sticker request of a download until the test opens
 * the release latch, which lets a test see halfway progress. It can also answer 404 for one path
 * suffix, to make a download fail. tearDown opens the latch, stops the server and closes the
 * database.
 */
package app.sticker

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.background.StickerDetailFragment
import app.background.StickerDownloadFragment
import app.background.StickerFragment
import app.background.StickerShopFragment
import app.sticker.db.StickerDatabase
import belbenor.cutout.photoeditor.CutoutApplication
import belbenor.cutout.photoeditor.R
import belbenor.cutout.photoeditor.activity.SolsaRexBackgroundActivity
import com.fenvaro.cutoutbackgroud.activity.ShopStickerActivity
import com.sun.net.httpserver.HttpServer
import config.ServerConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import util.AppUtils
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import testing.idleUntil
import testing.runWork

/** The sticker shop (J9) and the editor's sticker panel (J10), with the catalogue synced from the served configs. */
@RunWith(RobolectricTestRunner::class)
class StickerShopTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val served = File("stubs/server/files")
    private lateinit var server: HttpServer
    /** Opened by the test: until then the server holds back the download's second sticker. */
    private var release = CountDownLatch(0)
    /**
     * Any served path ending with this value gets a 404.
     */
    private var missing = "none"
    /**
     * Atomic because server handlers run on pool threads. It counts the download's sticker
     * requests for the whole test unless a test resets it.
     */
    private val stickers = AtomicInteger()

    @Before
    fun setUp() {
        // Workers run on their own threads, so a download's progress reaches the screen while it runs.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(Executors.newCachedThreadPool()).build())
        // Loopback only, with port 0 for a free port; a backlog of 0 means the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // The download's requests (Glide's thumbnails ask for no cache).
            if (path.contains("/sticker/love/") && exchange.requestHeaders["Pragma"] == null && stickers.incrementAndGet() == 2) release.await()
            val file = File(served, path)
            // The declared length must match the bytes copied; paths ending with the missing
            // suffix fall through to a 404.
            if (file.isFile && !path.endsWith(missing)) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { file.inputStream().copyTo(it) }
            } else {
                // A length of -1 sends a 404 with no body.
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        // A cached pool lets other requests be answered while one handler waits on the latch.
        server.executor = Executors.newCachedThreadPool()
        server.start()
        // The chosen port goes into the base URL, with a trailing slash.
        System.setProperty(ServerConfig.SERVER_PROPERTY, "http://127.0.0.1:${server.address.port}/")
        // The next use creates a new database for this test.
        StickerDatabase.instance = null
        // Half of Long.MIN_VALUE leaves any elapsed time far over 500 ms, while now minus
        // Long.MIN_VALUE itself would overflow to a negative number.
        AppUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, Long.MIN_VALUE / 2)
        // The start-up sync of the app, with the network there.
        CutoutApplication.syncCatalogue(app)
        runWork(app, "sticker.json")
        // Reads the first work info of the unique work and sleeps until that work has finished,
        // succeeded or not.
        while (!WorkManager.getInstance(app).getWorkInfosForUniqueWork("sticker.json").get()[0].state.isFinished) Thread.sleep(10)
    }

    @After
    fun tearDown() {
        // Opening the latch first means a handler still waiting can return before the server
        // stops.
        release.countDown()
        server.stop(0)
        System.clearProperty(ServerConfig.SERVER_PROPERTY)
        // This reads the database instance the test created and closes it before the singleton is
        // cleared.
        StickerDatabase.instance.database.close()
        StickerDatabase.instance = null
    }

    /**
     * RecyclerView only creates view holders during layout, so an exact 1080 by 1920 pass is
     * needed before a holder can be looked up and clicked.
     */
    private fun layout(rv: RecyclerView) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
    }

    /** Opens the shop, taps its first group and taps download; the download page. */
    private fun startDownload(shop: ShopStickerActivity): StickerDownloadFragment {
        val list = shop.findViewById<RecyclerView>(R.id.sticker_shop_recycler)
        // The synced catalogue must list exactly one group.
        assertTrue(idleUntil(10) { list.adapter!!.itemCount == 1 })
        layout(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.cutout_sticker_download).visibility)
        val page = shop.supportFragmentManager.findFragmentById(R.id.cutout_sticker_download) as StickerDownloadFragment
        assertEquals("love", page.groupName)
        assertTrue(idleUntil(10) { page.mDownloadText.isShown })
        page.mDownloadText.performClick()
        // Progress shows 0% as soon as the download is tapped.
        assertEquals("0%", page.mDownLoadProgressView.text.toString())
        return page
    }

    @Test
    fun theShopDownloadsAGroupWithProgressAndUseReturnsIt() {
        release = CountDownLatch(1)
        val shop = Robolectric.buildActivity(ShopStickerActivity::class.java).setup().get()
        val page = startDownload(shop)
        runWork(app, "love")
        // The first of the two stickers is in: the page shows half.
        assertTrue(idleUntil(10) { page.mDownLoadProgressView.text.toString() == "50%" })
        release.countDown()
        assertTrue(idleUntil(10) { page.mUseText.isShown && page.mDownLoadProgressView.visibility == View.GONE })

        // Taps closer than 500 ms to the last are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        page.mUseText.performClick()
        // Use finishes the shop with RESULT_OK and the group name as its result.
        assertTrue(shop.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(shop).resultCode)
        assertEquals("love", shadowOf(shop).resultIntent.getStringExtra("key_group_name"))
    }

    @Test
    fun aRecreatedShopKeepsOneListWhoseGroupsStillOpen() {
        val controller = Robolectric.buildActivity(ShopStickerActivity::class.java).setup()
        // After recreation the shop must hold one list fragment, not one from saved state plus a
        // new one.
        controller.recreate()
        val shop = controller.get()
        assertEquals(1, shop.supportFragmentManager.fragments.filterIsInstance<StickerShopFragment>().size)
        startDownload(shop)
    }

    @Test
    fun aFailedDownloadShowsTheDownloadButtonAgainAndARetryFollowsItsOwnWork() {
        // The group's star.png now gets a 404, so the download fails.
        missing = "star.png"
        val shop = Robolectric.buildActivity(ShopStickerActivity::class.java).setup().get()
        val page = startDownload(shop)
        runWork(app, "love")
        assertTrue(idleUntil(10) { page.mDownloadText.isShown })
        assertEquals(View.GONE, page.mDownLoadProgressView.visibility)
        assertEquals(View.GONE, page.mUseText.visibility)
        // A retry with the file there: the page follows the new download alone, with its progress, to the use button.
        missing = "none"
        release = CountDownLatch(1)
        // The counter is reset so that the retry's second sticker request is the one held back.
        stickers.set(0)
        // Moving the clock 1 s on gets past the tap rule before the retry tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        page.mDownloadText.performClick()
        // Just one work info carries the group's tag after the retry, so the page has only the new
        // download to follow.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag("love").get().size)
        runWork(app, "love")
        assertTrue(idleUntil(10) { page.mDownLoadProgressView.text.toString() == "50%" && !page.mDownloadText.isShown })
        release.countDown()
        assertTrue(idleUntil(10) { page.mUseText.isShown })
    }

    @Test
    fun theEditorsStickerPanelShowsTheDownloadedGroupAndATapAddsTheSticker() {
        val shop = Robolectric.buildActivity(ShopStickerActivity::class.java).setup().get()
        val download = startDownload(shop)
        // The latch keeps its count of 0 here, so the download runs straight through.
        runWork(app, "love")
        assertTrue(idleUntil(10) { download.mUseText.isShown })

        val editor = Robolectric.buildActivity(SolsaRexBackgroundActivity::class.java).setup().get()
        editor.findViewById<View>(R.id.editor_tool_sticker).performClick()
        val panel = { editor.supportFragmentManager.fragments.filterIsInstance<StickerFragment>().firstOrNull() }
        val page = { panel()?.childFragmentManager?.fragments?.filterIsInstance<StickerDetailFragment>()?.firstOrNull() }
        // The panel's page for the downloaded group lists both of its stickers.
        assertTrue(idleUntil(10) { page()?.adapter?.itemCount == 2 })
        // The download label stays hidden, because the group is already downloaded.
        assertEquals(View.GONE, page()!!.tvStickerDownload.visibility)
        val grid = page()!!.stickerDetailRecycler
        layout(grid)
        val before = editor.cutoutView.elements.size
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping the first sticker adds exactly one element to the cutout view.
        assertEquals(before + 1, editor.cutoutView.elements.size)

        panel()!!.ibStickerShop.performClick()
        // The panel's shop button starts ShopStickerActivity for a result.
        assertEquals(ShopStickerActivity::class.java.name, shadowOf(editor).nextStartedActivityForResult.intent.component!!.className)
    }
}
