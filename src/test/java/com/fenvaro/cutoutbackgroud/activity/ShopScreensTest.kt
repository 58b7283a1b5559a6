/*
 * Drives the shop activities and fragments under Robolectric against a local resource server and a
 * Room database filled by the app's own start-up catalogue sync. setUp starts the server on a free
 * port and puts its address under the property ServerConfig names. It then resets the database
 * singleton and waits until the background and stencil config works have finished, so every test
 * starts from a synced catalogue. Tests build screens, poll with idleUntil for their asynchronous
 * loads, tap grid tiles through tap, and let enqueued downloads go with runWork. tearDown stops
 * the server and closes and drops the database before the next test builds its own.
 */
package com.fenvaro.cutoutbackgroud.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.background.BackgroundShopFragment
import app.background.StencilShopFragment
import app.editor.ShopFragment
import app.sticker.db.CutoutDao
import app.sticker.db.StickerDatabase
import belbenor.cutout.photoeditor.CutoutApplication
import belbenor.cutout.photoeditor.R
import config.ServerConfig
import model.CutoutStencil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ResourceServer
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import testing.idleUntil
import testing.runWork

/** The shop screens (J4-J8) over the background and stencil catalogues synced from the resource server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShopScreensTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: ResourceServer
    private lateinit var dao: CutoutDao

    @Before
    fun setUp() {
        // A cached thread pool, not a synchronous executor, so workers run on their own threads
        // while the test thread idles the main looper and polls their state.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(Executors.newCachedThreadPool()).build())
        // Port 0 lets the system choose a free port; server.url() carries the chosen port, so the
        // property set next always points at this run's server.
        server = ResourceServer.start(0, File("stubs/server/files"))
        System.setProperty(ServerConfig.SERVER_PROPERTY, server.url())
        // Dropped so that getInstance opens a database for this test instead of returning one left
        // from an earlier test.
        StickerDatabase.instance = null
        dao = StickerDatabase.getInstance(app).getDao() as CutoutDao
        // The start-up sync of the app, with the network there.
        CutoutApplication.syncCatalogue(app)
        // Each config's unique work is named after its file; the loop busy-waits every 10 ms until
        // the first work under that name reaches a finished state, which keeps the two configs'
        // syncs one after the other.
        for (config in arrayOf("cutout_background.json", "cutout_stencil.json")) {
            runWork(app, config)
            while (!WorkManager.getInstance(app).getWorkInfosForUniqueWork(config).get()[0].state.isFinished) Thread.sleep(10)
        }
    }

    @After
    fun tearDown() {
        // Order matters: the database is closed before the singleton is dropped, so the next
        // getInstance cannot hand back a closed database.
        server.stop()
        System.clearProperty(ServerConfig.SERVER_PROPERTY)
        StickerDatabase.instance.database.close()
        StickerDatabase.instance = null
    }

    /** Lays the grid out and taps its tile at position. */
    private fun tap(grid: RecyclerView, position: Int) {
        // Robolectric does not lay views out by itself, so the grid is measured exactly at
        // 1080x1920 and laid out; without this there are no view holders and the !! below throws.
        // The position must fall inside that area for the same reason.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Runs what the click posted to the main thread, such as fragment transactions and
        // LiveData delivery, before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs the block on a new single-thread executor and blocks for its value, so database reads
     * stay off the test thread; a thrown error comes back wrapped in an ExecutionException.
     */
    private fun background(work: () -> Any?): Any? = Executors.newSingleThreadExecutor().submit(work).get()

    @Test
    fun theShopDownloadsAStencilOnItsPageThenAPhotoReturnsBothToTheCaller() {
        // Request code 6 goes in here and is expected back as the photo picker's request code.
        val shop = Robolectric.buildActivity(ShopActivity::class.java, Intent(app, ShopActivity::class.java).putExtra("key_shop_request_code", 6)).setup().get()
        // One leading page plus one per stencil title and one per background title; with 3 stencil
        // and 4 background titles the pager must reach 8 pages.
        val pageCount = 1 + shop.resources.getStringArray(R.array.backgroundStencilTitle).size + shop.resources.getStringArray(R.array.backgroundImageTitle).size
        assertTrue(idleUntil(10) { shop.pagerAdapter.count == pageCount })
        assertEquals(17, shop.titleRecycler.adapter!!.itemCount)

        // The first stencil page lists the "Poster" group.
        shop.viewPager.currentItem = 1
        // A lambda rather than a value, since the pager creates the page fragment later and each
        // poll has to look it up again.
        val poster = { shop.supportFragmentManager.fragments.filterIsInstance<StencilShopFragment>().firstOrNull { it.groupName == "Poster" } }
        assertTrue(idleUntil(10) { poster()?.adapter?.itemCount == 1 })
        val page = poster()!!
        tap(page.recyclerView, 0)
        runWork(app, "stencil/cover/frame.png")
        // The first tap on a stencil that is not yet downloaded only starts its download; status
        // goes from 1, as synced, to 2 once the work has run, and no activity is started for a
        // result meanwhile.
        assertTrue(idleUntil(10) { (page.items[0] as CutoutStencil).status == 2 })
        assertEquals(null, shadowOf(shop).nextStartedActivityForResult)

        // Downloaded, the stencil is chosen and the photo picker opens.
        tap(page.recyclerView, 0)
        // The second tap on the now downloaded stencil starts the photo picker with the shop's
        // request code.
        val pick = shadowOf(shop).nextStartedActivityForResult
        assertEquals(6, pick.requestCode)
        // The picker's reply carries both uris and paths; the shop passes on the path, not the
        // uri, under key_shop_image_uri and finishes.
        shadowOf(shop).receiveResult(pick.intent, Activity.RESULT_OK, Intent()
            .putStringArrayListExtra("key-select-uris", arrayListOf("content://photo")).putStringArrayListExtra("key-select-paths", arrayListOf("/photo.png")))
        assertTrue(shop.isFinishing)
        val result = shadowOf(shop).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(shop).resultCode)
        assertEquals("/photo.png", result.getStringExtra("key_shop_image_uri"))
        assertEquals("frame", result.getStringExtra("key_shop_fileName"))
        assertEquals("Poster", result.getStringExtra("key_background_title"))
        assertEquals(1f, result.getFloatExtra("key_radio_size", 0f))
        assertTrue(result.hasExtra("key_stencil_background_position"))
    }

    @Test
    fun theDetailPageDownloadsABackgroundWithProgressThenOpensThePicker() {
        // Type 1 opens a background and type 0 a stencil, as the failure test uses them.
        val detail = detail("sky", 1).get()
        assertTrue(idleUntil(10) { detail.mBackground != null && detail.mDownloadText.isShown })
        detail.mDownloadText.performClick()
        // The label reads 0% as soon as the tap enqueues the download, before the work has run.
        assertEquals("0%", detail.mShopDetailApply.text.toString())
        runWork(app, "background_cutout/background/sky.png")
        // Once the download ends the progress shows 100, the use button appears and the picker is
        // started without a further tap.
        assertTrue(idleUntil(10) { detail.ivDetailUse.isShown })
        assertEquals(100, detail.mProgress)
        assertEquals(6, shadowOf(detail).nextStartedActivityForResult.requestCode)
    }

    /**
     * Returns the controller rather than the activity, so a test can later drive it through pause,
     * stop and destroy.
     */
    private fun detail(fileName: String, type: Int) = Robolectric.buildActivity(ShopDetailActivity::class.java, Intent(app, ShopDetailActivity::class.java)
        .putExtra("shopDetailRequestCode", 6).putExtra("shopDetailFileName", fileName).putExtra("key_background_type", type)).setup()

    @Test
    fun theDetailPageIgnoresTapsUntilItsItemLoadsAndOffersTheDownloadAgainAfterAFailure() {
        // No item to load: the buttons do nothing.
        val empty = detail("", 1).get()
        // An empty file name loads no item, so the tap must start nothing.
        empty.mDownloadText.performClick()
        assertEquals(null, shadowOf(empty).nextStartedActivityForResult)

        // The server holds the files until the test lets them fail.
        val release = CountDownLatch(1)
        // Every request blocks on the latch and then answers 404, so the downloads stay running
        // until release and then fail.
        val held = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        held.createContext("/") { exchange -> release.await(); exchange.sendResponseHeaders(404, -1); exchange.close() }
        // A pool rather than the default single thread, so one blocked handler does not keep the
        // second page's request from reaching the latch.
        held.executor = Executors.newCachedThreadPool()
        held.start()
        System.setProperty(ServerConfig.SERVER_PROPERTY, "http://127.0.0.1:${held.address.port}/")
        try {
            // A background (its progress observer), then a stencil (its own): running hides the download button.
            val pages = listOf(detail("sky", 1).get() to "background_cutout/background/sky.png", detail("frame", 0).get() to "stencil/cover/frame.png")
            for ((page, tag) in pages) {
                // A background page fills mBackground, a stencil page fills mStencil; either one
                // means its item has loaded.
                assertTrue(idleUntil(10) { (page.mBackground ?: page.mStencil) != null && page.mDownloadText.isShown })
                page.mDownloadText.performClick()
                runWork(app, tag)
                // While its work is still running the download button is gone, whichever observer
                // the page uses.
                assertTrue(idleUntil(10) { page.mDownloadText.visibility == View.GONE })
            }
            // Lets the held requests answer 404, so both downloads fail.
            release.countDown()
            // After the failure each page offers the download again and hides the apply button.
            for ((page, _) in pages) assertTrue(idleUntil(10) { page.mDownloadText.isShown && !page.mShopDetailApply.isShown })
        } finally {
            // Counting down again is harmless once the latch is at zero, and it frees any blocked
            // handler threads if an assertion above threw before the server stops.
            release.countDown()
            held.stop(0)
        }
    }

    /** Rewrites the tables' rows unchanged in one transaction, which the screens' live queries hear of. */
    private fun touch(vararg tables: String) = background {
        // Room sees any write to a table as a change, so UPDATE position = position notifies its
        // observers while leaving every value as it was. One transaction means one notification
        // for all the tables.
        val db = StickerDatabase.instance.database
        db.runInTransaction { for (table in tables) db.openHelper.writableDatabase.execSQL("UPDATE $table SET position = position") }
    }

    /**
     * Thirty rounds of idling the main looper with a 10 ms sleep, about 300 ms, so that any late
     * duplicate delivery arrives before the counts are read.
     */
    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    @Test
    fun shopScreensCountEachCatalogueChangeOnceAndStopFollowingTheCatalogueWhenClosed() {
        val shop = Robolectric.buildActivity(ShopActivity::class.java, Intent(app, ShopActivity::class.java).putExtra("key_shop_request_code", 6)).setup()
        val host = Robolectric.buildActivity(ShopCutoutActivity::class.java, Intent(app, ShopCutoutActivity::class.java).putExtra("key_shop_request_code", 6)).setup()
        val templates = host.get().supportFragmentManager.findFragmentById(R.id.cutout_shop_fragment) as ShopFragment
        val detail = detail("sky", 1)
        // Both pagers have more than their leading page and the detail has its item, so every
        // screen's first load is done before the change under test.
        assertTrue(idleUntil(10) { shop.get().pagerAdapter.count > 1 && templates.pagerAdapter.count > 1 && detail.get().mBackground != null })
        // The shops' retries observe the group lists again; a change still counts once.
        shop.get().observeData()
        templates.observeViewModel()
        settle()
        touch("CutoutStencilGroup")
        assertTrue(idleUntil(10) { shop.get().loadCount == 1 && templates.pendingLoads == 1 })
        settle()
        assertEquals(1, shop.get().loadCount)
        assertEquals(1, templates.pendingLoads)

        // Closed, they hear of changes no more, while an open detail page does.
        val sky = detail.get().mBackground
        // Each screen is closed through its full lifecycle, so its observers should stop receiving
        // changes.
        for (screen in listOf(shop, host, detail)) screen.pause().stop().destroy()
        val open = detail("sky", 1).get()
        assertTrue(idleUntil(10) { open.mBackground != null })
        val seen = open.mBackground
        touch("CutoutStencilGroup", "CutoutBackground")
        // A new instance, compared by identity, shows the open detail page reloaded after the
        // change.
        assertTrue(idleUntil(10) { open.mBackground !== seen })
        settle()
        assertEquals(1, shop.get().loadCount)
        assertEquals(1, templates.pendingLoads)
        // The closed detail page still holds the very object it had before closing.
        assertTrue(sky === detail.get().mBackground)
    }

    @Test
    fun aDownloadedBackgroundWhoseFileIsGoneNeedsDownloadingAgain() {
        // Marks sky as downloaded (type 2) with a local path to a file that is never created.
        background {
            val sky = dao.getItem(101)
            sky.cutoutBackgroundType = 2
            sky.localPath = File(app.filesDir, "gone.png").path
            dao.updateCutoutBackground(sky)
        }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = BackgroundShopFragment().apply { arguments = Bundle().apply { putString("key_group_name", "Scenery") } }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // Scenery lists two backgrounds in the served catalogue.
        assertTrue(idleUntil(10) { page.adapter.itemCount == 2 })
        // Opening the page finds the file missing and puts the row back to type 1, not downloaded.
        assertTrue(idleUntil(10) { background { dao.getItem(101).cutoutBackgroundType } == 1 })
    }

    @Test
    fun theCutoutShopHostsTheTemplatePagesWhoseTileOpensTheDetailPage() {
        // The style type is passed on unchanged to the detail page this test opens.
        val host = Robolectric.buildActivity(ShopCutoutActivity::class.java, Intent(app, ShopCutoutActivity::class.java)
            .putExtra("key_shop_request_code", 6).putExtra("key_shop_style_type", "white")).setup().get()
        val shop = host.supportFragmentManager.findFragmentById(R.id.cutout_shop_fragment) as ShopFragment
        // One leading page plus one per background type title.
        assertTrue(idleUntil(10) { shop.pagerAdapter.count == 1 + host.resources.getStringArray(R.array.backgroundType).size })
        // The home page shows the featured stencil and background, neither downloaded yet.
        val home = { shop.childFragmentManager.fragments.filterIsInstance<app.background.ShopFragment>().firstOrNull() }
        assertTrue(idleUntil(10) { home()?.shopAdapter?.itemCount == 2 })
        tap(home()!!.shopRecycler, 0)
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(ShopDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(6, opened.getIntExtra("shopDetailRequestCode", -1))
        assertEquals("white", opened.getStringExtra("key_shop_style_type"))
        // Either featured item may come first, so the first tile may open either.
        assertTrue(opened.getStringExtra("shopDetailFileName") in listOf("sky", "frame"))
    }
}
