/*
 * Copies a downloaded JSON config of background groups into the local Room tables; each group
 * holds a nested list of background items. parse walks every group entry and looks up the stored
 * row by id. A new group is queued for insert; a stored group whose versionCode string differs is
 * refreshed and queued for update. Each nested item goes through the same choice. No row is
 * written until all of the JSON has been read. Group inserts, group updates and item updates then
 * run in three separate transactions, and item inserts run last, one transaction each, with an
 * update fallback when the row already exists.
 */
package com.fenvaro.cutoutbackgroud.download;

import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;
import app.sticker.db.StickerDatabase;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.work.WorkerParameters;

import parser.ConfigParser;

import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;

import model.BackgroundItem;
import model.CutoutBackgroundGroup;

/**
 * Worker that syncs the cutout-background config into the local database. getConfigParser returns this
 * instance, so the worker is its own parser.
 */
public class CutoutBackgroundConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {
    /**
     * Passes the context and parameters straight to the download worker base; this class keeps no
     * fields of its own.
     */
    public CutoutBackgroundConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Declared final, so a subclass cannot hand the base worker a different parser, and the base
     * worker's parse call reaches the method below.
     */
    @Override
    public final ConfigParser getConfigParser() {
        return this;
    }

    /**
     * Returns false when the database is missing, the group array is absent, or any of the three
     * batch transactions throws. A failed single item insert does not change the result.
     */
    @Override
    public final boolean parse(JSONObject jsonObject, Context context) {
        // The result is cast to CutoutDao below to reach its database and adapters, so the null
        // check has to come first.
        CutoutDatabase cutoutDatabase = StickerDatabase.getInstance(context).getDao();
        if (cutoutDatabase == null) {
            return false;
        }
        // An absent key returns false with nothing written. An empty array runs no loop
        // iterations, commits three empty batches and returns true.
        JSONArray cutoutBackgroundCateArray = jsonObject.getJSONArray("cutoutBackgroundGroup");
        if (cutoutBackgroundCateArray == null) {
           return false;
        }
        CutoutDao cutoutDao = (CutoutDao) cutoutDatabase;
        // Lookups read only the database, never these lists, so two JSON entries sharing an id are
        // both queued. For example, two new groups with id 7 both land in groupsToInsert.
        ArrayList<CutoutBackgroundGroup> groupsToInsert = new ArrayList<>();
        ArrayList<CutoutBackgroundGroup> groupsToUpdate = new ArrayList<>();
        ArrayList<BackgroundItem> itemsToInsert = new ArrayList<>();
        ArrayList<BackgroundItem> itemsToUpdate = new ArrayList<>();

        int cutoutGroupLength = cutoutBackgroundCateArray.size();
        // Null entries in the array are skipped rather than ending the loop.
        for (int i = 0; i < cutoutGroupLength; i++) {
            JSONObject cutoutGroupParser = cutoutBackgroundCateArray.getJSONObject(i);
            if (cutoutGroupParser == null) {
                continue;
            }
            // The id is unboxed as an int and widened to long, so a JSON 42 binds as 42L.
            long cutoutGroupId = cutoutGroupParser.getInteger("id").intValue();
            String cutoutGroupName = cutoutGroupParser.getString("name");
            String cutoutGroupVersionCode = cutoutGroupParser.getString("versionCode");

            // Load the stored group with this id, if any
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutBackgroundGroup WHERE id = ?", 1);
            // The query has one argument slot; acquire takes it from Room's pool and the release
            // in the finally block hands it back.
            query.bindLong(1, cutoutGroupId);
            // Room's check that this thread is not inside a suspending transaction, repeated
            // before every blocking query and transaction in this method.
            cutoutDao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(cutoutDao.database, query, false);
            CutoutBackgroundGroup oldGroup;
            try {
                // Columns are resolved by name before any row is read. A missing column throws,
                // and the finally block still closes the cursor and releases the query.
                int storeImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storeImg");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutBackgroundType");
                int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                int bgColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bgColor");
                int enNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "enName");
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                int fileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileName");
                int downloadPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath");
                int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
                int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "localPath");
                int groupNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupName");
                int downloadTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadType");
                int thumbPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath");
                int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "versionCode");
                // Only the first row is read. With no row, moveToFirst is false, oldGroup becomes
                // null and the group takes the insert path.
                if (cursor.moveToFirst()) {
                    long storedId = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String downloadType = cursor.getString(downloadTypeIndex);
                    oldGroup = new CutoutBackgroundGroup(storedId, downloadType, fileName);
                    oldGroup.storeImg = cursor.getString(storeImgIndex);
                    // Stored integers become booleans by a nonzero test, so 0 is false and 1 or 2
                    // is true.
                    oldGroup.needPay = cursor.getInt(needPayIndex) != 0;
                    oldGroup.cutoutBackgroundType = cursor.getInt(typeIndex);
                    oldGroup.position = cursor.getInt(positionIndex);
                    oldGroup.bgColor = cursor.getString(bgColorIndex);
                    oldGroup.enName = cursor.getString(enNameIndex);
                    oldGroup.downloadPath = cursor.getString(downloadPathIndex);
                    oldGroup.downloaded = cursor.getInt(downloadedIndex) != 0;
                    oldGroup.localPath = cursor.getString(localPathIndex);
                    oldGroup.groupName = cursor.getString(groupNameIndex);
                    oldGroup.thumbPath = cursor.getString(thumbPathIndex);
                    oldGroup.versionCode = cursor.getString(versionCodeIndex);
                } else {
                    oldGroup = null;
                }
            } finally {
                cursor.close();
                query.release();
            }
            if (oldGroup == null) {
                //插入
                boolean needPay = cutoutGroupParser.getInteger("needPay").intValue() == 1;
                int position = cutoutGroupParser.getInteger("position");
                String thumbPath = cutoutGroupParser.getString("thumbPath");
                String storeImg = cutoutGroupParser.getString("storeImg");
                String bgColor = cutoutGroupParser.getString("bgColor");
                String enName = cutoutGroupParser.getString("enName");
                // A new group gets download type "cutout_background", the JSON name as its file
                // name, downloaded false and type 1.
                CutoutBackgroundGroup newCate = new CutoutBackgroundGroup(cutoutGroupId, "cutout_background", cutoutGroupName);
                newCate.enName = enName;
                newCate.versionCode = cutoutGroupVersionCode;
                newCate.needPay = needPay;
                newCate.bgColor = bgColor;
                newCate.thumbPath = thumbPath;
                newCate.storeImg = storeImg;
                newCate.downloaded = false;
                newCate.cutoutBackgroundType = 1;
                newCate.position = position;
                groupsToInsert.add(newCate);
            } else {
                // Versions compare as strings: stored "3" with incoming "3" queues nothing, while
                // "4" queues an update. Only enName, versionCode, thumbPath, storeImg, position,
                // type and bgColor change; needPay, downloaded, localPath and the rest keep their
                // stored values.
                if (!oldGroup.versionCode.equals(cutoutGroupVersionCode)) {
                    int position = cutoutGroupParser.getInteger("position");
                    String thumbPath = cutoutGroupParser.getString("thumbPath");
                    String storeImg = cutoutGroupParser.getString("storeImg");
                    String bgColor = cutoutGroupParser.getString("bgColor");
                    String enName = cutoutGroupParser.getString("enName");
                    oldGroup.enName = enName;
                    oldGroup.versionCode = cutoutGroupVersionCode;
                    oldGroup.thumbPath = thumbPath;
                    oldGroup.storeImg = storeImg;
                    oldGroup.position = position;
                    oldGroup.cutoutBackgroundType = 1;
                    oldGroup.bgColor = bgColor;
                    groupsToUpdate.add(oldGroup);
                }
            }
            // Nested items are read whether or not the group itself changed. A group with no
            // "cutoutBackground" array just moves on to the next group.
            JSONArray backgroundsArray = cutoutGroupParser.getJSONArray("cutoutBackground");
            if (backgroundsArray == null) {
                continue;
            }
            int backgroundsLength = backgroundsArray.size();
            for (int j = 0; j < backgroundsLength; j++) {
                JSONObject backgroundJsonObject = backgroundsArray.getJSONObject(j);
                if (backgroundJsonObject == null) {
                    continue;
                }
                long id = backgroundJsonObject.getInteger("id").intValue();
                String name = backgroundJsonObject.getString("name");
                String versionCode = backgroundJsonObject.getString("versionCode");
                // One database lookup per item, made while the JSON is still being walked.
                BackgroundItem oldItem = cutoutDao.getItem(id);
                if (oldItem == null) {
                    //插入
                    int position = backgroundJsonObject.getInteger("position");
                    String thumbPath = backgroundJsonObject.getString("thumbPath");
                    String downloadPath = backgroundJsonObject.getString("downloadPath");
                    boolean needPay = backgroundJsonObject.getInteger("needPay").intValue() == 1;
                    String groupName = backgroundJsonObject.getString("cutoutGroupName");
                    int isHot = backgroundJsonObject.getInteger("isHot");
                    String thumbHigh = backgroundJsonObject.getString("thumbHigh");
                    int width = backgroundJsonObject.getInteger("width");
                    int height = backgroundJsonObject.getInteger("height");
                    // groupName takes the parent group's name, while cutoutGroupName takes the
                    // item's own "cutoutGroupName" field, so the two can differ.
                    BackgroundItem item = new BackgroundItem(id, "cutout_background", name);
                    item.versionCode = versionCode;
                    item.needPay = needPay;
                    item.groupName = cutoutGroupName;
                    item.downloadPath = downloadPath;
                    item.thumbPath = thumbPath;
                    item.downloaded = false;
                    item.cutoutBackgroundType = 1;
                    item.cutoutGroupName = groupName;
                    item.position = position;
                    item.thumbHigh = thumbHigh;
                    item.width = width;
                    item.height = height;
                    item.isHot = isHot == 1;
                    itemsToInsert.add(item);
                } else {
                    // On a version change, the item's groupName, downloaded flag and type stay as
                    // stored; the other JSON fields overwrite it.
                    if (!oldItem.versionCode.equals(versionCode)) {
                        //更新
                        int position = backgroundJsonObject.getInteger("position");
                        String thumbPath = backgroundJsonObject.getString("thumbPath");
                        String downloadPath = backgroundJsonObject.getString("downloadPath");
                        boolean needPay = backgroundJsonObject.getInteger("needPay").intValue() == 1;
                        String groupName = backgroundJsonObject.getString("cutoutGroupName");
                        int isHot = backgroundJsonObject.getInteger("isHot");
                        String thumbHigh = backgroundJsonObject.getString("thumbHigh");
                        int width = backgroundJsonObject.getInteger("width");
                        int height = backgroundJsonObject.getInteger("height");
                        oldItem.versionCode = versionCode;
                        oldItem.thumbPath = thumbPath;
                        oldItem.downloadPath = downloadPath;
                        oldItem.position = position;
                        oldItem.needPay = needPay;
                        oldItem.cutoutGroupName = groupName;
                        oldItem.isHot = isHot == 1;
                        oldItem.thumbHigh = thumbHigh;
                        oldItem.width = width;
                        oldItem.height = height;
                        itemsToUpdate.add(oldItem);
                    }
                }
            }
        }
        // Each batch commits on its own. If group updates throw after group inserts have
        // committed, those inserts stay, the method returns false and no item is inserted.
        try {
            cutoutDao.database.assertNotSuspendingTransaction();
            cutoutDao.database.beginTransaction();
            try {
                cutoutDao.backgroundGroupInsertionAdapter.insert(groupsToInsert);
                cutoutDao.database.setTransactionSuccessful();
            } finally {
                cutoutDao.database.endTransaction();
            }
            cutoutDao.database.assertNotSuspendingTransaction();
            cutoutDao.database.beginTransaction();
            try {
                cutoutDao.backgroundGroupUpdateAdapter.handleMultiple(groupsToUpdate);
                cutoutDao.database.setTransactionSuccessful();
            } finally {
                cutoutDao.database.endTransaction();
            }
            cutoutDao.database.assertNotSuspendingTransaction();
            cutoutDao.database.beginTransaction();
            try {
                cutoutDao.backgroundUpdateAdapter.handleMultiple(itemsToUpdate);
                cutoutDao.database.setTransactionSuccessful();
            } finally {
                cutoutDao.database.endTransaction();
            }
        } catch (Exception e) {
            Log.e("CutoutBackgroundConfigParserWorker", "configFileParser e=" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        // Item inserts run after the group writes, one per transaction, so a failure affects only
        // that item. On an exception the row is looked up again: if it exists, the new values go
        // in by update; otherwise the item is dropped and the loop goes on.
        for (BackgroundItem item : itemsToInsert) {
            try {
                cutoutDao.database.assertNotSuspendingTransaction();
                cutoutDao.database.beginTransaction();
                try {
                    cutoutDao.backgroundInsertionAdapter.insert(item);
                    cutoutDao.database.setTransactionSuccessful();
                } finally {
                    cutoutDao.database.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
                long itemId = item.id;
                if (cutoutDao.getItem(itemId) != null) {
                    cutoutDao.updateCutoutBackground(item);
                }
            }
        }
        // Returns true even when some item inserts were dropped in the loop above.
        return true;
    }
}
