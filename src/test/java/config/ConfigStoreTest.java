/*
 * Checks that ConfigStore fetches the promotion lists from a local resource server, leaves out
 * apps that are already installed, and resolves localized titles. With the server stopped and its
 * state cleared, ConfigStore.init must still read the gift list from the cache file that the first
 * load wrote. setUp clears ConfigStore's static state and forces a German locale, and tearDown
 * restores the locale.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import net.fenvaro.android.xmlparser.gift.GiftTextHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ResourceServer;

/** The promotion configs come from the resource server, are cached, and are read offline from the cache. */
@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    private ResourceServer server;
    /**
     * The default locale is JVM-wide, so it is saved here and restored in tearDown.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        server = ResourceServer.start(0, new File("stubs/server/files"));
        System.setProperty(ServerConfig.SERVER_PROPERTY, server.url());
        // German, so the title resolved below comes out in German.
        Locale.setDefault(Locale.GERMANY);
        // ConfigStore keeps its state in static fields that outlive a test, so they are cleared
        // before each one.
        ConfigStore.loaded = false;
        ConfigStore.giftList = null;
        ConfigStore.appList = null;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ServerConfig.SERVER_PROPERTY);
        Locale.setDefault(locale);
    }

    @Test
    public void loadsServedListsLeavesOutInstalledAppsAndReadsTheCacheOffline() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.promo.sketch";
        // Registered with the shadow package manager so the load can see it as installed and leave
        // it out.
        shadowOf(app.getPackageManager()).installPackage(installed);
        AtomicReference<ArrayList<ConfigEntry>> loaded = new AtomicReference<>();

        ConfigStore.loadAppList(app, app.getFilesDir().getPath(), loaded::set);
        // Polls for up to 500 × 20 ms, about 10 seconds, idling the main looper each round so a
        // callback posted there can run.
        for (int i = 0; i < 500 && (loaded.get() == null || ConfigStore.appList == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(loaded.get());
        assertEquals(1, loaded.get().size());
        ConfigEntry entry = loaded.get().get(0);
        assertEquals("com.example.promo.collage", entry.packageName);
        // The icon address is built from the server's own address.
        assertEquals(server.url() + "photolib/promotion/V3/icons/collage.png", entry.iconUrl);
        assertEquals(1, ConfigStore.appList.size());
        TextView title = new TextView(app);
        GiftTextHelper.setTitle(title, GiftTextHelper.getTitleMap(app), entry.title, entry.title);
        assertEquals("Collage-Macher", title.getText().toString());

        // With the server stopped and the list and flag cleared, init has only the cache in the
        // files folder to read from.
        server.stop();
        ConfigStore.loaded = false;
        ConfigStore.giftList = null;
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ConfigStore.init(activity);
        assertTrue(new File(app.getFilesDir(), "gift.xml").isFile());
        assertEquals("com.example.promo.collage", ConfigStore.giftList.get(0).packageName);
    }
}
