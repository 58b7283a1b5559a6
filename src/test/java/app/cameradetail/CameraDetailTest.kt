/*
 * Exercises the camera detail screen against a temporary DCIM/Camera folder, which a folder-backed
 * MediaStore provider serves. Before each test a PNG photo and a fake MP4 clip are written. The
 * album repository is loaded, and the screen is opened on the URI of one item. The tests then
 * click the screen's views and check the page, its dialogs and the files on disk. Deleting and
 * renaming only change the disk after a consent round trip: the recorded consent intent is run,
 * and RESULT_OK is fed back to the screen. Queued main-looper work is run with idle() before any
 * effect is read.
 */
package app.cameradetail

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.test.core.app.ApplicationProvider
import app.dialog.DeleteDialog
import app.dialog.InputDialog
import app.dialog.MediaDetailDialog
import belbenor.cutout.photoeditor.R
import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraSimpleDetailActivity
import kotlinx.coroutines.runBlocking
import media.AlbumRepository
import mediastore.FolderMediaProvider
import mediastore.MediaConsentActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.awt.image.BufferedImage
import java.io.File
import java.util.Random
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CameraDetailTest {
    /**
     * A fresh folder is made for each test and deleted afterwards, so every test starts with
     * exactly the two files written in serveMedia.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Set in serveMedia; tests use it to check files on disk, and open() sends its path as the
     * album path extra.
     */
    private lateinit var camera: File

    @Before
    fun serveMedia() {
        // The two names make a nested DCIM/Camera folder under the temporary root.
        camera = tmp.newFolder("DCIM", "Camera")
        // Noise, so that the photo is over 1 KB.
        val image = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        // A fixed seed gives the same pixels on every run, and random pixels barely compress, so
        // the PNG stays at 1024 bytes or more and the size check below has a non-zero K value.
        val random = Random(1)
        for (x in 0 until 40) for (y in 0 until 30) image.setRGB(x, y, random.nextInt())
        ImageIO.write(image, "png", File(camera, "photo.png"))
        // The 2048 zero bytes are no real video; open() supplies the clip's playback details to
        // ShadowMediaPlayer.
        File(camera, "clip.mp4").writeBytes(ByteArray(2048))
        // The provider is pointed at the temporary root before it is registered under the
        // MediaStore authority, so the app's media queries are answered from these files.
        FolderMediaProvider.folder = tmp.root
        Robolectric.setupContentProvider(FolderMediaProvider::class.java, MediaStore.AUTHORITY)
    }

    /**
     * Runs every task now due on the main looper; work on other threads is not waited for.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the camera detail screen on the file name and waits until it shows it. */
    private fun open(name: String): CameraSimpleDetailActivity {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // runBlocking finishes the load before items is read; first() throws if no item's path
        // ends with the given name.
        runBlocking { AlbumRepository.load(context, 0) }
        val uri = AlbumRepository.items.first { it.path.endsWith(name) }.uri
        // ShadowMediaPlayer needs media info registered for a data source before playing it: here
        // a 4000 ms duration with no preparation delay, only for .mp4 names.
        if (name.endsWith(".mp4")) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(4000, 0))
        val intent = Intent(context, CameraSimpleDetailActivity::class.java).setData(uri).putExtra("key-album-path", camera.path)
        val activity = Robolectric.buildActivity(CameraSimpleDetailActivity::class.java, intent).setup().get()
        // Polls up to 500 times, about 5 s, and sleeps between idles so that background loading
        // can go on. It stops once the page has an item, and it never fails on its own: a timeout
        // shows up in the later asserts.
        for (i in 0 until 500) {
            idle()
            if (page(activity).currentItem != null) break
            Thread.sleep(10)
        }
        // One more idle flushes work posted during the last poll round.
        idle()
        return activity
    }

    /**
     * Photos are also expected on a VideoDetailFragment; any other fragment type throws
     * ClassCastException.
     */
    private fun page(activity: CameraSimpleDetailActivity) = activity.currentFragment() as VideoDetailFragment

    /** The system's consent screen says yes to the request the page sent, and the page hears it. */
    private fun consent(activity: Activity, requestCode: Int) {
        // Takes the newest intent the application recorded as started, which should be the consent
        // request the page just sent.
        val request = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        Robolectric.buildActivity(MediaConsentActivity::class.java, request).setup()
        // Only after this result arrives, with the request code the test passes, does the page
        // carry out its pending change.
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, null)
        idle()
    }

    @Test
    fun aPhotoShowsWithItsNameAndInfoShowsItsSizeAndResolution() {
        val activity = open("photo.png")
        val page = page(activity)
        assertEquals("photo.png", page.title.text.toString())
        // A photo offers no play button; only the clip test expects it visible.
        assertEquals(View.GONE, page.playButton.visibility)

        activity.findViewById<View>(R.id.detail_info).performClick()
        idle()
        val info = page.childFragmentManager.fragments.filterIsInstance<MediaDetailDialog>().single()
        // Whole kilobytes by integer division: for example 1500 bytes gives "1 K", which is why
        // the size must be at least 1024 bytes.
        val size = File(camera, "photo.png").length() / 1024
        assertTrue(size > 0)
        assertEquals("$size K", info.sizeView.text.toString())
        // These are the 40 by 30 pixels of the BufferedImage written in serveMedia.
        assertEquals("40 x 30", info.resolutionView.text.toString())
        assertEquals(View.GONE, info.durationLayout.visibility)
    }

    @Test
    fun aVideoPlaysAndPausesAndTheMuteChoiceIsKept() {
        val activity = open("clip.mp4")
        val page = page(activity)
        assertEquals(View.VISIBLE, page.playButton.visibility)
        // While playing, the button is selected and isPaused is false; a second tap reverses both.
        page.playButton.performClick()
        idle()
        assertTrue(page.playButton.isSelected)
        assertFalse(page.isPaused)
        page.playButton.performClick()
        idle()
        assertFalse(page.playButton.isSelected)
        assertTrue(page.isPaused)

        // Videos start muted; a tap turns the sound on, for the next video too.
        assertFalse(page.muteButton.isSelected)
        page.muteButton.performClick()
        assertTrue(page.muteButton.isSelected)
        // The preference is read with a default of true, so false proves the tap actually stored
        // the unmuted choice.
        assertFalse(page.prefs.preferences.getBoolean("key-video-play-mute", true))
    }

    @Test
    fun deleteRemovesTheFileOnceConfirmedAndCloses() {
        val activity = open("photo.png")
        activity.findViewById<View>(R.id.detail_delete).performClick()
        // The click shows the dialog at once, so the latest dialog is the delete dialog.
        val dialog = ShadowDialog.getLatestDialog() as DeleteDialog
        // Its "move to trash" checkbox is not offered.
        assertEquals(View.GONE, dialog.deleteCheck.visibility)
        // The file must still exist until the dialog is confirmed and consent is given.
        assertTrue(File(camera, "photo.png").exists())
        dialog.confirmView.performClick()
        consent(activity, 2)
        assertFalse(File(camera, "photo.png").exists())
        assertTrue(activity.isFinishing)
        // Closing reports RESULT_OK to whoever opened the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun renameAsksForANameThatMayNotBeEmptyAndRenamesTheFile() {
        val activity = open("photo.png")
        val page = page(activity)
        activity.findViewById<View>(R.id.detail_more).performClick()
        // The "more" popup's rename item (an appcompat popup, which Robolectric does not record).
        val more = PopupMenu(activity, page.bottomControlBar).apply { inflate(R.menu.menu_camera_simple_detail_more) }
        page.moreMenuListener.onMenuItemClick(more.menu.findItem(R.id.camera_simple_detail_rename))
        val dialog = ShadowDialog.getLatestDialog() as InputDialog
        // The name is offered without its extension.
        assertEquals("photo", dialog.inputView.text.toString())

        // Cleared, the name cannot be confirmed.
        dialog.deleteView.performClick()
        assertFalse(dialog.confirmView.isEnabled)
        assertEquals(View.GONE, dialog.deleteView.visibility)

        dialog.inputView.setText("holiday")
        assertTrue(dialog.confirmView.isEnabled)
        dialog.confirmView.performClick()
        // Only the base name is typed, and the .png extension is kept, so "holiday" becomes
        // holiday.png on disk and in the title.
        consent(activity, 3)
        assertFalse(File(camera, "photo.png").exists())
        assertTrue(File(camera, "holiday.png").exists())
        assertEquals("holiday.png", page.title.text.toString())
    }
}
