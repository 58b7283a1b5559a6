/*
 * Downloads one asset file in the background with WorkManager and records the result in the local
 * Room database. enqueueDownload builds a CDN address and a storage address from an item's
 * downloadPath, packs them with the path and type into the worker's input Data, and returns
 * LiveData for the enqueued request. When the worker runs, doWork reads those keys back, loads the
 * matching row from the table chosen by downloadType, creates the target file, and tries the CDN
 * address and then the storage address. A successful download marks the item downloaded with its
 * local path; a failed one resets the state fields of every type except stickers and publishes a
 * download state as progress.
 */
package com.fenvaro.lib.photos.download.remote;

import app.sticker.db.CutoutDatabase;
import app.sticker.db.CutoutDao;
import app.sticker.db.StickerDatabase;

import android.content.Context;
import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import net.DownloadClient;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import config.AppConfig;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import androidx.work.WorkManager;

import model.BackgroundItem;
import model.DownloadItem;
import model.FontItem;
import model.FreeSticker;
import model.MosaicItem;
import model.PosterSticker;
import model.SplicingSticker;
import model.StickerItem;

public class DownLoadSingleFileWork extends BaseDownLoadWork {
    /**
     * WorkManager's default factory creates workers by reflection through a (Context,
     * WorkerParameters) constructor, so this signature has to stay.
     */
    public DownLoadSingleFileWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Enqueues a one-time download and returns LiveData of the request's WorkInfo, through which
     * callers follow its state and the progress Data that doWork and onDownloadProgress publish.
     * For a downloadPath of "stickers/cat.png" outside China, both addresses end in
     * "/photolib/stickers/cat.png" and differ only in their base.
     */
    public static LiveData enqueueDownload(Context context, DownloadItem downloadItem) {
        String keyUri;
        String downloadPathCdn;
        // With the China server both addresses are identical, so the fallback in doWork
        // requests the same URL a second time. Otherwise the CDN address is tried first and the
        // storage address second.
        if (AppConfig.isChina) {
            keyUri = "https://cn-storage.example/photolib/" + downloadItem.downloadPath;
            downloadPathCdn = "https://cn-storage.example/photolib/" + downloadItem.downloadPath;
        } else {
            keyUri = "https://global-storage.example/photolib/" + downloadItem.downloadPath;
            downloadPathCdn = "https://cdn.example/photolib/" + downloadItem.downloadPath;
        }
        // WorkManager.getInstance keeps a process-wide singleton, so it is given the application
        // context and not the caller's Activity or Service.
        Context applicationContext = context.getApplicationContext();
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        // With CONNECTED the request stays ENQUEUED until some network is available, metered or
        // not, and only then does doWork run.
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();
        // These keys must match the names read in doWork. Renaming one on either side
        // makes the worker read null. For key-uri, downloadPath or downloadType, a null means
        // immediate Failure.
        Map<String, Object> keyValueMap = new HashMap<>();
        keyValueMap.put("key-uri", keyUri);
        keyValueMap.put("downloadPathCdn", downloadPathCdn);
        keyValueMap.put("downloadPath", downloadItem.downloadPath);
        // A null downloadType on the item is stored as null here, and the worker then ends in
        // Failure without any network access.
        keyValueMap.put("downloadType", downloadItem.downloadType);
        Data inputData = new Data(keyValueMap);
        // The returned bytes are discarded; the call serialises the Data and throws
        // IllegalStateException when it exceeds Data.MAX_DATA_BYTES, so an oversized path fails
        // here at enqueue time.
        Data.toByteArrayInternal(inputData);
        WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DownLoadSingleFileWork.class)
                .setConstraints(constraints);
        builder.setInputData(inputData);
        OneTimeWorkRequest download = (OneTimeWorkRequest) builder
                .addTag(downloadItem.downloadPath)
                .build();
        WorkManager workManager = WorkManager.getInstance(applicationContext);
        workManager.enqueue(download);
        // The LiveData is keyed by this request's id, so it reports only this download and not
        // other work that shares the tag.
        LiveData only = workManager.getWorkInfoByIdLiveData(download.getId());
        return only;
    }

    @Override
    public final ListenableWorker.Result doWork(DownloadClient sessionFuture, Context context) {
        Data inputData = getInputData();
        String keyUri = inputData.getString("key-uri");
        String downloadPath = inputData.getString("downloadPath");
        String downloadType = inputData.getString("downloadType");
        String downloadPathCdn = inputData.getString("downloadPathCdn");
        // Reading any of these three keys as null means the input Data did not come from
        // enqueueDownload or a key was renamed, and the worker stops before touching the database.
        if (keyUri == null || downloadPath == null || downloadType == null) {
            return new ListenableWorker.Result.Failure();
        }
        // getDao returns the CutoutDatabase type; the branches below cast it to CutoutDao to reach
        // its Room database field.
        CutoutDatabase cutoutDatabase = StickerDatabase.getInstance(context).getDao();
        if (cutoutDatabase == null) {
            return new ListenableWorker.Result.Failure();
        }
        DownloadItem downloadItem = null;
        // Matching uses exact, case-sensitive strings. A type that matches no branch leaves
        // downloadItem null and ends in the final Failure.
        if (downloadType.equals("sticker")) {
            // The cast throws ClassCastException if getDao ever returns a different CutoutDatabase
            // implementation.
            CutoutDao dao = (CutoutDao) cutoutDatabase;
            // acquire takes a statement from Room's shared pool sized for one argument; it has to
            // be released after use, which the finally block does.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Sticker WHERE downloadPath = ?", 1);
            // Bind indexes start at 1, and binding keeps the path out of the SQL text.
            query.bindString(1, downloadPath);
            // Room throws if this thread is inside a coroutine transaction, since a blocking query
            // there could deadlock.
            dao.database.assertNotSuspendingTransaction();
            // With false the cursor is returned as Room produced it, without copying it into
            // memory first.
            Cursor cursor = DBUtil.query(dao.database, query, false);
            try {
                // Every column index is resolved before any row is read. A column missing from the
                // table makes getColumnIndexOrThrow throw IllegalArgumentException, which leaves
                // doWork after the finally block closes the cursor.
                int typeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                int positionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int lastClickTimeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lastClickTime");
                int clickCountColumn = CursorUtil.getColumnIndexOrThrow(cursor, "clickCount");
                int isSvgColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isSvg");
                int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                // moveToFirst is false when no row matches, which leaves downloadItem null. When
                // several rows share the path, only the first one the query returns is used.
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(idColumn);
                    String fileName = cursor.getString(fileNameColumn);
                    String itemType = cursor.getString(downloadTypeColumn);
                    // The constructor takes the id, the row's own downloadType column and
                    // fileName; every other field is assigned afterwards.
                    StickerItem item = new StickerItem(id, itemType, fileName);
                    item.type = cursor.getInt(typeColumn);
                    // Sticker positions are read as long, while every other table below reads
                    // position as int.
                    item.position = cursor.getLong(positionColumn);
                    item.lastClickTime = cursor.getLong(lastClickTimeColumn);
                    item.clickCount = cursor.getLong(clickCountColumn);
                    // SQLite keeps booleans as integers, so any non-zero value counts as true.
                    item.isSvg = cursor.getInt(isSvgColumn) != 0;
                    item.downloadPath = cursor.getString(downloadPathColumn);
                    item.downloaded = cursor.getInt(downloadedColumn) != 0;
                    item.localPath = cursor.getString(localPathColumn);
                    item.groupName = cursor.getString(groupNameColumn);
                    item.thumbPath = cursor.getString(thumbPathColumn);
                    item.versionCode = cursor.getString(versionCodeColumn);
                    downloadItem = item;
                }
            } finally {
                // Both calls run even when a column lookup throws, so neither the cursor nor the
                // pooled statement is leaked.
                cursor.close();
                query.release();
            }
        } else if (downloadType.equals("free_background")) {
            CutoutDao dao = (CutoutDao) cutoutDatabase;
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM FreeSticker WHERE downloadPath = ?", 1);
            query.bindString(1, downloadPath);
            dao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(dao.database, query, false);
            try {
                int freeTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "freeType");
                int positionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int needPayColumn = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int progressColumn = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                int downloadStateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                int isHotColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(idColumn);
                    String fileName = cursor.getString(fileNameColumn);
                    String itemType = cursor.getString(downloadTypeColumn);
                    FreeSticker item = new FreeSticker(id, itemType, fileName);
                    // freeType is the field the success and failure paths rewrite for this type,
                    // together with progress and downloadState.
                    item.freeType = cursor.getInt(freeTypeColumn);
                    item.position = cursor.getInt(positionColumn);
                    item.needPay = cursor.getInt(needPayColumn) != 0;
                    item.progress = cursor.getInt(progressColumn);
                    item.downloadState = cursor.getInt(downloadStateColumn);
                    item.isHot = cursor.getInt(isHotColumn) != 0;
                    item.downloadPath = cursor.getString(downloadPathColumn);
                    item.downloaded = cursor.getInt(downloadedColumn) != 0;
                    item.localPath = cursor.getString(localPathColumn);
                    item.groupName = cursor.getString(groupNameColumn);
                    item.thumbPath = cursor.getString(thumbPathColumn);
                    item.versionCode = cursor.getString(versionCodeColumn);
                    downloadItem = item;
                }
            } finally {
                cursor.close();
                query.release();
            }
        } else if (downloadType.equals("poster_cover")) {
            CutoutDao dao = (CutoutDao) cutoutDatabase;
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PosterSticker WHERE downloadPath = ?", 1);
            query.bindString(1, downloadPath);
            dao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(dao.database, query, false);
            try {
                int posterTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "posterType");
                int positionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int needPayColumn = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int progressColumn = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                int downloadStateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                int isHotColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(idColumn);
                    String fileName = cursor.getString(fileNameColumn);
                    String itemType = cursor.getString(downloadTypeColumn);
                    PosterSticker item = new PosterSticker(id, itemType, fileName);
                    item.posterType = cursor.getInt(posterTypeColumn);
                    item.position = cursor.getInt(positionColumn);
                    item.needPay = cursor.getInt(needPayColumn) != 0;
                    item.progress = cursor.getInt(progressColumn);
                    item.downloadState = cursor.getInt(downloadStateColumn);
                    item.isHot = cursor.getInt(isHotColumn) != 0;
                    item.downloadPath = cursor.getString(downloadPathColumn);
                    item.downloaded = cursor.getInt(downloadedColumn) != 0;
                    item.localPath = cursor.getString(localPathColumn);
                    item.groupName = cursor.getString(groupNameColumn);
                    item.thumbPath = cursor.getString(thumbPathColumn);
                    item.versionCode = cursor.getString(versionCodeColumn);
                    downloadItem = item;
                }
            } finally {
                cursor.close();
                query.release();
            }
        } else if (downloadType.equals("splicing_cover")) {
            CutoutDao dao = (CutoutDao) cutoutDatabase;
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SplicingSticker WHERE downloadPath = ?", 1);
            query.bindString(1, downloadPath);
            dao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(dao.database, query, false);
            try {
                int splicingTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "splicingType");
                int positionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int needPayColumn = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int progressColumn = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                int downloadStateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                int isHotColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                int isSvgColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isSvg");
                int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(idColumn);
                    String fileName = cursor.getString(fileNameColumn);
                    String itemType = cursor.getString(downloadTypeColumn);
                    SplicingSticker item = new SplicingSticker(id, itemType, fileName);
                    item.splicingType = cursor.getInt(splicingTypeColumn);
                    item.position = cursor.getInt(positionColumn);
                    item.needPay = cursor.getInt(needPayColumn) != 0;
                    item.progress = cursor.getInt(progressColumn);
                    item.downloadState = cursor.getInt(downloadStateColumn);
                    item.isHot = cursor.getInt(isHotColumn) != 0;
                    item.isSvg = cursor.getInt(isSvgColumn) != 0;
                    item.downloadPath = cursor.getString(downloadPathColumn);
                    item.downloaded = cursor.getInt(downloadedColumn) != 0;
                    item.localPath = cursor.getString(localPathColumn);
                    item.groupName = cursor.getString(groupNameColumn);
                    item.thumbPath = cursor.getString(thumbPathColumn);
                    item.versionCode = cursor.getString(versionCodeColumn);
                    downloadItem = item;
                }
            } finally {
                cursor.close();
                query.release();
            }
        } else if (downloadType.equals("cutout_background")) {
            CutoutDao dao = (CutoutDao) cutoutDatabase;
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackground WHERE downloadPath = ?", 1);
            query.bindString(1, downloadPath);
            dao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(dao.database, query, false);
            try {
                int cutoutBackgroundTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundType");
                int positionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int needPayColumn = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int progressColumn = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                int downloadStateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                int isHotColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                int cutoutGroupNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutGroupName");
                int thumbHighColumn = CursorUtil.getColumnIndexOrThrow(cursor, "thumbHigh");
                int widthColumn = CursorUtil.getColumnIndexOrThrow(cursor, "width");
                int heightColumn = CursorUtil.getColumnIndexOrThrow(cursor, "height");
                int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathColumn = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(idColumn);
                    String fileName = cursor.getString(fileNameColumn);
                    String itemType = cursor.getString(downloadTypeColumn);
                    BackgroundItem item = new BackgroundItem(id, itemType, fileName);
                    item.cutoutBackgroundType = cursor.getInt(cutoutBackgroundTypeColumn);
                    item.position = cursor.getInt(positionColumn);
                    item.needPay = cursor.getInt(needPayColumn) != 0;
                    item.progress = cursor.getInt(progressColumn);
                    item.downloadState = cursor.getInt(downloadStateColumn);
                    item.isHot = cursor.getInt(isHotColumn) != 0;
                    item.cutoutGroupName = cursor.getString(cutoutGroupNameColumn);
                    item.thumbHigh = cursor.getString(thumbHighColumn);
                    // Width and height are read as ints straight from the row; nothing here checks
                    // them.
                    item.width = cursor.getInt(widthColumn);
                    item.height = cursor.getInt(heightColumn);
                    item.downloadPath = cursor.getString(downloadPathColumn);
                    item.downloaded = cursor.getInt(downloadedColumn) != 0;
                    item.localPath = cursor.getString(localPathColumn);
                    item.groupName = cursor.getString(groupNameColumn);
                    item.thumbPath = cursor.getString(thumbPathColumn);
                    item.versionCode = cursor.getString(versionCodeColumn);
                    downloadItem = item;
                }
            } finally {
                cursor.close();
                query.release();
            }
        } else if (downloadType.equals("mosaic")) {
            // Mosaic and font rows are loaded through DAO methods instead of an inline query; a
            // null result ends in the final Failure like a missing row.
            downloadItem = cutoutDatabase.findMosaic(downloadPath);
        } else if (downloadType.equals("font")) {
            downloadItem = cutoutDatabase.findFont(downloadPath);
        }
        // A null item means either an unknown type or no row for the path; neither leads to any
        // file or database work.
        if (downloadItem != null) {
            // When createFile returns null the worker fails without changing the row or publishing
            // a state.
            File file = createFile(context, downloadItem);
            if (file != null) {
                // Try the CDN address first, then fall back to the origin address
                boolean success = downloadTo(sessionFuture, file, downloadPathCdn);
                if (!success) {
                    // The second attempt writes to the same File object; anything the first
                    // attempt left behind is not removed here.
                    success = downloadTo(sessionFuture, file, keyUri);
                }
                if (success) {
                    // These two fields are set for every type before the type-specific update, so
                    // a row counts as downloaded only after the file has been written.
                    downloadItem.downloaded = true;
                    downloadItem.localPath = file.getPath();
                    // Sticker rows get only downloaded and localPath; they have no progress or
                    // downloadState fields to set.
                    if (downloadType.equals("sticker")) {
                        cutoutDatabase.updateSticker((StickerItem) downloadItem);
                    } else if (downloadType.equals("free_background")) {
                        FreeSticker item = (FreeSticker) downloadItem;
                        // Each non-sticker type gets the same three values on success: 2 in its
                        // own type field, 100 in progress and 2 in downloadState. The failure path
                        // below writes 1, 0 and 0, so the two sets should be changed together for
                        // all six types.
                        item.freeType = 2;
                        item.progress = 100;
                        item.downloadState = 2;
                        cutoutDatabase.updateFreeSticker((FreeSticker) downloadItem);
                    } else if (downloadType.equals("poster_cover")) {
                        PosterSticker item = (PosterSticker) downloadItem;
                        item.posterType = 2;
                        item.progress = 100;
                        item.downloadState = 2;
                        cutoutDatabase.updatePosterSticker((PosterSticker) downloadItem);
                    } else if (downloadType.equals("splicing_cover")) {
                        SplicingSticker item = (SplicingSticker) downloadItem;
                        item.splicingType = 2;
                        item.progress = 100;
                        item.downloadState = 2;
                        cutoutDatabase.updateSplicingSticker((SplicingSticker) downloadItem);
                    } else if (downloadType.equals("cutout_background")) {
                        BackgroundItem item = (BackgroundItem) downloadItem;
                        item.cutoutBackgroundType = 2;
                        item.progress = 100;
                        item.downloadState = 2;
                        cutoutDatabase.updateCutoutBackground((BackgroundItem) downloadItem);
                    } else if (downloadType.equals("mosaic")) {
                        MosaicItem item = (MosaicItem) downloadItem;
                        item.mosaicType = 2;
                        item.progress = 100;
                        item.downloadState = 2;
                        cutoutDatabase.updateMosaic((MosaicItem) downloadItem);
                    } else if (downloadType.equals("font")) {
                        FontItem item = (FontItem) downloadItem;
                        item.fontType = 2;
                        item.progress = 100;
                        item.downloadState = 2;
                        cutoutDatabase.updateFont((FontItem) downloadItem);
                    }
                    // Success carries no output Data; callers read the local path from the
                    // database row, not from the WorkInfo.
                    return new ListenableWorker.Result.Success();
                }
                // A failed sticker download leaves its row unwritten, so its stored downloaded
                // flag and localPath keep their earlier values.
                if (!downloadType.equals("sticker")) {
                    if (downloadType.equals("free_background")) {
                        FreeSticker item = (FreeSticker) downloadItem;
                        // Writing progress and downloadState back to their failure values lets a
                        // later enqueueDownload for the same path start from the same state as a
                        // row that was never downloaded.
                        item.freeType = 1;
                        item.progress = 0;
                        item.downloadState = 0;
                        cutoutDatabase.updateFreeSticker((FreeSticker) downloadItem);
                    } else if (downloadType.equals("poster_cover")) {
                        PosterSticker item = (PosterSticker) downloadItem;
                        item.posterType = 1;
                        item.progress = 0;
                        item.downloadState = 0;
                        cutoutDatabase.updatePosterSticker((PosterSticker) downloadItem);
                    } else if (downloadType.equals("splicing_cover")) {
                        SplicingSticker item = (SplicingSticker) downloadItem;
                        item.splicingType = 1;
                        item.progress = 0;
                        item.downloadState = 0;
                        cutoutDatabase.updateSplicingSticker((SplicingSticker) downloadItem);
                    } else if (downloadType.equals("cutout_background")) {
                        BackgroundItem item = (BackgroundItem) downloadItem;
                        item.cutoutBackgroundType = 1;
                        item.progress = 0;
                        item.downloadState = 0;
                        cutoutDatabase.updateCutoutBackground((BackgroundItem) downloadItem);
                    } else if (downloadType.equals("mosaic")) {
                        MosaicItem item = (MosaicItem) downloadItem;
                        item.mosaicType = 1;
                        item.progress = 0;
                        item.downloadState = 0;
                        cutoutDatabase.updateMosaic((MosaicItem) downloadItem);
                    } else if (downloadType.equals("font")) {
                        FontItem item = (FontItem) downloadItem;
                        item.fontType = 1;
                        item.progress = 0;
                        item.downloadState = 0;
                        cutoutDatabase.updateFont((FontItem) downloadItem);
                    }
                }
                Map<String, Object> keyValueMap = new HashMap<>();
                // The failure is reported under "key-download-state" rather than
                // "key-download-progress", so observers tell a failure apart from percent updates
                // by which key is present.
                keyValueMap.put("key-download-state", 3);
                Data progress = new Data(keyValueMap);
                Data.toByteArrayInternal(progress);
                // WorkManager keeps progress only while the work is running, so observers can see
                // this value only until the FAILED state replaces it.
                setProgressAsync(progress);
                return new ListenableWorker.Result.Failure();
            }
        }
        // Reached when no item was found for the type and path; nothing was written to the
        // database or published as progress.
        return new ListenableWorker.Result.Failure();
    }

    /** The file's percent done goes out as "key-download-progress", which the download observers read. */
    @Override
    protected void onDownloadProgress(int percent) {
        // Each setProgressAsync call replaces the whole progress Data, so a percent update drops
        // any state published earlier and the reverse.
        setProgressAsync(new Data.Builder().putInt("key-download-progress", percent).build());
    }
}
