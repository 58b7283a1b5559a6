package belbenor.cutout.photoeditor

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import config.ServerConfig
import mediastore.FolderMediaProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.ResourceServer
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the app as a person would (README: "Start the app"): the resource server stand-in serves
 * stubs/server/files, the media stand-in serves target/start/media (one sample photo), and the launcher
 * activity runs under Robolectric. Each screen it reaches is written to target/start as a PNG with a
 * plain dump of its views: the home screen, its template tab, Settings, the gallery picker and the
 * cutout the picked photo opens.
 */
object StartApp {
    val out = File("target/start")

    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        out.deleteRecursively()
        out.mkdirs()
        val server = ResourceServer.start(0, File("stubs/server/files"))
        System.setProperty(ServerConfig.SERVER_PROPERTY, server.url())
        val result = JUnitCore.runClasses(Session::class.java)
        server.stop()
        result.failures.forEach { println(it.trace) }
        println(if (result.wasSuccessful()) "Screens written to ${out.absolutePath}" else "the start failed")
        // The app's thread pools would keep the JVM alive: the start ends here.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    /** Native graphics, so that the screens are really drawn. */
    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    class Session {
        /** The phone's network is up and validated, as WorkManager's network constraint asks; its listeners are told. */
        private fun networkUp() {
            val connectivity = ApplicationProvider.getApplicationContext<Application>().getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities) }
        }

        private fun idle(seconds: Int) {
            for (i in 0 until seconds * 20) {
                networkUp()
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
        }

        /** The activity's window, and that of each dialog it shows. */
        private fun shot(activity: Activity, name: String) {
            idle(2)
            shot(activity.window.decorView, name)
            val dialogs = (activity as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager?.fragments
                ?.filterIsInstance<androidx.fragment.app.DialogFragment>()?.mapNotNull { it.dialog?.window?.decorView }
            dialogs?.forEachIndexed { i, view -> shot(view, "$name-dialog${i + 1}") }
            println("$name: ${activity.javaClass.simpleName}")
        }

        private fun shot(root: View, name: String) {
            val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.WHITE)
            root.draw(Canvas(bitmap))
            File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            File(out, "$name.txt").writeText(StringBuilder().also { dump(root, "", it) }.toString())
        }

        private fun dump(view: View, indent: String, text: StringBuilder) {
            if (view.visibility != View.VISIBLE) return
            val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            text.append(indent).append(view.javaClass.simpleName)
            if (id != null) text.append(" #").append(id)
            text.append(" [").append(view.left).append(',').append(view.top).append(' ')
                .append(view.width).append('x').append(view.height).append(']')
            if (view is TextView && view.text.isNotEmpty()) text.append(" \"").append(view.text).append('"')
            text.append('\n')
            if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ", text)
        }

        @Test
        fun start() {
            val app: Application = ApplicationProvider.getApplicationContext()
            val photos = File(out, "media/DCIM/Camera").apply { mkdirs() }
            val photo = File(photos, "sample.png")
            val sample = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888)
            sample.eraseColor(Color.rgb(90, 150, 220))
            Canvas(sample).drawCircle(120f, 150f, 70f, android.graphics.Paint().apply { color = Color.rgb(230, 180, 140) })
            photo.outputStream().use { sample.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // The first bitmap decode sets up Robolectric's native decoders. It runs here on the main thread, before the app's
            // image threads decode at once: when they raced for it, the start stalled or aborted in native code.
            BitmapFactory.decodeFile(photo.path)
            FolderMediaProvider.folder = File(out, "media")
            Robolectric.setupContentProvider(FolderMediaProvider::class.java, MediaStore.AUTHORITY)
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

            val launcher = Robolectric.buildActivity(belbenor.cutout.photoeditor.activity.LaunchActivity::class.java).setup().get()
            val home = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
            shot(home, "1-home")
            home.findViewById<View>(R.id.main_template).performClick()
            // The catalogue syncs from the resource server in the background: the featured page waits for it.
            for (i in 0 until 30) if ((home.findViewById<RecyclerView>(R.id.shop_recycler)?.adapter?.itemCount ?: 0) == 0) idle(1)
            shot(home, "2-templates")
            home.findViewById<View>(R.id.main_editor).performClick()

            home.findViewById<View>(R.id.cutout_app_setting).performClick()
            shot(Robolectric.buildActivity(belbenor.cutout.photoeditor.activity.SettingActivity::class.java, shadowOf(home).nextStartedActivity).setup().get(), "3-settings")

            home.findViewById<View>(R.id.cutout_app_gallery).performClick()
            val pick = shadowOf(home).nextStartedActivityForResult
            shot(Robolectric.buildActivity(com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity::class.java, pick.intent).setup().get(), "4-gallery")
            shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("key-select-paths", arrayListOf(photo.path)))
            shot(Robolectric.buildActivity(com.fenvaro.aicutoutlib.SolsaRexLibraryActivity::class.java, shadowOf(home).nextStartedActivity).setup().get(), "5-cutout")
        }
    }
}
