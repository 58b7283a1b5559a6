/*
 * Downloads every sticker of one group as background work, then records the results in the sticker
 * database. doWork reads the group name and download type from the input data. Only the "sticker"
 * type loads anything: all Sticker rows whose groupName matches, and the first StickerGroup row
 * whose fileName matches. Each item is fetched in list order from the primary host, with the
 * secondary host as fallback, and progress is published after each one. The database is written
 * only after the loop ends, so a failure on any item returns before any row is updated.
 */
package com.fenvaro.lib.photos.download.remote;

import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;
import app.sticker.db.StickerDatabase;

import util.StickerHosts;

import android.content.Context;
import android.database.Cursor;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import net.DownloadClient;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.DownloadItem;
import model.StickerGroupItem;
import model.StickerItem;

/**
 * Inherits createFile, downloadTo and the doWork(client, context) hook it overrides from
 * BaseDownLoadWork.
 */
public class DownLoadGroupWork extends BaseDownLoadWork {
    public DownLoadGroupWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }


    /**
     * A missing type, group name or database returns success without doing anything, so the work
     * ends as finished rather than failed. A type other than "sticker" leaves the item list empty,
     * so it also ends in success and writes nothing.
     */
    @Override
    public final ListenableWorker.Result doWork(DownloadClient client, Context context) {
        Data data = getInputData();
        String groupName = data.getString("groupName");
        String downloadType = data.getString("downloadType");
        CutoutDatabase cutoutDatabase = StickerDatabase.getInstance(context).getDao();
        if (downloadType == null || groupName == null || cutoutDatabase == null) {
            return Result.success();
        }

        List<DownloadItem> downloadItems = new ArrayList<>();
        StickerGroupItem stickerGroup = null;
        if (downloadType.equals("sticker")) {
            CutoutDao cutoutDao = (CutoutDao) cutoutDatabase;
            // The query object comes from Room's shared pool. release in the finally block returns
            // it to the pool only after the cursor is closed, so it must not be used after that
            // block.
            RoomSQLiteQuery stickerQuery = RoomSQLiteQuery.acquire("SELECT * FROM Sticker WHERE groupName = ?", 1);
            stickerQuery.bindString(1, groupName);
            // Room's guard against running this blocking query while a coroutine transaction is
            // active; it throws in that case.
            cutoutDao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(cutoutDao.database, stickerQuery, false);
            List<StickerItem> stickers;
            try {
                // Each index lookup throws if its column is absent, so a change to the Sticker
                // table's columns fails the work here instead of reading the wrong columns.
                int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int lastClickTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastClickTime");
                int clickCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clickCount");
                int isSvgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isSvg");
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                stickers = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String itemDownloadType = cursor.getString(downloadTypeIndex);
                    // The constructor takes the id, download type and file name; the other columns
                    // are copied one by one, and the integer flags isSvg and downloaded read as
                    // true for any non-zero value.
                    StickerItem sticker = new StickerItem(id, itemDownloadType, fileName);
                    sticker.type = cursor.getInt(typeIndex);
                    sticker.position = cursor.getLong(positionIndex);
                    sticker.lastClickTime = cursor.getLong(lastClickTimeIndex);
                    sticker.clickCount = cursor.getLong(clickCountIndex);
                    sticker.isSvg = cursor.getInt(isSvgIndex) != 0;
                    sticker.downloadPath = cursor.getString(downloadPathIndex);
                    sticker.downloaded = cursor.getInt(downloadedIndex) != 0;
                    sticker.localPath = cursor.getString(localPathIndex);
                    sticker.groupName = cursor.getString(groupNameIndex);
                    sticker.thumbPath = cursor.getString(thumbPathIndex);
                    sticker.versionCode = cursor.getString(versionCodeIndex);
                    stickers.add(sticker);
                }
            } finally {
                cursor.close();
                stickerQuery.release();
            }
            // Items keep the row order the query returned, which is also the order they are
            // downloaded and counted in progress.
            downloadItems.addAll(stickers);

            RoomSQLiteQuery groupQuery = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup WHERE fileName = ?", 1);
            groupQuery.bindString(1, groupName);
            cutoutDao.database.assertNotSuspendingTransaction();
            Cursor groupCursor = DBUtil.query(cutoutDao.database, groupQuery, false);
            try {
                int storeImgIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "storeImg");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "needPay");
                int typeIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "type");
                int positionIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "position");
                int bgColorIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "bgColor");
                int enNameIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "enName");
                int downloadTimeIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "downloadTime");
                int shopPositionIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "shopPosition");
                int idIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "id");
                int fileNameIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "fileName");
                int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "downloadPath");
                int downloadedIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "downloaded");
                int localPathIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "localPath");
                int groupNameIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "groupName");
                int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "downloadType");
                int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "thumbPath");
                int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(groupCursor, "versionCode");
                // Only the first matching group row is read. With no match, stickerGroup stays
                // null: the stickers are still downloaded and saved, but no group row is marked.
                if (groupCursor.moveToFirst()) {
                    long id = groupCursor.getLong(idIndex);
                    String fileName = groupCursor.getString(fileNameIndex);
                    String itemDownloadType = groupCursor.getString(downloadTypeIndex);
                    stickerGroup = new StickerGroupItem(id, itemDownloadType, fileName);
                    stickerGroup.storeImg = groupCursor.getString(storeImgIndex);
                    stickerGroup.needPay = groupCursor.getInt(needPayIndex) != 0;
                    stickerGroup.type = groupCursor.getInt(typeIndex);
                    stickerGroup.position = groupCursor.getLong(positionIndex);
                    stickerGroup.bgColor = groupCursor.getString(bgColorIndex);
                    stickerGroup.enName = groupCursor.getString(enNameIndex);
                    stickerGroup.downloadTime = groupCursor.getLong(downloadTimeIndex);
                    stickerGroup.shopPosition = groupCursor.getInt(shopPositionIndex);
                    stickerGroup.downloadPath = groupCursor.getString(downloadPathIndex);
                    stickerGroup.downloaded = groupCursor.getInt(downloadedIndex) != 0;
                    stickerGroup.localPath = groupCursor.getString(localPathIndex);
                    stickerGroup.groupName = groupCursor.getString(groupNameIndex);
                    stickerGroup.thumbPath = groupCursor.getString(thumbPathIndex);
                    stickerGroup.versionCode = groupCursor.getString(versionCodeIndex);
                }
            } finally {
                groupCursor.close();
                groupQuery.release();
            }
        }

        int totalSize = downloadItems.size();
        Map<String, Object> map = new HashMap<>();
        int i = 0;
        for (; i < totalSize; i++) {
            DownloadItem downloadItem = downloadItems.get(i);
            // The URL is the host prefix joined directly to the item's downloadPath, with no
            // separator added.
            String downloadPrimaryPath = StickerHosts.primaryUrl() + downloadItem.downloadPath;

            boolean result = false;
            // An item already flagged as downloaded counts as done only if its local file still
            // exists. Otherwise it is fetched again like a new item, and the database learns of
            // this only at the end.
            if (downloadItem.downloaded) {
                if (new File(downloadItem.localPath).exists()) {
                    result = true;
                } else {
                    File file = createFile(context, downloadItem);
                    // A null file from createFile fails the whole work at once, and items finished
                    // earlier in this run are not saved.
                    if (file == null) {
                        return Result.failure();
                    }

                    result = downloadTo(client, file, downloadPrimaryPath);
                    if (!result) {
                        result = downloadTo(client, file, StickerHosts.secondaryUrl() + downloadItem.downloadPath);
                    }
                    // Only the in-memory item changes here. It is persisted by updateStickers
                    // after every item has succeeded.
                    if (result) {
                        downloadItem.downloaded = true;
                        downloadItem.localPath = file.getPath();
                    }
                }
            } else {
                File file = createFile(context, downloadItem);
                if (file == null) {
                    return Result.failure();
                }

                result = downloadTo(client, file, downloadPrimaryPath);
                if (!result) {
                    result = downloadTo(client, file, StickerHosts.secondaryUrl() + downloadItem.downloadPath);
                }
                if (result) {
                    downloadItem.downloaded = true;
                    downloadItem.localPath = file.getPath();
                }
            }

            // An item that fails on both hosts ends the work with failure. Files fetched earlier
            // stay on disk, but their database rows are not updated.
            if (!result) {
                return Result.failure();
            }

            map.put("key-download-group-name", groupName);
            map.put("key-download-state", 2);
            // Progress is a float percentage of items done: with 4 items the first reports 1 / 4 *
            // 100 = 25.0 and the last 100.0. The map is reused, so the same three keys are
            // overwritten on each pass.
            map.put("key-download-progress", (i + 1) * 1.0f / totalSize * 100f);
            Data progressData = new Data(map);
            // The serialized bytes are not kept; setProgressAsync receives the Data object itself.
            Data.toByteArrayInternal(progressData);
            setProgressAsync(progressData);
        }
        if (downloadType.equals("sticker")) {
            // Every item in the list came from the Sticker query, so this filter keeps all of
            // them; it only gives updateStickers the StickerItem list type it takes.
            List<StickerItem> stickerList = new ArrayList<>();
            for (DownloadItem downloadItem : downloadItems) {
                if (downloadItem instanceof StickerItem) {
                    stickerList.add((StickerItem) downloadItem);
                }
            }
            CutoutDao cutoutDao = (CutoutDao) cutoutDatabase;
            cutoutDao.updateStickers(stickerList);
            // The group is marked downloaded and stamped with the current time in milliseconds
            // only after the stickers are saved. If handle throws, setTransactionSuccessful is
            // skipped and endTransaction in the finally block rolls the update back.
            if (stickerGroup != null) {
                stickerGroup.downloaded = true;
                stickerGroup.downloadTime = System.currentTimeMillis();
                cutoutDao.database.assertNotSuspendingTransaction();
                cutoutDao.database.beginTransaction();
                try {
                    cutoutDao.stickerGroupUpdateAdapter.handle(stickerGroup);
                    cutoutDao.database.setTransactionSuccessful();
                } finally {
                    cutoutDao.database.endTransaction();
                }
            }
        }
        return Result.success();
    }


}
