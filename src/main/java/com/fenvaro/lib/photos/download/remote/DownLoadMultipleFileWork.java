/*
 * Schedules and runs the download of the image files that belong to one cutout stencil.
 * enqueueDownload builds a storage URL and a CDN URL from the stencil's downloadPath and passes
 * both, with the path and type, as input to a one-time work request that needs a network
 * connection. It returns LiveData for that request. doWork then loads the stencil row by the same
 * downloadPath and queues its cover, background and thumbnail files when each has a remote path,
 * deleting any old local copies. It fetches each file from the CDN host with the storage host as
 * fallback, and saves the row either as complete, returning success, or reset to not downloaded,
 * returning failure.
 */
package com.fenvaro.lib.photos.download.remote;

import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;
import app.sticker.db.StickerDatabase;

import util.StringHelper;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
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

import config.AppConfig;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;

import androidx.work.WorkManager;

import model.CutoutStencil;
import model.DownloadFile;

/**
 * Uses the inherited createCutoutFile and downloadTo; each run handles a single stencil identified
 * by its downloadPath.
 */
public class DownLoadMultipleFileWork extends BaseDownLoadWork {
    public DownLoadMultipleFileWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Each full URL is the region's base joined to downloadPath. doWork later cuts downloadPath
     * off the end of both URLs to get the bare hosts, so each URL must end with exactly that path.
     */
    public static LiveData enqueueDownload(Context context, CutoutStencil cutoutStencil) {
        String baseUrl = AppConfig.isChina ? "https://storage-cn.example/photolib/" : "https://storage-global.example/photolib/";
        String url = StringHelper.createBuilder(baseUrl).append(cutoutStencil.downloadPath).toString();
        // When AppConfig.isChina is set the two bases are identical, so doWork's CDN attempt and
        // its storage fallback go to the same host.
        String baseUrlCdn = AppConfig.isChina ? "https://storage-cn.example/photolib/" : "https://cdn.example/photolib/";
        String urlCdn = StringHelper.createBuilder(baseUrlCdn).append(cutoutStencil.downloadPath).toString();
        Context appContext = context.getApplicationContext();
        // The request waits in the queue until a network connection is available, then runs
        // doWork.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        Map<String, Object> inputMap = new HashMap<>();
        inputMap.put("key-uri", url);
        inputMap.put("downloadPathCdn", urlCdn);
        inputMap.put("downloadPath", cutoutStencil.downloadPath);
        inputMap.put("downloadType", cutoutStencil.downloadType);
        Data data = new Data(inputMap);
        // The serialized bytes are not kept; the Data object itself becomes the request's input.
        Data.toByteArrayInternal(data);
        OneTimeWorkRequest downloadRequest =
                new OneTimeWorkRequest.Builder(DownLoadMultipleFileWork.class)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .addTag(cutoutStencil.downloadPath)
                        .build();
        WorkManager workManager = WorkManager.getInstance(appContext);
        workManager.enqueue(downloadRequest);
        // The LiveData reports this request's WorkInfo, including the progress Data that doWork
        // publishes through setProgressAsync.
        return workManager.getWorkInfoByIdLiveData(downloadRequest.getId());
    }

