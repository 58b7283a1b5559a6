/*
 * Robolectric tests that drive the gallery picker screens against three files in a temporary
 * DCIM/Camera folder, which FolderMediaProvider serves under the MediaStore authority. Most tests
 * start the picker through picker(), which launches it the way GallerySelectHelper does and keeps
 * its ActivityController. Each test then waits in load() until the grid holds this test's files
 * and is laid out at 1080×1920. It acts through cell() and click() and checks the activity result,
 * the selection or the span count. The @Before step swaps in a fresh default EventBus and
 * recreates the media, so no test sees the screens or files of another.
 */
package gallery

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import ads.NativeAdManager
import app.gallery.GallerySelectHelper
import app.util.GridMetrics
import belbenor.cutout.photoeditor.R
import com.fenvaro.photos.gallery.simple.ui.children.CutoutAlbumChildrenActivity
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import event.ActivityReenterEvent
import gallery.media.BaseMediaFragment
import gallery.select.SelectListFragment
import mediastore.FolderMediaProvider
import app.gallery.model.MediaItem
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryPickerTest {
    /**
     * Each test gets a new root folder, and the DCIM/Camera media lives under it, so load() can
     * tell this test's items by their path prefix.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun serveMedia() {
        // A new default EventBus: the screens of earlier tests stay registered on the old one.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // newFolder with two names creates the nested folder tmp/DCIM/Camera.
        val dir = tmp.newFolder("DCIM", "Camera")
        // a.png is the older one: the grid shows the newest first.
        File(dir, "a.png").apply { writeBytes(byteArrayOf(1, 2, 3)); setLastModified(1_000_000) }
        File(dir, "b.jpg").apply { writeBytes(byteArrayOf(4, 5, 6)); setLastModified(2_000_000) }
        // c.mp4 is the oldest file and the only video. In the all-media grid the order is b.jpg,
        // a.png, c.mp4 (positions 0, 1, 2); the photo grid shows b.jpg, a.png.
        File(dir, "c.mp4").apply { writeBytes(byteArrayOf(7, 8, 9)); setLastModified(500_000) }
        // The folder is set before the provider is registered, so the provider lists this test's
        // files.
        FolderMediaProvider.folder = tmp.root
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore queries to the folder
        // provider.
        Robolectric.setupContentProvider(FolderMediaProvider::class.java, MediaStore.AUTHORITY)
    }

    /**
     * Launches from a bare host activity with request code 7, takes the intent the helper started
     * and adds the test's extras before building the picker. In these tests type 1 gives the
     * two-photo grid and type 0 gives all three items. min and max bound the pick count.
     */
    private fun picker(type: Int, min: Int, max: Int, extras: Bundle.() -> Unit = {}): CGallerySelectActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        GallerySelectHelper.launch(host, 7, type, min, max, true, true, null, false, false, false)
        // nextStartedActivityForResult takes the start that the launch recorded, so the picker is
        // built from the exact intent the helper made.
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        intent.putExtras(Bundle().apply(extras))
        // The controller is kept so that tests can pause or recreate this same activity.
        controller = Robolectric.buildActivity(CGallerySelectActivity::class.java, intent).setup()
        return controller.get()
    }

    /**
     * This is set only by picker(). A test that builds its activity directly, like the openGallery
     * test, must not touch it.
     */
    private lateinit var controller: ActivityController<CGallerySelectActivity>

    /**
     * The first fragment is either the grid itself or a host that holds grids among its child
     * fragments. The first BaseMediaFragment is returned; [0] throws if there is none.
     */
    private fun grid(activity: FragmentActivity): BaseMediaFragment {
        val host = activity.supportFragmentManager.fragments[0]
        val fragments = if (host is BaseMediaFragment) listOf(host) else host.childFragmentManager.fragments
        return fragments.filterIsInstance<BaseMediaFragment>()[0]
    }

    /** Waits for the media load, then lays the grid out and returns its item count. */
    private fun load(activity: FragmentActivity, count: Int): RecyclerView {
        val rv = grid(activity).getMediaRecyclerView()
        // Until this test's files (not those of an earlier load) are in the grid.
        val loaded = { grid(activity).getAdapter().getData().all { (it as MediaItem).path.startsWith(tmp.root.path) } }
        // Polls up to 500 rounds with 10 ms sleeps, about 5 s. Each round runs the main looper,
        // and the sleep gives the background media query time to deliver.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (rv.adapter!!.itemCount == count && loaded()) break
            Thread.sleep(10)
        }
        // Fails here if the expected count never showed up, before any cell lookup can hit a null
        // holder.
        assertEquals(count, rv.adapter!!.itemCount)
        // An exact measure and layout makes the RecyclerView bind view holders for the visible
        // positions. Without it, cell() finds no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    /**
     * The !! throws when the position has not been laid out, for example when it is off screen.
     */
    private fun cell(rv: RecyclerView, position: Int, id: Int): View =
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling runs the work the click posted, so the assertions see its effect.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun openGalleryOpensThePickerForOnePhotoThatAPickReturnsAtOnce() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        GallerySelectHelper.openGallery(host)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(CGallerySelectActivity::class.java.name, started.intent.component!!.className)
        // openGallery starts the picker with request code 4 and the sample flag, unlike picker(),
        // which uses 7.
        assertEquals(4, started.requestCode)
        assertTrue(started.intent.getBooleanExtra("args-contain-sample", false))

        val picker = Robolectric.buildActivity(CGallerySelectActivity::class.java, started.intent).setup().get()
        // Two items: this entry shows only the photos.
        val rv = load(picker, 2)
        // With no native ad source, no ad load is left pending for the grids that come later.
        assertFalse(NativeAdManager.instance!!.loading)
        // The multi-pick bar is hidden because this picker takes a single photo.
        assertEquals(View.GONE, picker.findViewById<View>(R.id.select_multi_layout).visibility)
        // Position 1 is a.png, the older photo. Tapping its select mark ends the picker at once
        // with that path.
        cell(rv, 1, R.id.media_select).performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertTrue(shadowOf(picker).resultIntent.getStringArrayListExtra("key-select-paths")!![0].endsWith("a.png"))
    }

    @Test
    fun aLongPressPicksAndNextReturnsTheUrisPathsAndMimeTypes() {
        val picker = picker(1, 1, 9)
        // The photo grid shows b.jpg at position 0 and a.png at position 1.
        val rv = load(picker, 2)
        // A long press picks the item and starts a drag selection from it.
        cell(rv, 0, R.id.iv_image).performLongClick()
        click(picker, R.id.cgallery_select_multi_next)

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val data = shadowOf(picker).resultIntent
        val uris = data.getParcelableArrayListExtra<Uri>("key-select-uris")!!
        assertEquals(1, uris.size)
        // The intent's own data is the first picked uri, as well as the list.
        assertEquals(uris[0], data.data)
        assertTrue(uris[0].toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
        assertTrue(data.getStringArrayListExtra("key-select-paths")!![0].endsWith("b.jpg"))
        assertEquals(listOf("image/jpeg"), data.getStringArrayListExtra("key-select-mime-types"))
    }

    @Test
    fun nextStaysDisabledBelowTheMinimumAndTheStripRemovesAPick() {
        // The minimum is 2, so Next stays disabled until two items are picked.
        val picker = picker(1, 2, 9)
        val rv = load(picker, 2)
        val next = picker.findViewById<View>(R.id.cgallery_select_multi_next)
        cell(rv, 0, R.id.media_select).performClick()
        assertFalse(next.isEnabled)
        cell(rv, 1, R.id.media_select).performClick()
        assertTrue(next.isEnabled)
        // Idling lets the grid rebind the badges, so the second pick shows its number.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2", (cell(rv, 1, R.id.media_select) as android.widget.TextView).text.toString())

        // A tap on the strip drops the first pick; the grid keeps the other one, now numbered 1.
        val strip = picker.findViewById<RecyclerView>(R.id.cgallery_select_picked_list)
        // A 0 spec is UNSPECIFIED with no size, so the strip measures to its content before the
        // layout creates its first holder.
        strip.measure(0, 0)
        strip.layout(0, 0, 1080, 200)
        strip.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(next.isEnabled)
        assertEquals(listOf(grid(picker).getAdapter().getItem(1)), grid(picker).selectedItems)
        // A fresh layout rebinds the grid cells after the strip changed the selection.
        rv.layout(0, 0, 1080, 1920)
        assertFalse(cell(rv, 0, R.id.media_select).isSelected)
        assertEquals("1", (cell(rv, 1, R.id.media_select) as android.widget.TextView).text.toString())
    }

    @Test
    fun theLimitStopsAPickAndTheTabsFilter() {
        // Type 0 shows all three items, and max 1 permits only one pick.
        val picker = picker(0, 1, 1)
        val rv = load(picker, 3)
        val list = grid(picker) as SelectListFragment
        // A limit of 0 makes every pick exceed it, so the tap below must leave the selection
        // empty.
        list.maxSelectCount = 0
        cell(rv, 0, R.id.media_select).performClick()
        assertTrue(list.selectedItems.isEmpty())

        click(picker, R.id.select_video_txt)
        // The video tab leaves only c.mp4.
        assertEquals(listOf("video/mp4"), list.getAdapter().getData().map { (it as MediaItem).mimeType })
        click(picker, R.id.select_photo_txt)
        assertEquals(2, list.getAdapter().itemCount)
        // After a rotation the photo tab stays chosen and its grid still shows the photos alone.
        val rotated = controller.recreate().get()
        load(rotated, 2)
        assertTrue(rotated.findViewById<View>(R.id.select_photo_txt).isSelected)
        click(rotated, R.id.select_all_txt)
        assertEquals(3, grid(rotated).getAdapter().itemCount)
    }

    @Test
    fun theTimeSlotPickerFillsTheSlotsInOrder() {
        // Two time slots, 3000 and 90000, make two picks required before Next is enabled.
        val picker = picker(0, 1, 9) { putLongArray("key-select-video-times", longArrayOf(3000, 90000)) }
        val rv = load(picker, 3)
        val next = picker.findViewById<View>(R.id.cgallery_select_multi_next)
        // Position 2 is c.mp4, the video, and it fills the first slot. Position 0, b.jpg, fills
        // the second.
        cell(rv, 2, R.id.media_select).performClick()
        assertFalse(next.isEnabled)
        cell(rv, 0, R.id.media_select).performClick()
        assertTrue(next.isEnabled)
        click(picker, R.id.cgallery_select_multi_next)

        val paths = shadowOf(picker).resultIntent.getStringArrayListExtra("key-select-paths")!!
        // The result lists the paths in slot order, c.mp4 then b.jpg, not in grid order.
        assertEquals(listOf("c.mp4", "b.jpg"), paths.map { File(it).name })
    }

    @Test
    fun openingAnItemStartsTheDetailWhichPicksAndHandsTheItemBack() {
        val picker = picker(1, 1, 9)
        val rv = load(picker, 2)
        // Tapping the image, not the select mark, opens the detail screen for a.png instead of
        // picking it.
        cell(rv, 1, R.id.iv_image).performClick()
        val intent = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(SelectDetailActivity::class.java.name, intent.component!!.className)
        val item = intent.getParcelableExtra<MediaItem>("args-items")!!
        assertTrue(item.path.endsWith("a.png"))

        // The picker is paused, as it would be behind a started activity, before the detail screen
        // comes up.
        controller.pause()
        val detail = Robolectric.buildActivity(SelectDetailActivity::class.java, intent).setup().get()
        click(detail, R.id.select_detail_check)
        // The check in the detail screen picks the item in the picker's grid too.
        assertEquals(listOf(item), grid(picker).selectedItems)
        detail.onBackPressed()
        assertEquals(item, shadowOf(detail).resultIntent.getParcelableExtra<MediaItem>("key-result-shared"))
    }

    @Test
    fun returningFromTheDetailToAnItemOffScreenStartsTheEnterTransitionOnceItIsLaidOut() {
        // The ten extra files keep their current modified time, so they come before b.jpg and
        // a.png. Position 11 is a.png, the last cell.
        for (i in 0 until 10) File(tmp.root, "DCIM/Camera/p$i.png").writeBytes(byteArrayOf(1))
        val picker = picker(1, 1, 9)
        val rv = load(picker, 12)
        // A 10 px tall grid lays out only its first row, so position 11 stays off screen.
        fun layOutOneRow() {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 10)
        }
        layOutOneRow()
        // The reenter event names the item and the fragment to return to.
        EventBus.getDefault().post(ActivityReenterEvent(grid(picker).getAdapter().getItem(11) as MediaItem, "SelectListFragment"))
        // The first global layout comes before the grid has scrolled to the item; the next follows its layout.
        rv.viewTreeObserver.dispatchOnGlobalLayout()
        layOutOneRow()
        rv.viewTreeObserver.dispatchOnGlobalLayout()
        // Reads Activity's private transition state by reflection. mIsEnterPostponed false means
        // the enter transition that was held back has been started.
        val transitions = Activity::class.java.getDeclaredField("mActivityTransitionState").apply { isAccessible = true }.get(picker)
        assertFalse(transitions.javaClass.getDeclaredField("mIsEnterPostponed").apply { isAccessible = true }.getBoolean(transitions))
    }

    @Test
    fun aPinchOnTheGridChangesTheColumnsAndOpensNoItem() {
        val picker = picker(1, 1, 9)
        val rv = load(picker, 2)
        // The first finger lands on the second cell, the second beside it, and both spread apart.
        fun event(action: Int, vararg xs: Float): MotionEvent {
            val properties = Array(xs.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = 40f; pressure = 1f; size = 1f } }
            return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xs.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        rv.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 400f))
        // Pointer index 1 is packed into the action bits, so this is the second finger going down.
        rv.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400f, 500f))
        // Over 10 steps pointer 0 moves from 400 to 100 and pointer 1 from 500 to 1000, so the gap
        // between the fingers grows from 100 to 900 px.
        for (step in 1..10) rv.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 400f - step * 30, 500f + step * 50))
        rv.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 1000f))
        rv.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100f))
        shadowOf(Looper.getMainLooper()).idle()
        // The spread leaves the grid at 3 columns.
        assertEquals(3, grid(picker).getLayoutManager().spanCount)
        // No detail screen starts, so the pinch did not count as a tap on the cell under the first
        // finger.
        assertEquals(null, shadowOf(picker).nextStartedActivityForResult)
    }

    @Test
    fun theAlbumChildrenScreenShowsTheMediaAndZoomChangesColumns() {
        // key-full-screen false is the only extra given. The screen lists all three items.
        val intent = Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), CutoutAlbumChildrenActivity::class.java)
            .putExtra("key-full-screen", false)
        val children = Robolectric.buildActivity(CutoutAlbumChildrenActivity::class.java, intent).setup()
        load(children.get(), 3)
        val fragment = grid(children.get())
        // One zoom-out step gives 5 columns, and two zoom-in steps bring the grid back to 3.
        fragment.createScaleListener().onZoomOut()
        assertEquals(5, fragment.getLayoutManager().spanCount)
        fragment.createScaleListener().onZoomIn()
        fragment.createScaleListener().onZoomIn()
        assertEquals(3, fragment.getLayoutManager().spanCount)

        // A rotation keeps the grid with its saved state: three portrait columns in landscape measure.
        RuntimeEnvironment.setQualifiers("+land")
        val rotated = children.recreate().get()
        load(rotated, 3)
        // The expected count comes through GridMetrics.resolveMappedValue from the saved 3, not
        // from a fixed number.
        assertEquals(GridMetrics.resolveMappedValue(3), grid(rotated).getLayoutManager().spanCount)
    }
}
