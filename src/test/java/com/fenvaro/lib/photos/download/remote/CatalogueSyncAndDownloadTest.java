/*
 * Tests the catalogue sync and the download workers against a local resource server and a Room
 * database. WorkManager runs on a SynchronousExecutor, so once the test driver marks a work's
 * constraints met it runs within that call and the state read next is final. syncCatalogue does
 * this for the four config works, and run does it for a download found by its tag. background runs
 * database and WorkManager calls on another thread, text reads one value through raw SQL, and
 * assertSameFile compares a downloaded file byte for byte with the served one under photolib/.
 */
package com.fenvaro.lib.photos.download.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.sticker.db.CutoutDao;
import app.sticker.db.StickerDatabase;
import belbenor.cutout.photoeditor.CutoutApplication;
import config.ServerConfig;
import model.BackgroundItem;
import model.CutoutStencil;
import model.FontItem;
import model.StickerGroupItem;
import model.StickerItem;
import server.ResourceServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The catalogue sync and the download workers against the resource server stand-in, on a free port. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueSyncAndDownloadTest {
    private static final File SERVED = new File("stubs/server/files");
    /**
     * The unique work names of the start-up sync, in the order syncCatalogue returns their states.
     */
    private static final String[] CONFIGS = {"cutout_background.json", "cutout_stencil.json", "sticker.json", "font.json"};

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Application app;
    private ResourceServer server;
    private CutoutDao dao;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        serve(SERVED);
        // Dropped so that getInstance opens a database for this test instead of one an earlier
        // test closed.
        StickerDatabase.instance = null;
        dao = (CutoutDao) StickerDatabase.getInstance(app).getDao();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ServerConfig.SERVER_PROPERTY);
        StickerDatabase.instance.database.close();
        StickerDatabase.instance = null;
    }

    @Test
    public void startUpSyncFillsEveryCatalogueTableFromTheServedConfigs() throws Exception {
        // One SUCCEEDED per config, in the order of CONFIGS.
        assertEquals(Arrays.asList(WorkInfo.State.SUCCEEDED, WorkInfo.State.SUCCEEDED, WorkInfo.State.SUCCEEDED,
                WorkInfo.State.SUCCEEDED), syncCatalogue());

        BackgroundItem sky = background(() -> dao.getItem(101));
        assertEquals("sky", sky.fileName);
        assertEquals("nature", sky.groupName);
        assertEquals("background_cutout/background/sky.png", sky.downloadPath);
        // Type 1 means synced but not downloaded, and downloaded stays false; a download turns it
        // into 2.
        assertEquals(1, sky.cutoutBackgroundType);
        assertFalse(sky.downloaded);
        // text gives the first column of the first row as a string, or null when there is no row.
        assertEquals("frames", text("SELECT fileName FROM CutoutStencilGroup WHERE id = 1"));
        CutoutStencil frame = background(() -> dao.getStencil(201));
        assertEquals("stencil/cover/frame.png", frame.downloadPath);
        // Status 1 is a synced stencil not downloaded yet.
        assertEquals(1, frame.status);
        assertEquals("love", background(() -> dao.queryStickerById(302)).groupName);
        assertEquals("love", text("SELECT fileName FROM StickerGroup WHERE id = 1"));
        FontItem font = background(() -> dao.queryFontById(401));
        assertEquals("font/DejaVuSansMono-Oblique.ttf", font.downloadPath);
        assertEquals(1, font.fontType);
        assertEquals("basic", text("SELECT fileName FROM FontGroup WHERE id = 1"));
    }

    @Test
    public void aChangedVersionCodeUpdatesARowAndIsDeletedRemovesIt() throws Exception {
        syncCatalogue();
        // Parsed from the served file and changed in memory: the first background gets version 2
        // and position 7, the second only position 8, and the second sticker is flagged deleted.
        JSONObject backgrounds = config("cutout_background.json");
        JSONArray items = backgrounds.getJSONArray("cutoutBackgroundGroup").getJSONObject(0).getJSONArray("cutoutBackground");
        items.getJSONObject(0).fluentPut("versionCode", "2").put("position", 7);
        items.getJSONObject(1).put("position", 8);
        JSONObject stickers = config("sticker.json");
        stickers.getJSONArray("stickerGroup").getJSONObject(0).getJSONArray("sticker").getJSONObject(1).put("isDeleted", true);
        File folder = temp.newFolder();
        write(folder, "cutout_background.json", backgrounds);
        write(folder, "sticker.json", stickers);
        // The new folder holds only the two edited configs, so the states this sync returns are
        // not checked.
        server.stop();
        serve(folder);
        syncCatalogue();

        BackgroundItem sky = background(() -> dao.getItem(101));
        assertEquals(7, sky.position);
        assertEquals("2", sky.versionCode);
        // The second background keeps position 2 although 8 was served, because its version did
        // not change; sky took position 7 along with its new version.
        assertEquals(2, background(() -> dao.getItem(102)).position);
        // The sticker flagged deleted is gone from the table while the other one in its group
        // stays.
        assertNull(background(() -> dao.queryStickerById(302)));
        assertEquals("heart", background(() -> dao.queryStickerById(301)).fileName);
    }

    @Test
    public void singleFileDownloadWritesTheFileAndMarksTheRowDownloaded() throws Exception {
        BackgroundItem sky = newBackground("background_cutout/background/sky.png");
        // The download work is tagged with the item's download path, which run uses to find it.
        background(() -> DownLoadSingleFileWork.enqueueDownload(app, sky));

        assertEquals(WorkInfo.State.SUCCEEDED, run(sky.downloadPath));
        BackgroundItem stored = background(() -> dao.getItem(sky.id));
        assertTrue(stored.downloaded);
        assertSameFile("background_cutout/background/sky.png", stored.localPath);
        // A finished download sets type 2, progress 100 and downloadState 2 together with the
        // local path.
        assertEquals(2, stored.cutoutBackgroundType);
        assertEquals(100, stored.progress);
        assertEquals(2, stored.downloadState);
    }

    @Test
    public void aFileTheServerLacksEndsInTheFailureStateTheObserversRead() throws Exception {
        BackgroundItem missing = newBackground("background_cutout/background/missing.png");
        background(() -> DownLoadSingleFileWork.enqueueDownload(app, missing));

        // The server has no such file, so the work fails and the row keeps the values it was
        // inserted with.
        assertEquals(WorkInfo.State.FAILED, run(missing.downloadPath));
        BackgroundItem stored = background(() -> dao.getItem(missing.id));
        assertFalse(stored.downloaded);
        assertNull(stored.localPath);
        assertEquals(1, stored.cutoutBackgroundType);
        assertEquals(0, stored.progress);
        assertEquals(0, stored.downloadState);
    }

    @Test
    public void singleFileDownloadPublishesItsPercentUnderTheKeyItsObserversRead() throws Exception {
        List<Data> progress = new ArrayList<>();
        String url = ServerConfig.url("https://cdn.example/photolib/font/DejaVuSansMono-Oblique.ttf");
        // Built outside WorkManager and run by calling doWork directly; the updater records each
        // progress Data the worker publishes and returns a completed future so the worker does not
        // wait on it.
        DownLoadSingleFileWork worker = TestWorkerBuilder.from(app, DownLoadSingleFileWork.class, Executors.newSingleThreadExecutor())
                .setInputData(new Data.Builder().putString("key-uri", url).putString("downloadPathCdn", url)
                        .putString("downloadPath", "font/DejaVuSansMono-Oblique.ttf").putString("downloadType", "font").build())
                .setProgressUpdater((context, id, data) -> {
                    progress.add(data);
                    SettableFuture<Void> done = SettableFuture.create();
                    done.set(null);
                    return done;
                })
                .build();
        // The row is inserted first so the worker has a font row to mark downloaded, which
        // fontType 2 then shows.
        FontItem font = new FontItem(401, "font", "mono");
        font.downloadPath = "font/DejaVuSansMono-Oblique.ttf";
        background(() -> {
            dao.fontInsertionAdapter.insert(font);
            return worker.doWork();
        });

        // The last progress the worker published must be 100; -1 as the default shows when the key
        // is missing.
        assertEquals(100, progress.get(progress.size() - 1).getInt("key-download-progress", -1));
        assertEquals(2, background(() -> dao.queryFontById(401)).fontType);
    }

    @Test
    public void stencilDownloadWritesItsCoverBackgroundAndThumb() throws Exception {
        CutoutStencil frame = new CutoutStencil(201, "cutout_stencil", "frame");
        // The cover doubles as the download path, so it is also the tag run looks for.
        frame.downloadPath = frame.cutoutCoverPath = "stencil/cover/frame.png";
        frame.cutoutBackgroundPath = "stencil/background/frame.png";
        frame.cutoutThumbPath = "stencil/cutout_thumb/frame.png";
        frame.cutoutCoverName = "cover.png";
        frame.cutoutBackgroundName = "background.png";
        frame.cutoutThumbName = "thumb.png";
        frame.status = 1;
        background(() -> {
            dao.stencilInsertionAdapter.insert(frame);
            return DownLoadMultipleFileWork.enqueueDownload(app, frame);
        });

        assertEquals(WorkInfo.State.SUCCEEDED, run(frame.downloadPath));
        CutoutStencil stored = background(() -> dao.getStencil(201));
        // Cover, background and thumb are stored as the primary, secondary and tertiary paths.
        assertSameFile("stencil/cover/frame.png", stored.primaryPath);
        assertSameFile("stencil/background/frame.png", stored.secondaryPath);
        assertSameFile("stencil/cutout_thumb/frame.png", stored.tertiaryPath);
        assertEquals(2, stored.status);
        assertEquals(100, stored.progress);
        assertEquals(2, stored.downloadState);

        // Only a cover is given here, with no background or thumb.
        CutoutStencil plain = new CutoutStencil(202, "cutout_stencil", "plain");
        plain.downloadPath = plain.cutoutCoverPath = "stencil/background/frame.png";
        plain.cutoutCoverName = "plain.png";
        background(() -> {
            dao.stencilInsertionAdapter.insert(plain);
            return DownLoadMultipleFileWork.enqueueDownload(app, plain);
        });
        assertEquals("a stencil without a thumb downloads too", WorkInfo.State.SUCCEEDED, run(plain.downloadPath));
        assertEquals(2, background(() -> dao.getStencil(202)).status);
    }

    @Test
    public void stickerGroupDownloadWritesEveryStickerAndStampsTheGroup() throws Exception {
        // Group 1 with two stickers, enqueued with the group name as tag and a network constraint,
        // so it waits until run marks its constraints met.
        StickerGroupItem love = new StickerGroupItem(1, "sticker", "love");
        StickerItem heart = new StickerItem(301, "sticker", "heart");
        StickerItem star = new StickerItem(302, "sticker", "star");
        heart.groupName = star.groupName = "love";
        heart.downloadPath = "sticker/love/heart.png";
        star.downloadPath = "sticker/love/star.png";
        background(() -> {
            dao.stickerGroupInsertionAdapter.insert(love);
            dao.insertStickerItems(Arrays.asList(heart, star));
            // as StickerDownloadFragment enqueues it
            WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(DownLoadGroupWork.class)
                    .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .addTag("love")
                    .setInputData(new Data.Builder().putString("groupName", "love").putString("downloadType", "sticker").build())
                    .build());
            // A Callable must return a value, so null stands for none.
            return null;
        });

        assertEquals(WorkInfo.State.SUCCEEDED, run("love"));
        assertSameFile("sticker/love/heart.png", background(() -> dao.queryStickerById(301)).localPath);
        assertSameFile("sticker/love/star.png", background(() -> dao.queryStickerById(302)).localPath);
        assertEquals("1", text("SELECT downloaded FROM StickerGroup WHERE id = 1"));
        // The group's download time is stamped with a positive value.
        assertTrue(Long.parseLong(text("SELECT downloadTime FROM StickerGroup WHERE id = 1")) > 0);
    }

    /**
     * Starts a server on a free port over the folder and points the address property at it,
     * replacing any server this test started before.
     */
    private void serve(File folder) throws Exception {
        server = ResourceServer.start(0, folder);
        System.setProperty(ServerConfig.SERVER_PROPERTY, server.url());
    }

    /** Runs the app's start-up sync with the network there; the states of the four config workers. */
    private List<WorkInfo.State> syncCatalogue() throws Exception {
        WorkManager workManager = WorkManager.getInstance(app);
        return background(() -> {
            CutoutApplication.syncCatalogue(app);
            List<WorkInfo.State> states = new ArrayList<>();
            for (String config : CONFIGS) {
                // The first work under each config's unique name; its constraints are marked met
                // so it runs right away, and its state is read after.
                UUID id = workManager.getWorkInfosForUniqueWork(config).get().get(0).getId();
                WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(id);
                states.add(workManager.getWorkInfoById(id).get().getState());
            }
            return states;
        });
    }

    /** Lets the work tagged so run, as it does once the network is there; its final state. */
    private WorkInfo.State run(String tag) throws Exception {
        return background(() -> {
            // Looks up the first work with the tag; this fails if nothing was enqueued under it.
            UUID id = WorkManager.getInstance(app).getWorkInfosByTag(tag).get().get(0).getId();
            WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(id);
            return WorkManager.getInstance(app).getWorkInfoById(id).get().getState();
        });
    }

    private BackgroundItem newBackground(String downloadPath) throws Exception {
        BackgroundItem item = new BackgroundItem(101, "cutout_background", "sky");
        item.downloadPath = downloadPath;
        item.cutoutBackgroundType = 1;
        background(() -> {
            dao.backgroundInsertionAdapter.insert(item);
            return null;
        });
        return item;
    }

    /**
     * Served files live under photolib/ in the served folder, so the relative path is prefixed
     * with it.
     */
    private static void assertSameFile(String served, String localPath) throws Exception {
        assertArrayEquals(Files.readAllBytes(new File(SERVED, "photolib/" + served).toPath()),
                Files.readAllBytes(new File(localPath).toPath()));
    }

    private static JSONObject config(String name) throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(new File(SERVED, "photolib/config/" + name).toPath()),
                StandardCharsets.UTF_8));
    }

    private static void write(File folder, String name, JSONObject config) throws Exception {
        File file = new File(folder, "photolib/config/" + name);
        // The config path sits two folders deep, and these are created before the file is written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), config.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private String text(String sql) throws Exception {
        return background(() -> {
            // The cursor is closed on every path by try-with-resources.
            try (Cursor cursor = dao.database.query(sql, null)) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        });
    }

    /** Room refuses database work on the main thread, which is the test's thread here. */
    private static <T> T background(Callable<T> work) throws Exception {
        // A new single-thread executor for each call; get blocks until the work is done and
        // rethrows its failure wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }
}
