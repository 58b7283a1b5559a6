/*
 * Reconciles the local sticker catalogue with a downloaded JSON config. Each server sticker group,
 * and each sticker inside it, is matched to its stored row by id and sorted into insert, update or
 * delete lists. Nothing is written until the whole config has been scanned. During the scan,
 * groups are read with a direct Room query and stickers with queryStickerById on the CutoutDao.
 * The writes then run in this order, each batch in its own transaction: group inserts, group
 * updates, group deletes, sticker updates and sticker deletes. New stickers are inserted last, one
 * at a time.
 */
package com.fenvaro.cutoutbackgroud.download;

import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;
import app.sticker.db.StickerDatabase;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import model.StickerGroupItem;
import model.StickerItem;

import parser.ConfigParser;

import java.io.File;
import java.util.ArrayList;

/**
 * Combines the background worker inherited from DownLoadConfigFileWorker and the sticker
 * ConfigParser in one object, so the parsing logic lives on the worker itself.
 */
public class CutoutStickerConfigFileParserWork extends DownLoadConfigFileWorker implements ConfigParser {
    public CutoutStickerConfigFileParserWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final ConfigParser getConfigParser() {
        return this;
    }

    @Override
    public final boolean parse(JSONObject resultObject, Context context) {
        // The object returned here is cast to CutoutDao for every query and write, so getDao must
        // hand back a CutoutDao or the cast throws ClassCastException.
        CutoutDatabase stickerDatabase = StickerDatabase.getInstance(context).getDao();//数据库连接对象
        if (stickerDatabase == null) {
            return false;
        }
        JSONArray stickerGroups = resultObject.getJSONArray("stickerGroup");//所有的贴纸组
        if (stickerGroups == null) {
            return false;
        }
        // Six work lists are filled during the scan and applied only after it, so no row changes
        // while groups are still being compared against the database.
        ArrayList<StickerGroupItem> insertStickerGroup = new ArrayList<>();
        ArrayList<StickerGroupItem> updateStickerGroup = new ArrayList<>();
        ArrayList<StickerGroupItem> deleteStickerGroup = new ArrayList<>();
        ArrayList<StickerItem> insertSticker = new ArrayList<>();
        ArrayList<StickerItem> updateSticker = new ArrayList<>();
        ArrayList<StickerItem> deleteSticker = new ArrayList<>();
        //Sticker stickerGroups 分析
        for (int i = 0, size = stickerGroups.size(); i < size; i++) {
            // Null entries in the group array are skipped rather than failing the whole parse.
            JSONObject stickerGroupInfo = stickerGroups.getJSONObject(i);//每个贴纸组的信息
            if (stickerGroupInfo == null) {
                continue;
            }
            // The id may arrive as a JSON number or a string, and TypeUtils.castToLong converts
            // either form.
            long serverStickerGroupId = TypeUtils.castToLong(stickerGroupInfo.get("id"));//每个贴纸组的ID
            CutoutDao cutoutDao = (CutoutDao) stickerDatabase;
            //本地数据库是否存在记录
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup WHERE id = ?", 1);
            // The pooled query is bound to the server id and released in the finally block, so it
            // goes back to Room's pool even if reading the cursor throws.
            query.bindLong(1, serverStickerGroupId);
            // Room's guard that this direct database access is not made from inside a suspending
            // transaction; it is repeated before every query and transaction below.
            cutoutDao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(cutoutDao.database, query, false);
            StickerGroupItem localStickerGroupItem;
            try {
                // Every column index is resolved before moveToFirst, so the table must have all of
                // these columns even when no row matches; a missing column throws
                // IllegalArgumentException.
                int storeImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storeImg");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int bgColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bgColor");
                int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enName");
                int downloadTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadTime");
                int shopPositionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shopPosition");
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                // Only the first matching row is read; when there is no row, the group counts as
                // not stored locally.
                if (cursor.moveToFirst()) {
                    long rowId = cursor.getLong(idIndex);
                    String rowFileName = cursor.getString(fileNameIndex);
                    String rowDownloadType = cursor.getString(downloadTypeIndex);
                    // The stored fileName column fills the constructor's name slot, the same slot
                    // that receives the server name when a group is first inserted.
                    localStickerGroupItem = new StickerGroupItem(rowId, rowDownloadType, rowFileName);
                    localStickerGroupItem.storeImg = cursor.getString(storeImgIndex);
                    // needPay and downloaded are stored as integers, and any non-zero value reads
                    // back as true.
                    localStickerGroupItem.needPay = cursor.getInt(needPayIndex) != 0;
                    localStickerGroupItem.type = cursor.getInt(typeIndex);
                    localStickerGroupItem.position = cursor.getLong(positionIndex);
                    localStickerGroupItem.bgColor = cursor.getString(bgColorIndex);
                    localStickerGroupItem.enName = cursor.getString(enNameIndex);
                    localStickerGroupItem.downloadTime = cursor.getLong(downloadTimeIndex);
                    localStickerGroupItem.shopPosition = cursor.getInt(shopPositionIndex);
                    localStickerGroupItem.downloadPath = cursor.getString(downloadPathIndex);
                    localStickerGroupItem.downloaded = cursor.getInt(downloadedIndex) != 0;
                    localStickerGroupItem.localPath = cursor.getString(localPathIndex);
                    localStickerGroupItem.groupName = cursor.getString(groupNameIndex);
                    localStickerGroupItem.thumbPath = cursor.getString(thumbPathIndex);
                    localStickerGroupItem.versionCode = cursor.getString(versionCodeIndex);
                } else {
                    localStickerGroupItem = null;
                }
            } finally {
                cursor.close();
                query.release();
            }
            String groupName = stickerGroupInfo.getString("name");
            String groupVersion = stickerGroupInfo.getString("versionCode");
            // Deletion takes precedence over every other state. A deleted group is queued for
            // removal only if it exists locally, and it is never inserted or updated.
            if (stickerGroupInfo.getBooleanValue("isDeleted")) {    //sticker已删除
                if (null != localStickerGroupItem) {    //存在本地
                    deleteStickerGroup.add(localStickerGroupItem);
                }
            } else if (localStickerGroupItem == null) {   //本地不存在
                // Only needPay equal to 1 means paid. Any other number, or none, reads as free.
                final boolean groupPayInfo = stickerGroupInfo.getIntValue("needPay") == 1;
                // Position may be numeric or a string and is converted to long.
                final long groupPosition = TypeUtils.castToLong(stickerGroupInfo.get("position"));
                final String previewPath = stickerGroupInfo.getString("thumbPath");
                final String storeImg = stickerGroupInfo.getString("storeImg");
                final String groupBgColor = stickerGroupInfo.getString("bgColor");
                final String groupEnName = stickerGroupInfo.getString("enName");
                final int shopPosition = stickerGroupInfo.getInteger("shopPosition");
                // New groups always start with downloadType sticker, type 1 and downloaded false,
                // so their content still has to be fetched.
                localStickerGroupItem = new StickerGroupItem(serverStickerGroupId, "sticker", groupName);
                localStickerGroupItem.enName = groupEnName;
                localStickerGroupItem.versionCode = groupVersion;
                localStickerGroupItem.needPay = groupPayInfo;
                localStickerGroupItem.bgColor = groupBgColor;
                localStickerGroupItem.thumbPath = previewPath;
                localStickerGroupItem.storeImg = storeImg;
                localStickerGroupItem.downloaded = false;
                localStickerGroupItem.type = 1;
                localStickerGroupItem.position = groupPosition;
                localStickerGroupItem.shopPosition = shopPosition;
                insertStickerGroup.add(localStickerGroupItem);
            } else if (!TextUtils.equals(localStickerGroupItem.versionCode, groupVersion)) {//本地存在,需要更新
                final String storeImg = stickerGroupInfo.getString("storeImg");
                final String groupBgColor = stickerGroupInfo.getString("bgColor");
                final String groupEnName = stickerGroupInfo.getString("enName");
                final int shopPosition = stickerGroupInfo.getInteger("shopPosition");
                // Unlike the insert branch, position is read here as an Integer and widened to
                // long.
                final long groupPosition = stickerGroupInfo.getInteger("position");
                final boolean inner = stickerGroupInfo.getBooleanValue("isLocal");
                // Groups flagged isLocal keep their stored thumbPath and get type 0; all other
                // groups take the server thumbnail and type 1.
                if (!inner) {
                    final String previewPath = stickerGroupInfo.getString("thumbPath");
                    // Changing the preview of a downloaded group clears downloaded so the group is
                    // fetched again. Example: stored a.png downloaded, server b.png, so downloaded
                    // becomes false; if the server also sends a.png, downloaded stays true.
                    if (localStickerGroupItem.downloaded && !TextUtils.equals(localStickerGroupItem.thumbPath, previewPath)) {
                        localStickerGroupItem.downloaded = false;
                    }
                    localStickerGroupItem.thumbPath = previewPath;
                    localStickerGroupItem.type = 1;
                } else {
                    localStickerGroupItem.type = 0;
                }
                // The server name is written to fileName, matching where the insert path stores it
                // through the constructor.
                localStickerGroupItem.fileName = groupName;
                localStickerGroupItem.enName = groupEnName;
                localStickerGroupItem.versionCode = groupVersion;
                localStickerGroupItem.storeImg = storeImg;
                localStickerGroupItem.position = groupPosition;
                localStickerGroupItem.shopPosition = shopPosition;
                localStickerGroupItem.bgColor = groupBgColor;
                // isLocal is saved on the group so that the sticker update step below can read it.
                localStickerGroupItem.isLocal = inner;
                updateStickerGroup.add(localStickerGroupItem);
            }
            // Stickers are examined for every group, including deleted groups and groups whose
            // version did not change.
            JSONArray stickers = stickerGroupInfo.getJSONArray("sticker");
            if (null != stickers) {
                for (int j = 0, size2 = stickers.size(); j < size2; j++) {
                    JSONObject stickerInfo = stickers.getJSONObject(j);
                    if (stickerInfo == null) {
                        continue;
                    }
                    Long lid = TypeUtils.castToLong(stickerInfo.get("id"));//每个StickerItem的ID
                    // A missing sticker id becomes 0, and sticker 0 is what gets looked up and
                    // stored.
                    long serverStickerId = (lid == null ? 0 : lid);
                    String name = stickerInfo.getString("name");
                    String stickerVersion = stickerInfo.getString("versionCode");
                    // Each sticker is looked up individually through the DAO, which means one
                    // query per config entry.
                    StickerItem sticker = cutoutDao.queryStickerById(serverStickerId);
                    if (stickerInfo.getBooleanValue("isDeleted")) {    //sticker已删除
                        if (null != sticker) {
                            deleteSticker.add(sticker);
                            // The downloaded file is removed immediately during the scan, before
                            // any database write, so a later write failure does not bring it back.
                            // The result of delete is not checked.
                            if (sticker.downloaded && sticker.localPath != null) {
                                File file = new File(sticker.localPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    } else if (sticker == null) {   //本地没有
                        final long position = TypeUtils.castToLong(stickerInfo.get("position"));
                        final String previewPath = stickerInfo.getString("thumbPath");
                        String path = stickerInfo.getString("downloadPath");
                        final boolean isSvg = stickerInfo.getBooleanValue("isSvg");
                        // New stickers start undownloaded with type 1 and take the enclosing
                        // group's server name as groupName.
                        sticker = new StickerItem(serverStickerId, "sticker", name);
                        sticker.versionCode = stickerVersion;
                        sticker.groupName = groupName;
                        sticker.downloadPath = path;
                        sticker.thumbPath = previewPath;
                        sticker.downloaded = false;
                        sticker.type = 1;
                        sticker.isSvg = isSvg;
                        sticker.position = position;
                        insertSticker.add(sticker);
                    } else if (!TextUtils.equals(sticker.versionCode, stickerVersion)) {   //需要更新

                        // Position and isSvg are always refreshed from the server on update,
                        // whatever state the group is in.
                        final long position = TypeUtils.castToLong(stickerInfo.get("position"));
                        final boolean isSvg = stickerInfo.getBooleanValue("isSvg");
                        // The group item here is whatever the group step left: the stored row, a
                        // freshly built insert, or null when a deleted group had no local row.
                        // When it is null, the sticker's paths and downloaded flag keep their
                        // stored values.
                        if (null != localStickerGroupItem) {
                            // Only stickers of groups not flagged isLocal take the server
                            // thumbnail and download paths.
                            if (!localStickerGroupItem.isLocal) {
                                final String previewPath = stickerInfo.getString("thumbPath");
                                final String path = stickerInfo.getString("downloadPath");
                                sticker.thumbPath = previewPath;
                                sticker.downloadPath = path;
                            }
                            // A group that is not downloaded forces its updated stickers to not
                            // downloaded as well. A downloaded group leaves the sticker's stored
                            // flag unchanged.
                            if (!localStickerGroupItem.downloaded) {
                                sticker.downloaded = false;
                            }
                        }
                        sticker.isSvg = isSvg;
                        sticker.groupName = groupName;
                        sticker.versionCode = stickerVersion;
                        sticker.position = position;
                        updateSticker.add(sticker);
                    }
                }
            }
        }
        //执行Sticker数据库操作
        try {
            // Each batch commits in its own transaction, in the order group inserts, group
            // updates, group deletes, sticker updates, sticker deletes. An exception stops the
            // sequence and returns false, and batches already committed remain in the database.
            CutoutDao cutoutDao = (CutoutDao) stickerDatabase;
            cutoutDao.database.assertNotSuspendingTransaction();
            cutoutDao.database.beginTransaction();
            try {
                cutoutDao.stickerGroupInsertionAdapter.insert(insertStickerGroup);
                cutoutDao.database.setTransactionSuccessful();
            } finally {
                cutoutDao.database.endTransaction();
            }
            cutoutDao.database.assertNotSuspendingTransaction();
            cutoutDao.database.beginTransaction();
            try {
                cutoutDao.stickerGroupUpdateAdapter.handleMultiple(updateStickerGroup);
                cutoutDao.database.setTransactionSuccessful();
            } finally {
                cutoutDao.database.endTransaction();
            }
            cutoutDao.database.assertNotSuspendingTransaction();
            cutoutDao.database.beginTransaction();
            try {
                cutoutDao.stickerGroupDeletionAdapter.handleMultiple(deleteStickerGroup);
                cutoutDao.database.setTransactionSuccessful();
            } finally {
                cutoutDao.database.endTransaction();
            }
            // Sticker updates go through the DAO's own updateStickers method instead of a
            // transaction opened here.
            cutoutDao.updateStickers(updateSticker);
            cutoutDao.database.assertNotSuspendingTransaction();
            cutoutDao.database.beginTransaction();
            try {
                cutoutDao.stickerDeletionAdapter.handleMultiple(deleteSticker);
                cutoutDao.database.setTransactionSuccessful();
            } finally {
                cutoutDao.database.endTransaction();
            }
        } catch (Exception ex) {
            return false;
        }
        // New stickers are inserted last, each in its own transaction, so one failure neither
        // undoes the others nor stops the loop.
        for (StickerItem sticker : insertSticker) {
            CutoutDao cutoutDao = (CutoutDao) stickerDatabase;
            try {
                cutoutDao.database.assertNotSuspendingTransaction();
                cutoutDao.database.beginTransaction();
                try {
                    cutoutDao.stickerInsertionAdapter.insert(sticker);
                    cutoutDao.database.setTransactionSuccessful();
                } finally {
                    cutoutDao.database.endTransaction();
                }
            } catch (Exception ex) {
                // When an insert throws, the sticker is looked up by id. If a row with that id
                // exists, it is overwritten with the server data; otherwise the sticker is dropped
                // and parse still returns true.
                ex.printStackTrace();
                long stickerId = sticker.id;
                StickerItem storedSticker = cutoutDao.queryStickerById(stickerId);
                if (null != storedSticker) {
                    cutoutDao.updateSticker(sticker);
                }
            }
        }
        return true;
    }
}
