/*
 * Checks, under Robolectric, that the sticker database reaches schema version 10, whether it is
 * created fresh or migrated from a hand-built version-1 file named download-db, and that its DAO
 * and view model read back what was written. The static singleton StickerDatabase.instance is
 * cleared before each test and closed and cleared after it, so no test reuses another's instance.
 * DAO calls go through background(), which runs them on a new single-thread executor and waits for
 * the result. View-model queries return LiveData, which observe() drains by idling the main
 * looper. fillDistinct and assertSameColumns work on every public field through reflection, so the
 * update test covers each column without naming it.
 */
package app.sticker.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.test.core.app.ApplicationProvider;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import model.BackgroundItem;
import model.CutoutBackgroundGroup;
import model.CutoutStencil;
import model.CutoutStencilGroup;
import model.StickerGroupItem;
import model.StickerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerDatabaseTest {
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Without this, getInstance could hand back the object an earlier test left in the static
        // field.
        StickerDatabase.instance = null;
    }

    @After
    public void tearDown() {
        // The connection is closed before the reference is dropped, since clearing the field alone
        // would leave it open.
        if (StickerDatabase.instance != null) StickerDatabase.instance.database.close();
        StickerDatabase.instance = null;
    }

    @Test
    public void freshDatabaseOpensAtVersion10() throws Exception {
        CutoutDao dao = (CutoutDao) StickerDatabase.getInstance(app).getDao();
        assertEquals(10, StickerDatabase.version);
        // A fresh database has no background row with id 1, so getItem yields null.
        assertNull(background(() -> dao.getItem(1)));
    }

    @Test
    public void version1DatabaseMigratesTo10AndKeepsItsRows() throws Exception {
        // These are the nine columns both version-1 tables share; the trailing comma and space let
        // each CREATE statement append its own columns.
        String base = "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, fileName TEXT, downloadPath TEXT, downloaded INTEGER NOT NULL,"
                + " localPath TEXT, groupName TEXT, downloadType TEXT, thumbPath TEXT, versionCode TEXT, ";
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("download-db"), null);
        old.execSQL("CREATE TABLE Sticker (" + base + "type INTEGER NOT NULL, position INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE StickerGroup (" + base + "storeImg TEXT, needPay INTEGER NOT NULL, type INTEGER NOT NULL, position INTEGER NOT NULL)");
        // The eleven values map in column order: id 5, the base columns with downloaded 1, then
        // type 1 and position 7.
        old.execSQL("INSERT INTO Sticker VALUES (5, 'heart.png', 'sticker/love/heart.png', 1, '/data/heart.png', 'love', 'sticker', 't.png', '3', 1, 7)");
        // The thirteen values map as id 9, fileName love, downloaded 1, then storeImg store.png,
        // needPay 1, type 1 and position 2 after the base columns.
        old.execSQL("INSERT INTO StickerGroup VALUES (9, 'love', NULL, 1, NULL, NULL, 'sticker', 'g.png', '3', 'store.png', 1, 1, 2)");
        // Stamping user_version 1 makes the next open run the migrations from 1 to 10; closing
        // first lets the app open the same file.
        old.setVersion(1);
        old.close();

        CutoutDao dao = (CutoutDao) StickerDatabase.getInstance(app).getDao();
        assertEquals(10, StickerDatabase.version);
        StickerItem sticker = background(() -> dao.queryStickerById(5));
        assertEquals("sticker/love/heart.png", sticker.downloadPath);
        assertEquals(7, sticker.position);
        assertTrue(sticker.downloaded);
        // clickCount is not in the version-1 table, so after migration the row reads 0 for it.
        assertEquals(0, sticker.clickCount);
        StickerGroupItem group = observe(new StickerViewModel(app).getStickerGroupByFileName("love"));
        assertEquals("store.png", group.storeImg);
        assertTrue(group.needPay);
        // needPay 1 maps to true, while bgColor, which the version-1 table lacks, comes back null.
        assertNull(group.bgColor);
    }

    @Test
    public void eachLiveQueryReturnsWhatTheDaoWrote() throws Exception {
        CutoutDao dao = (CutoutDao) StickerDatabase.getInstance(app).getDao();
        BackgroundItem sky = new BackgroundItem(2, "cutout_background", "sky");
        sky.position = 2;
        BackgroundItem sea = new BackgroundItem(1, "cutout_background", "sea");
        sea.position = 1;
        CutoutStencil frame = new CutoutStencil(3, "cutout_stencil", "frame");
        frame.cutoutCoverName = "cover.png";
        StickerGroupItem love = new StickerGroupItem(4, "sticker", "love");
        StickerItem heart = new StickerItem(6, "sticker", "heart");
        heart.groupName = "love";
        StickerItem star = new StickerItem(7, "sticker", "star");
        // star belongs to group other, so the query by group love must leave it out and return
        // heart alone.
        star.groupName = "other";
        // All writes finish in one background call before any LiveData is observed, so each query
        // sees the complete data.
        background(() -> {
            dao.backgroundInsertionAdapter.insert(Arrays.asList(sky, sea));
            dao.backgroundGroupInsertionAdapter.insert(new CutoutBackgroundGroup(1, "cutout_background", "nature"));
            dao.stencilInsertionAdapter.insert(frame);
            dao.stencilGroupInsertionAdapter.insert(new CutoutStencilGroup(1, "cutout_stencil", "frames"));
            dao.stickerGroupInsertionAdapter.insert(love);
            dao.insertStickerItems(Arrays.asList(heart, star));
            return null;
        });
        StickerViewModel model = new StickerViewModel(app);
        assertEquals(1, observe(model.getCutoutBackgroundByFileName("sea")).id);
        // sea comes first although sky was inserted first; sea has both the lower id and the lower
        // position.
        List<BackgroundItem> backgrounds = observe(model.getCutoutBackgrounds());
        assertEquals("sea", backgrounds.get(0).fileName);
        assertEquals("sky", backgrounds.get(1).fileName);
        assertEquals("nature", observe(model.getCutoutBackgroundGroups()).get(0).fileName);
        assertEquals("cover.png", observe(model.getCutoutStencilByFileName("frame")).cutoutCoverName);
        assertEquals(1, observe(model.getCutoutStencils()).size());
        assertEquals("frames", observe(model.getCutoutStencilGroups()).get(0).fileName);
        assertEquals(4, observe(model.getStickerGroupByFileName("love")).id);
        assertEquals(1, observe(model.getStickerGroups()).size());
        List<StickerItem> stickers = observe(model.getStickersByGroupName("love"));
        assertEquals(1, stickers.size());
        assertEquals("heart", stickers.get(0).fileName);
        // observe tracks delivery apart from the value, so a delivered null counts as a result
        // here.
        assertNull(observe(model.getCutoutStencilByFileName("missing")));
    }

    @Test
    public void updateAdaptersWriteEveryColumnToTheRowWithTheSameId() throws Exception {
        CutoutDao dao = (CutoutDao) StickerDatabase.getInstance(app).getDao();
        // other is inserted but never updated; the last check proves the update touched only the
        // row with the matching id.
        CutoutStencil other = new CutoutStencil(1, "cutout_stencil", "other");
        CutoutStencil stencil = new CutoutStencil(2, "cutout_stencil", "frame");
        BackgroundItem background = new BackgroundItem(3, "cutout_background", "sky");
        background(() -> {
            dao.stencilInsertionAdapter.insert(Arrays.asList(other, stencil));
            dao.backgroundInsertionAdapter.insert(background);
            return null;
        });
        // Filling happens after the insert, so every stored column differs from what the update
        // must write.
        fillDistinct(stencil);
        fillDistinct(background);
        background(() -> {
            dao.updateStencil(stencil);
            dao.updateCutoutBackground(background);
            return null;
        });
        // Every public field is compared, so a column the update left out would still hold its
        // inserted value and fail.
        assertSameColumns(stencil, background(() -> dao.getStencil(2)));
        assertSameColumns(background, background(() -> dao.getItem(3)));
        assertSameColumns(other, background(() -> dao.getStencil(1)));
    }

    /** Gives each int and String field its own value, and flips each boolean. */
    private static void fillDistinct(Object item) throws IllegalAccessException {
        // n starts at 10 and rises once per non-id field, so the first such field gets 11 and the
        // next 12; Strings become their field name plus n, so no two fields share a value.
        int n = 10;
        for (Field f : item.getClass().getFields()) {
            // id is kept so the update still targets the inserted row.
            if (f.getName().equals("id")) continue;
            n++;
            if (f.getType() == int.class) f.setInt(item, n);
            else if (f.getType() == long.class) f.setLong(item, n);
            else if (f.getType() == boolean.class) f.setBoolean(item, !f.getBoolean(item));
            else f.set(item, f.getName() + n);
        }
    }

    private static void assertSameColumns(Object expected, Object actual) throws IllegalAccessException {
        for (Field f : expected.getClass().getFields()) {
            // The field name serves as the assertion message, so a failure names the differing
            // column.
            assertEquals(f.getName(), f.get(expected), f.get(actual));
        }
    }

    /** Room refuses database work on the main thread, which is the test's thread here. */
    private static <T> T background(Callable<T> work) throws Exception {
        // Each call creates a new executor and blocks on get(); an exception thrown by work
        // surfaces as an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static <T> T observe(LiveData<T> data) throws InterruptedException {
        // One-element arrays let the lambda write results back, and the separate flag lets a null
        // value count as delivered.
        Object[] value = {null};
        boolean[] set = {false};
        data.observeForever(v -> {
            value[0] = v;
            set[0] = true;
        });
        // Up to 500 rounds of idling the main looper plus 10 ms of sleep, about five seconds, give
        // Room time to run the query on its own thread and post the result to the main looper.
        for (int i = 0; i < 500 && !set[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no value", set[0]);
        @SuppressWarnings("unchecked") T result = (T) value[0];
        return result;
    }
}