    @Override
    public final ListenableWorker.Result doWork(DownloadClient client, Context context) {
        Data data = getInputData();
        String uri = data.getString("key-uri");
        String downloadPath = data.getString("downloadPath");
        String downloadType = data.getString("downloadType");
        String downloadPathCdn = data.getString("downloadPathCdn");
        // A missing URL, path or type fails the work, and so does a missing database; the group
        // worker returns success in the same cases.
        if (uri == null || downloadPath == null || downloadType == null) {
            return Result.failure();
        }
        CutoutDatabase cutoutDatabase = StickerDatabase.getInstance(context).getDao();
        if (cutoutDatabase == null) {
            return Result.failure();
        }

        // Only the "cutout_stencil" type is handled. Any other type, and a path with no matching
        // row, fall through to the failure at the end.
        if (downloadType.equals("cutout_stencil")) {
            CutoutDao cutoutDao = (CutoutDao) cutoutDatabase;
            // Same pooled-query pattern as the sticker queries: the cursor is closed and the query
            // released in finally, and only the first row that matches the path is read.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencil WHERE downloadPath = ?", 1);
            query.bindString(1, downloadPath);
            cutoutDao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(cutoutDao.database, query, false);
            CutoutStencil cutoutStencil;
            try {
                int cutoutStencilTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStencilType");
                int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int progressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
                int downloadStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadState");
                int isHotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHot");
                int cutoutGroupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutGroupName");
                int cutoutThumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbPath");
                int cutoutThumbHighIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbHigh");
                int cutoutCoverPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverPath");
                int cutoutBackgroundPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundPath");
                int cutoutXIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutX");
                int cutoutYIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutY");
                int isCutoutTransparentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutTransparent");
                int isBackgroundColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isBackgroundColor");
                int cutoutBackgroundColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundColor");
                int cutoutWidthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutWidth");
                int cutoutHeightIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutHeight");
                int cutoutScaleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutScale");
                int cutoutFilterNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutFilterName");
                int cutoutStrokePositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokePosition");
                int cutoutCoverLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverLocalPath");
                int cutoutBackgroundLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundLocalPath");
                int cutoutCoverNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutCoverName");
                int cutoutBackgroundNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundName");
                int cutoutThumbNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbName");
                int cutoutThumbLocalPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutThumbLocalPath");
                int isCutoutCenterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutCenter");
                int cutoutStrokeColorPositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColorPosition");
                int cutoutStrokeColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStrokeColor");
                int cutoutRotateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutRotate");
                int isCutoutShowIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isCutoutShow");
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String itemDownloadType = cursor.getString(downloadTypeIndex);
                    // Several columns go to fields with other names. cutoutStencilType goes to
                    // status and cutoutGroupName to category. The cover, background and thumbnail
                    // local paths go to primaryPath, secondaryPath and tertiaryPath, which the
                    // download loop later fills by file type.
                    cutoutStencil = new CutoutStencil(id, itemDownloadType, fileName);
                    cutoutStencil.status = cursor.getInt(cutoutStencilTypeIndex);
                    cutoutStencil.position = cursor.getInt(positionIndex);
                    cutoutStencil.needPay = cursor.getInt(needPayIndex) != 0;
                    cutoutStencil.progress = cursor.getInt(progressIndex);
                    cutoutStencil.downloadState = cursor.getInt(downloadStateIndex);
                    cutoutStencil.isHot = cursor.getInt(isHotIndex) != 0;
                    cutoutStencil.category = cursor.getString(cutoutGroupNameIndex);
                    cutoutStencil.cutoutThumbPath = cursor.getString(cutoutThumbPathIndex);
                    cutoutStencil.cutoutThumbHigh = cursor.getString(cutoutThumbHighIndex);
                    cutoutStencil.cutoutCoverPath = cursor.getString(cutoutCoverPathIndex);
                    cutoutStencil.cutoutBackgroundPath = cursor.getString(cutoutBackgroundPathIndex);
                    cutoutStencil.cutoutX = cursor.getInt(cutoutXIndex);
                    cutoutStencil.cutoutY = cursor.getInt(cutoutYIndex);
                    cutoutStencil.isCutoutTransparent = cursor.getInt(isCutoutTransparentIndex) != 0;
                    cutoutStencil.isBackgroundColor = cursor.getInt(isBackgroundColorIndex) != 0;
                    cutoutStencil.cutoutBackgroundColor = cursor.getString(cutoutBackgroundColorIndex);
                    cutoutStencil.cutoutWidth = cursor.getInt(cutoutWidthIndex);
                    cutoutStencil.cutoutHeight = cursor.getInt(cutoutHeightIndex);
                    cutoutStencil.cutoutScale = cursor.getInt(cutoutScaleIndex);
                    cutoutStencil.cutoutFilterName = cursor.getString(cutoutFilterNameIndex);
                    cutoutStencil.cutoutStrokePosition = cursor.getInt(cutoutStrokePositionIndex);
                    cutoutStencil.primaryPath = cursor.getString(cutoutCoverLocalPathIndex);
                    cutoutStencil.secondaryPath = cursor.getString(cutoutBackgroundLocalPathIndex);
                    cutoutStencil.cutoutCoverName = cursor.getString(cutoutCoverNameIndex);
                    cutoutStencil.cutoutBackgroundName = cursor.getString(cutoutBackgroundNameIndex);
                    cutoutStencil.cutoutThumbName = cursor.getString(cutoutThumbNameIndex);
                    cutoutStencil.tertiaryPath = cursor.getString(cutoutThumbLocalPathIndex);
                    cutoutStencil.isCutoutCenter = cursor.getInt(isCutoutCenterIndex) != 0;
                    cutoutStencil.cutoutStrokeColorPosition = cursor.getInt(cutoutStrokeColorPositionIndex);
                    cutoutStencil.cutoutStrokeColor = cursor.getString(cutoutStrokeColorIndex);
                    cutoutStencil.cutoutRotate = cursor.getInt(cutoutRotateIndex);
                    cutoutStencil.isCutoutShow = cursor.getInt(isCutoutShowIndex) != 0;
                    cutoutStencil.downloadPath = cursor.getString(downloadPathIndex);
                    cutoutStencil.downloaded = cursor.getInt(downloadedIndex) != 0;
                    cutoutStencil.localPath = cursor.getString(localPathIndex);
                    cutoutStencil.groupName = cursor.getString(groupNameIndex);
                    cutoutStencil.thumbPath = cursor.getString(thumbPathIndex);
                    cutoutStencil.versionCode = cursor.getString(versionCodeIndex);
                } else {
                    cutoutStencil = null;
                }
            } finally {
                cursor.close();
                query.release();
            }
            List<DownloadFile> downloadFiles = new ArrayList<>();
            DownloadFile cutoutCoverFile = null;
            DownloadFile cutoutPathFile = null;
            DownloadFile cutoutThumbFile = null;
            if (cutoutStencil != null) {
                // File types: 0 = cover, 1 = background, 2 = thumbnail
                cutoutCoverFile = new DownloadFile(createCutoutFile(context, cutoutStencil, cutoutStencil.cutoutCoverName),
                        cutoutStencil.cutoutCoverPath, 0);
                // Cover and background are queued only when their remote path is non-empty. An
                // existing local copy is deleted, and its path cleared, before any download is
                // attempted.
                if (!TextUtils.isEmpty(cutoutStencil.cutoutCoverPath)) {
                    // Both branches queue the file and differ only in first removing the old copy.
                    // A run whose download of this file fails therefore saves the row with this
                    // path left null.
                    if (TextUtils.isEmpty(cutoutStencil.primaryPath)) {
                        downloadFiles.add(cutoutCoverFile);
                    } else {
                        File file = new File(cutoutStencil.primaryPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        cutoutStencil.primaryPath = null;
                        downloadFiles.add(cutoutCoverFile);
                    }
                }
                cutoutPathFile = new DownloadFile(createCutoutFile(context, cutoutStencil, cutoutStencil.cutoutBackgroundName),
                        cutoutStencil.cutoutBackgroundPath, 1);
                if (!TextUtils.isEmpty(cutoutStencil.cutoutBackgroundPath)) {
                    if (TextUtils.isEmpty(cutoutStencil.secondaryPath)) {
                        downloadFiles.add(cutoutPathFile);
                    } else {
                        File file = new File(cutoutStencil.secondaryPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        cutoutStencil.secondaryPath = null;
                        downloadFiles.add(cutoutPathFile);
                    }
                }
                // Like cover and background, the thumbnail is queued only when its remote path is
                // non-empty.
                cutoutThumbFile = new DownloadFile(createCutoutFile(context, cutoutStencil, cutoutStencil.cutoutThumbName),
                        cutoutStencil.cutoutThumbPath, 2);
                if (!TextUtils.isEmpty(cutoutStencil.cutoutThumbPath)) {
                    if (TextUtils.isEmpty(cutoutStencil.tertiaryPath)) {
                        downloadFiles.add(cutoutThumbFile);
                    } else {
                        File file = new File(cutoutStencil.tertiaryPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        cutoutStencil.tertiaryPath = null;
                        downloadFiles.add(cutoutThumbFile);
                    }
                }

                Map<String, Object> map = new HashMap<>();
                boolean result = false;
                int successCount = 0;
                // Each host is recovered by cutting downloadPath off the end of its input URL.
                // With a 20-character base and the 7-character path "a/b.zip", the 27-character
                // URL keeps its first 20 characters. This holds only for URLs built as base plus
                // downloadPath, as enqueueDownload builds them.
                String cdnBase = downloadPathCdn.substring(0, downloadPathCdn.length() - downloadPath.length());
                String storageBase = uri.substring(0, uri.length() - downloadPath.length());
                // Each file tries the CDN host first and the storage host only on failure, both the
                // region's hosts of the input URLs. Its type code selects which local-path field
                // receives the file path.
                for (int i = 0; i < downloadFiles.size(); i++) {
                    DownloadFile downloadFile = downloadFiles.get(i);
                    File file = downloadFile.file;
                    String name = downloadFile.name;
                    // An entry with no file or an empty name is skipped without a download and
                    // without being counted, so successCount falls short and the run ends in
                    // failure.
                    if (file != null && !TextUtils.isEmpty(name)) {
                        // The name is appended to the CDN base as it is; the storage base is tried
                        // with the same name only when the CDN attempt returns false.
                        String fileUrl = cdnBase + name;
                        result = downloadTo(client, file, fileUrl);
                        if (!result) {
                            result = downloadTo(client, file, storageBase + name);
                        }
                        if (result) {
                            if (downloadFile.type == 0) {
                                cutoutStencil.primaryPath = file.getPath();
                            } else if (downloadFile.type == 1) {
                                cutoutStencil.secondaryPath = file.getPath();
                            } else if (downloadFile.type == 2) {
                                cutoutStencil.tertiaryPath = file.getPath();
                            }
                            successCount += 1;
                        }
                    }

                    // The progress name is the stencil's category, read from cutoutGroupName. The
                    // map is reused across files, so each report overwrites the same keys.
                    map.put("key-download-multiple-name", cutoutStencil.category);
                    map.put("key-download-state", 2);
                    // The value is the number of files handled before this one, as a percentage
                    // truncated to an int by the cast: with 3 files the reports are 0, 33 and 66.
                    map.put("key-download-multiple-progress", (int) ((i) * 1.0f / downloadFiles.size() * 100f));
                    Data progressData = new Data(map);
                    Data.toByteArrayInternal(progressData);
                    setProgressAsync(progressData);
                }
                // Success needs every queued file to succeed. When all three remote paths were
                // empty, no file was queued, 0 equals 0, and the stencil is still saved as
                // complete.
                if (successCount == downloadFiles.size()) {
                    // The complete state is status 2, progress 100 and downloadState 2, saved by
                    // updateStencil together with the local paths set in the loop.
                    cutoutStencil.status = 2;
                    cutoutStencil.progress = 100;
                    cutoutStencil.downloadState = 2;
                    cutoutDao.updateStencil(cutoutStencil);
                    return Result.success();
                } else {
                    // On any shortfall the stencil is saved as status 1, progress 0 and
                    // downloadState 0, keeping the paths of files that did succeed. A last report
                    // with state 3 is then published from the same map before the work fails.
                    cutoutStencil.status = 1;
                    cutoutStencil.progress = 0;
                    cutoutStencil.downloadState = 0;
                    cutoutDao.updateStencil(cutoutStencil);
                    map.put("key-download-state", 3);
                    Data stateData = new Data(map);
                    Data.toByteArrayInternal(stateData);
                    setProgressAsync(stateData);
                    return Result.failure();
                }
            }

        }
        // Reached when the type is not "cutout_stencil" or no row matched downloadPath; nothing is
        // downloaded or written.
        return Result.failure();
    }
}
