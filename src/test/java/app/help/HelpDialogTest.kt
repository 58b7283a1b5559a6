/*
 * Checks that HelpDialog shows the help image served by a local resource server, whose address is
 * set through a system property. It also checks that the dialog falls back to its bundled pages
 * when the server is stopped or there is no active network. Connectivity is sent as a sticky
 * broadcast before each dialog is shown. The server is stopped and the property cleared after
 * every test.
 */
package app.help

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import config.ServerConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.ResourceServer
import java.io.File
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HelpDialogTest {
    /**
     * Port 0 takes any free port. Files are served from stubs/server/files, relative to the
     * working directory.
     */
    private val server = ResourceServer.start(0, File("stubs/server/files"))

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(ServerConfig.SERVER_PROPERTY)
    }

    /** Shows the dialog; connectivity arrives as the system's sticky broadcast does. */
    private fun show(): HelpDialog {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A sticky broadcast is handed to any receiver registered later, so the dialog gets it as
        // soon as it registers.
        activity.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        return HelpDialog(activity).also { it.show() }
    }

    @Test
    fun showsTheServedHelpImage() {
        System.setProperty(ServerConfig.SERVER_PROPERTY, server.url())
        val dialog = show()
        waitUntil(10000) {
            val bitmap = (dialog.helpImage.drawable as? BitmapDrawable)?.bitmap
            // Only the served image has this exact orange at its centre, so the check cannot pass
            // on a placeholder.
            bitmap != null && bitmap.getPixel(bitmap.width / 2, bitmap.height / 2) == Color.rgb(0xFF, 0x88, 0x00)
        }
        assertEquals(View.GONE, dialog.viewPager.visibility)
    }

    @Test
    fun showsTheBundledPagesWhenTheServerIsDownOrOffline() {
        System.setProperty(ServerConfig.SERVER_PROPERTY, server.url())
        // The URL stays set but the server is stopped, so the dialog's request fails.
        server.stop()
        val dialog = show()
        waitUntil(10000) { dialog.viewPager.visibility == View.VISIBLE && dialog.helpRecycler.visibility == View.VISIBLE }
        // The bundled pager holds three pages.
        assertEquals(3, dialog.viewPager.adapter!!.count)

        val context = dialog.context.applicationContext
        // With no active network, a single idle is enough: the bundled pages show without any
        // request being made.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val offline = show()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, offline.viewPager.visibility)
    }
}
