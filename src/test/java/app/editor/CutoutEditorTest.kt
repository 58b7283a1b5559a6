/*
 * Follows a picked photo through the cutout library activity into the background editor, and tests
 * the editor's cutout tool, save button and home button. The input is a white photo with a red
 * square in the middle. assertCut checks that a corner point became transparent while the centre
 * stayed red. Native graphics mode makes Bitmap pixel work real, and media writes go to the
 * folder-backed provider under the temporary root. Each cutout dialog is awaited until it is ready
 * and then tapped through cutout(); other background steps are awaited with waitUntil. The cutout
 * provider is saved when the test instance is created and restored after each test, because one
 * test clears it.
 */
package app.editor

import aa.EditorLauncher
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.background.NewBackgroundFragment
import app.background.SaveResultFragment
import app.cutout.intent.PhotoCutoutLauncher
import app.provider.CutoutProviderHolder
import belbenor.cutout.photoeditor.MainActivity
import belbenor.cutout.photoeditor.R
import belbenor.cutout.photoeditor.activity.SolsaRexBackgroundActivity
import com.fenvaro.aicutoutlib.SolsaRexLibraryActivity
import common.ClickRecord
import mediastore.FolderMediaProvider
import model.CutoutStencil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import solsarex.SolsaRexDialogFragment
import java.io.File
import java.io.FileOutputStream
import testing.waitUntil

