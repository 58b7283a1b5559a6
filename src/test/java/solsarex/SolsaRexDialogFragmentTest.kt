/*
 * Robolectric tests that open SolsaRexDialogFragment in a bare AppCompatActivity on a generated
 * photo and check what the cutout produces. open() shows the dialog, hands it the path or uri and
 * the callback, then waits until the cutout view has loaded and no save is pending. The tests tap
 * the dialog's buttons through click() or send touches to the view. They check the rendered view,
 * the PNG written on save, or the fields the callback records. saveAndRead taps OK and decodes the
 * file whose path onCutoutSuccess or onCutoutSave recorded.
 */
package solsarex

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.DocumentsContract
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import belbenor.cutout.photoeditor.R
import common.ClickRecord
import dialog.ConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import x4.CutoutResult
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.time.Duration
import testing.waitUntil

/**
 * Native graphics mode makes Bitmap pixels and Canvas drawing real, so the pixel checks read
 * actual colours.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SolsaRexDialogFragmentTest {
    /**
     * JUnit makes a new instance for each test, so these fields start null and false in every
     * test.
     */
    private var savedPath: String? = null
    private var savedResult: CutoutResult? = null
    private var dismissed = false

    private val callback = object : SolsaRexDialogFragment.CutoutCallback {
        override fun onDismiss() {
            dismissed = true
        }

        override fun onCutoutLoaded(cutoutResult: CutoutResult?) {}

        override fun onCutoutSuccess(bitmap: Bitmap?, path: String?, cutoutResult: CutoutResult?) {
            savedPath = path
            savedResult = cutoutResult
        }

        override fun onCutoutSave(bitmap: Bitmap?, path: String?, cutoutResult: CutoutResult?) {
            savedPath = path
            savedResult = cutoutResult
        }

        override fun onCutoutCancel() {}
    }

    /** A white 200×160 photo with a red 40×40 square in the middle. */
    private fun photo(): File {
        // The red square covers x 80 to 119 and y 60 to 99, so (100, 80) is red and (5, 5) or (30,
        // 80) are white background.
        val bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        for (x in 80 until 120) for (y in 60 until 100) bitmap.setPixel(x, y, Color.RED)
        val file = File.createTempFile("photo", ".png")
        // PNG is lossless, so the quality value is ignored and the colours read back exactly.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun open(path: String?, uri: Uri?): SolsaRexDialogFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = SolsaRexDialogFragment()
        dialog.arguments = Bundle().apply {
            putInt("SaveType", 3)
            putBoolean("isUri", uri != null)
        }
        // The path, uri and callback are set right after show() and before waitUntil runs the main
        // looper.
        dialog.show(activity.supportFragmentManager, "cutout")
        dialog.imagePath = path
        dialog.imageUri = uri
        dialog.callback = callback
        waitUntil {
            // Waits until the view exists, the image has loaded, no save task is running and the
            // loading overlay is gone.
            dialog.view != null && dialog.solsaRexView.loaded && dialog.solsaRexView.saveTaskCount == 0 &&
                    dialog.requireView().findViewById<View>(R.id.cutout_loading).visibility == View.GONE
        }
        return dialog
    }

    private fun click(dialog: SolsaRexDialogFragment, id: Int) {
        dialog.requireView().findViewById<View>(id).performClick()
        // idleFor moves the looper clock 100 ms, so work posted with a short delay after the click
        // also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun saveAndRead(dialog: SolsaRexDialogFragment): Bitmap {
        // Set to 0 before the tap, so a click recorded earlier in the same process does not carry
        // over to this one.
        ClickRecord.lastClickTime = 0
        click(dialog, R.id.ai_cutout_ok)
        waitUntil { savedPath != null }
        return FileInputStream(savedPath).use { BitmapFactory.decodeStream(it) }
    }

    @Test
    fun okHandsBackThePngCutByTheMask_fromFileAndContentUri() {
        val file = photo()
        val uri = Uri.parse("content://test.photos/photo/1")
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(file) }
        // A photo picked through the downloads provider, whose document ids are not always numbers.
        val downloads = "com.android.providers.downloads.documents"
        // The document id "msf:12" is not a number.
        val download = DocumentsContract.buildDocumentUri(downloads, "msf:12")
        shadowOf(context.contentResolver).registerInputStreamSupplier(download) { FileInputStream(file) }
        // The package manager lists a documents provider for the downloads authority. This lets
        // DocumentsContract treat the uri as a document of an installed provider.
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
                ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = downloads } })
        // Three passes: a plain file path, a content uri, and a downloads document uri.
        for ((path, source) in listOf(file.path to null, null to uri, null to download)) {
            // Cleared each pass, so saveAndRead waits for this pass's save and not the last one's.
            savedPath = null
            val dialog = open(path, source)
            val cutout = saveAndRead(dialog)
            assertEquals(200, cutout.width)
            // The white corner is cut away, leaving it fully transparent.
            assertEquals(0, Color.alpha(cutout.getPixel(5, 5)))
            assertEquals(Color.RED, cutout.getPixel(100, 80))
            assertTrue(savedResult!!.useAi)
        }
    }

    private fun render(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    @Test
    fun eraseStrokeChangesTheMaskAndUndoRestoresIt() {
        val dialog = open(photo().path, null)
        click(dialog, R.id.cutout_rubber)
        val view = dialog.solsaRexView
        // The red square is drawn at the view's centre.
        val x = view.width / 2f
        val y = view.height / 2f
        assertEquals(Color.RED, render(view).getPixel(x.toInt(), y.toInt()))
        val time = SystemClock.uptimeMillis()
        // The stroke runs 40 px horizontally through the centre: down at x - 20, moving to x, up
        // at x + 20.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x - 20, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x + 20, y, 0))
        assertEquals(0, Color.alpha(render(view).getPixel(x.toInt(), y.toInt())))
        // cutout_last undoes the stroke, so the centre is red again.
        click(dialog, R.id.cutout_last)
        assertEquals(Color.RED, render(view).getPixel(x.toInt(), y.toInt()))
    }

    @Test
    fun shapeModeSavesTheImageClippedToTheShape() {
        val dialog = open(photo().path, null)
        click(dialog, R.id.cutout_shape)
        val cutout = saveAndRead(dialog)
        assertTrue(savedResult!!.isShape)
        assertEquals(Color.RED, cutout.getPixel(100, 80))
        // (60, 80) is white photo inside the shape but outside the red square. (30, 80) lies
        // outside the shape and is transparent.
        assertEquals(Color.WHITE, cutout.getPixel(60, 80))
        assertEquals(0, Color.alpha(cutout.getPixel(30, 80)))
    }

    @Test
    fun aTapWhileSavingLongAfterTheLoadLeavesTheSaveAlone() {
        val dialog = open(photo().path, null)
        // The photo loaded 25 s ago (the dialog reads the wall clock, which the looper's clock does not move).
        dialog.lastAiTime -= 25000
        ClickRecord.lastClickTime = 0
        // Two taps in a row while the first save runs.
        dialog.requireView().findViewById<View>(R.id.ai_cutout_ok).performClick()
        dialog.requireView().findViewById<View>(R.id.ai_cutout_ok).performClick()
        // No toast means the second tap did not interrupt or warn about the save in progress.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        waitUntil { savedPath != null }
        assertTrue(savedResult!!.useAi)
    }

    @Test
    fun aScrollEndingAtAGroupsFirstShapeSelectsThatGroup() {
        val dialog = open(photo().path, null)
        click(dialog, R.id.cutout_shape)
        val shapes = dialog.requireView().findViewById<RecyclerView>(R.id.cutout_recycler)
        // The second group (animals) starts at shape 16.
        (shapes.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(16, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // A 1 px smooth scroll gives the list a scroll that ends, and idling 1 s lets it settle.
        shapes.smoothScrollBy(1, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(16, (shapes.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        // Group index 1 is the second group, the one that starts at shape 16.
        assertEquals(1, dialog.shapeTitlePosition)
    }

    @Test
    fun cancelAsksToConfirm() {
        val dialog = open(photo().path, null)
        // Cancel opens a ConfirmDialog and does not dismiss yet. Only confirm_ok reaches the
        // callback's onDismiss.
        click(dialog, R.id.ai_cutout_cancel)
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(confirm is ConfirmDialog && confirm.isShowing)
        assertFalse(dismissed)
        confirm.findViewById<View>(R.id.confirm_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dismissed)
        assertNotNull(dialog)
    }
}