/** J20 (a picked photo through the cutout library into the editor) and J23 (the editor's cutout hooks, saving, home). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CutoutEditorTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * JUnit creates a new instance per test, so this captures the provider before the test body
     * can replace it.
     */
    private val provider = CutoutProviderHolder.getCutoutProvider()

    @Before
    fun setUp() {
        FolderMediaProvider.folder = tmp.root
        Robolectric.setupContentProvider(FolderMediaProvider::class.java, MediaStore.AUTHORITY)
    }

    /**
     * Restoring it stops the null set by the no-launcher test from reaching later tests.
     */
    @After
    fun tearDown() = CutoutProviderHolder.setCutoutProvider(provider)

    /** A white 200×160 photo with a red 40×40 square in the middle. */
    private fun photo(): File {
        val bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        // The square covers x 80 to 119 and y 60 to 99, so the centre (100, 80) lies inside it.
        for (x in 80 until 120) for (y in 60 until 100) bitmap.setPixel(x, y, Color.RED)
        // An unnamed new folder per call lets one test make several photos without overwriting
        // them.
        val file = File(tmp.newFolder(), "photo.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun dialogs(activity: FragmentActivity) = activity.supportFragmentManager.fragments.filterIsInstance<SolsaRexDialogFragment>()

    /** Waits for the cutout dialog to show its photo, then taps OK (or cancel). */
    private fun cutout(activity: FragmentActivity, button: Int = R.id.ai_cutout_ok): SolsaRexDialogFragment {
        // The dialog is added asynchronously. single() then fails if more than one dialog exists,
        // which the repeated-tap test relies on.
        waitUntil { dialogs(activity).isNotEmpty() }
        val dialog = dialogs(activity).single()
        // The tap waits until the view exists, the picture is loaded, no save task is pending and
        // the loading view is hidden, so OK acts on a finished cutout.
        waitUntil {
            dialog.view != null && dialog.solsaRexView.loaded && dialog.solsaRexView.saveTaskCount == 0 &&
                    dialog.requireView().findViewById<View>(R.id.cutout_loading).visibility == View.GONE
        }
        ClickRecord.lastClickTime = 0
        dialog.requireView().findViewById<View>(button).performClick()
        return dialog
    }

    /** True where the picture is cut: clear around the red square, red inside it. */
    private fun assertCut(picture: Bitmap) {
        // On a 200 by 160 picture this is pixel (5, 5), white in the photo and so expected clear.
        // Dividing by the size keeps the same relative point if the result has other dimensions.
        assertEquals(0, Color.alpha(picture.getPixel(picture.width / 40, picture.height / 32)))
        assertEquals(Color.RED, picture.getPixel(picture.width / 2, picture.height / 2))
    }

    private fun editor(intent: Intent): SolsaRexBackgroundActivity =
        Robolectric.buildActivity(SolsaRexBackgroundActivity::class.java, intent).setup().get()

    /**
     * A null argument leaves its extras out, so tests can open the editor with no image, or with
     * an image but no cutout state.
     */
    private fun editorIntent(path: String?, result: x4.CutoutResult?) = Intent().apply {
        if (path != null) putExtra(EditorLauncher.KEY_IMAGE_PATH, path)
        if (result != null) {
            putExtra(EditorLauncher.KEY_CUTOUT_PATH, result.path)
            putExtra(EditorLauncher.KEY_USE_AI, result.useAi)
        }
    }

    /** The library opened on photo with the shop's stencil; on OK it hands its result on. */
    private fun openLibrary(photo: Uri): SolsaRexLibraryActivity {
        val shop = Robolectric.buildActivity(Activity::class.java).setup().get()
        val stencil = CutoutStencil(1, "stencil", "s1").apply { category = "hot"; position = 2; cutoutWidth = 1000; cutoutHeight = 1000 }
        // The photo goes in as a one-element "key-select-uris" list. A bare FragmentActivity is
        // made only to supply a fragment manager.
        PhotoCutoutLauncher.openCutout(shop, stencil, null, Intent().putParcelableArrayListExtra("key-select-uris", arrayListOf(photo)),
            FragmentActivity().supportFragmentManager, true)
        // openCutout must start the library, with the photo's URI as a string in "imageUri".
        val intent = shadowOf(shop).nextStartedActivity
        assertEquals(SolsaRexLibraryActivity::class.java.name, intent.component!!.className)
        assertEquals(photo.toString(), intent.getStringExtra("imageUri"))
        return Robolectric.buildActivity(SolsaRexLibraryActivity::class.java, intent).setup().get()
    }

    @Test
    fun aPickedPhotoIsCutAndTheCutOutOpensInTheEditorWithTheShopItem() {
        val library = openLibrary(Uri.fromFile(photo()))
        cutout(library)
        waitUntil { library.isFinishing }
        val intent = shadowOf(library).nextStartedActivity
        assertEquals(SolsaRexBackgroundActivity::class.java.name, intent.component!!.className)
        // The editor intent's image path already holds the cut picture, not the original photo.
        assertCut(BitmapFactory.decodeFile(intent.getStringExtra(EditorLauncher.KEY_IMAGE_PATH)))

        val editor = editor(intent)
        assertCut(editor.cutoutLayer.bitmap)
        val panel = editor.supportFragmentManager.findFragmentByTag("mNewBackgroundFragment") as NewBackgroundFragment
        // The panel gets the stencil's file name, and a size ratio of 1 for its equal 1000 by 1000
        // width and height.
        assertEquals("s1", panel.shopFileName)
        assertEquals(1f, panel.radioSize, 0.001f)
    }

    @Test
    fun withoutTheCutoutLauncherTheLibraryOpensNoEditor() {
        // Without a provider the library still finishes on OK, but no editor is started.
        CutoutProviderHolder.setCutoutProvider(null)
        val library = openLibrary(Uri.fromFile(photo()))
        cutout(library)
        waitUntil { library.isFinishing }
        assertNull(shadowOf(library).nextStartedActivity)
    }

    @Test
    fun theEditorSavesTheCutOutOverItsBackgroundToTheGalleryAndGoesHome() {
        // decodeFile gives an immutable bitmap, so a mutable copy is needed before the white
        // pixels are cleared. Only the red square stays opaque.
        val cut = BitmapFactory.decodeFile(photo().path).copy(Bitmap.Config.ARGB_8888, true)
        for (x in 0 until 200) for (y in 0 until 160) if (cut.getPixel(x, y) == Color.WHITE) cut.setPixel(x, y, Color.TRANSPARENT)
        val file = File(tmp.root, "cut.png").apply { FileOutputStream(this).use { cut.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val editor = editor(editorIntent(file.path, null))
        editor.findViewById<View>(R.id.editor_save).performClick()
        val screen = editor.saveFragment as SaveResultFragment
        // Saving runs in the background; savedUri stays null until the picture is written.
        waitUntil { screen.savedUri != null }
        // The saved picture is read back through the content resolver, so it comes from the
        // folder-backed provider.
        val picture = editor.contentResolver.openInputStream(screen.savedUri).use { BitmapFactory.decodeStream(it) }
        assertEquals(Color.RED, picture.getPixel(picture.width / 2, picture.height / 2))
        // Pixel (5, 5) was transparent in cut.png, so white here shows that the saved picture was
        // drawn over a background rather than left clear.
        assertEquals(Color.WHITE, picture.getPixel(5, 5))

        editor.findViewById<View>(R.id.editor_home).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(editor).nextStartedActivity.component!!.className)
    }

    @Test
    fun theCutoutToolCutsThePhotoAgainWithItsCutoutStateOnceAtATime() {
        val photo = photo()
        val editor = editor(editorIntent(photo.path, x4.CutoutResult().apply { path = photo.path; useAi = true }))
        // The tool is tapped twice. cutout() then requires a single dialog, which proves the
        // second tap opened no other cutout while one was running.
        editor.findViewById<View>(R.id.editor_tool_cutout).performClick()
        editor.findViewById<View>(R.id.editor_tool_cutout).performClick()
        val dialog = cutout(editor)
        // With a cutout state, the dialog cuts the original photo named in that state.
        assertEquals(photo.path, dialog.imagePath)
        // cutoutRunning falls back to false once the result has been applied to the layer.
        waitUntil { !editor.cutoutRunning }
        assertCut(editor.cutoutLayer.bitmap)
    }

    @Test
    fun withNoCutoutStateTheToolCutsTheLayersOwnPicture() {
        val editor = editor(editorIntent(photo().path, null))
        editor.findViewById<View>(R.id.editor_tool_cutout).performClick()
        val dialog = cutout(editor)
        // With no state, the dialog opens on the layer's own result file. A new resultPath then
        // marks the applied cut.
        assertEquals(editor.cutoutHolder.resultPath, dialog.imagePath)
        waitUntil { editor.cutoutHolder.resultPath != dialog.imagePath }
        assertCut(editor.cutoutLayer.bitmap)
    }

    @Test
    fun withNoLayerTheToolCutsAPickedPhoto() {
        val photo = Uri.fromFile(photo())
        val editor = editor(editorIntent(null, null))
        editor.findViewById<View>(R.id.editor_tool_cutout).performClick()
        // With no layer, the tool starts a picker for a result, and the test answers it with a
        // list holding the photo's URI.
        val pick = shadowOf(editor).nextStartedActivityForResult
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("key-select-uris", arrayListOf(photo)))
        assertEquals(photo, cutout(editor).imageUri)
        // The layer only exists once the picked photo's cutout has been applied.
        waitUntil { editor.cutoutLayer != null }
        assertCut(editor.cutoutLayer.bitmap)
    }
}
