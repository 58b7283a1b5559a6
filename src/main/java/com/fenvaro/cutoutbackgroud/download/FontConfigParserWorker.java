/*
 * Reconciles locally stored font groups and fonts with a downloaded JSON config. Each server
 * group, and each font inside it, is matched to its stored row by id. It is queued for insert when
 * new, or for update when its version string changed. The config has no deletion path, so entries
 * that disappear from it stay in the database. After the scan, group inserts, group updates and
 * font updates each commit in their own transaction. New fonts are then inserted one at a time,
 * falling back to an update when an insert throws and a row with that id already exists.
 */
package com.fenvaro.cutoutbackgroud.download;

import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;
import app.sticker.db.StickerDatabase;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import entity.FontGroupItem;
import model.FontItem;

import parser.ConfigParser;

import java.util.ArrayList;

/**
 * Combines the download worker and the font ConfigParser in one object; getConfigParser returns
 * the instance itself.
 */
public class FontConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {


    public FontConfigParserWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final ConfigParser getConfigParser() {
        return this;
    }

    @Override
    public final boolean parse(JSONObject resultObject, Context context) {
        CutoutDatabase stickerDatabase = StickerDatabase.getInstance(context).getDao();//数据库连接对象
        if (stickerDatabase == null) {
            return false;
        }
        JSONArray array = resultObject.getJSONArray("fontGroup");//所有的字体组
        if (array == null) {
            return false;
        }
        // Only insert and update lists exist here, unlike the sticker parser, which also collects
        // deletions.
        ArrayList<FontGroupItem> insertGroup = new ArrayList<>();
        ArrayList<FontGroupItem> updateGroup = new ArrayList<>();
        ArrayList<FontItem> insertFont = new ArrayList<>();
        ArrayList<FontItem> updateFont = new ArrayList<>();
        for (int i = 0, size = array.size(); i < size; i++) {
            // Null group entries are skipped so the remaining groups are still processed.
            JSONObject groupInfo = array.getJSONObject(i);
            if (groupInfo == null) {
                continue;
            }
            // The id is read as an Integer and unboxed to int. The same value keys the FontGroup
            // query and becomes the id of a newly built group.
            int id = groupInfo.getInteger("id");
            String groupName = groupInfo.getString("name");
            String groupVersion = groupInfo.getString("versionCode");
            CutoutDao cutoutDao = (CutoutDao) stickerDatabase;
            //本地数据库是否存在记录
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM FontGroup WHERE id = ?", 1);
            // The pooled query is released in the finally block together with the cursor, so it
            // goes back to Room's pool even when reading throws.
            query.bindLong(1, id);
            cutoutDao.database.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(cutoutDao.database, query, false);
            FontGroupItem groupItem;
            try {
                // All column indexes are resolved before moveToFirst, so every listed column must
                // exist even when no row matches, or getColumnIndexOrThrow throws.
                int storeImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storeImg");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int fontTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fontType");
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
                // Only the first matching row is read; with no row, groupItem stays null and the
                // group is treated as new.
                if (cursor.moveToFirst()) {
                    long rowId = cursor.getLong(idIndex);
                    String rowFileName = cursor.getString(fileNameIndex);
                    String rowDownloadType = cursor.getString(downloadTypeIndex);
                    groupItem = new FontGroupItem(rowId, rowDownloadType, rowFileName);
                    groupItem.storeImg = cursor.getString(storeImgIndex);
                    // needPay and downloaded are stored as integers, and any non-zero value reads
                    // as true.
                    groupItem.needPay = cursor.getInt(needPayIndex) != 0;
                    groupItem.fontType = cursor.getInt(fontTypeIndex);
                    groupItem.position = cursor.getInt(positionIndex);
                    groupItem.bgColor = cursor.getString(bgColorIndex);
                    groupItem.enName = cursor.getString(enNameIndex);
                    groupItem.downloadPath = cursor.getString(downloadPathIndex);
                    groupItem.downloaded = cursor.getInt(downloadedIndex) != 0;
                    groupItem.localPath = cursor.getString(localPathIndex);
                    groupItem.groupName = cursor.getString(groupNameIndex);
                    groupItem.thumbPath = cursor.getString(thumbPathIndex);
                    groupItem.versionCode = cursor.getString(versionCodeIndex);
                } else {
                    groupItem = null;
                }
            } finally {
                cursor.close();
                query.release();
            }
            if (groupItem == null) {//本地不存在
                // Only a needPay of exactly 1 counts as paid; 0 or 2 both read as free.
                final boolean groupPayInfo = groupInfo.getInteger("needPay") == 1;
                final int groupPosition = groupInfo.getInteger("position");
                final String previewPath = groupInfo.getString("thumbPath");
                final String storeImg = groupInfo.getString("storeImg");
                final String groupBgColor = groupInfo.getString("bgColor");
                final String groupEnName = groupInfo.getString("enName");
                // A new group is stored with downloadType font, fontType 1 and downloaded false,
                // with the server name in the constructor's name slot.
                groupItem = new FontGroupItem(id, "font", groupName);
                groupItem.enName = groupEnName;
                groupItem.versionCode = groupVersion;
                groupItem.needPay = groupPayInfo;
                groupItem.bgColor = groupBgColor;
                groupItem.thumbPath = previewPath;
                groupItem.storeImg = storeImg;
                groupItem.downloaded = false;
                groupItem.fontType = 1;
                groupItem.position = groupPosition;
                insertGroup.add(groupItem);
            } else if (!groupItem.versionCode.equals(groupVersion)) {//本地存在,需要更新
                final int groupPosition = groupInfo.getInteger("position");
                final String previewPath = groupInfo.getString("thumbPath");
                final String storeImg = groupInfo.getString("storeImg");
                final String groupBgColor = groupInfo.getString("bgColor");
                final String groupEnName = groupInfo.getString("enName");
                // The update refreshes names, paths, position and colour, but keeps needPay,
                // downloaded and the stored group name as they were.
                groupItem.enName = groupEnName;
                groupItem.versionCode = groupVersion;
                groupItem.thumbPath = previewPath;
                groupItem.storeImg = storeImg;
                groupItem.position = groupPosition;
                groupItem.fontType = 1;
                groupItem.bgColor = groupBgColor;
                updateGroup.add(groupItem);
            }
            // Fonts are checked for every group, whatever happened to the group itself.
            JSONArray fonts = groupInfo.getJSONArray("font");
            if (null != fonts) {
                for (int j = 0, size2 = fonts.size(); j < size2; j++) {
                    JSONObject fontInfo = fonts.getJSONObject(j);
                    if (fontInfo == null) {
                        continue;
                    }
                    int fontId = fontInfo.getInteger("id");
                    String fontName = fontInfo.getString("name");
                    String fontVersion = fontInfo.getString("versionCode");
                    // Each font is looked up individually by id through the DAO, one query per
                    // config entry.
                    FontItem fontItem = cutoutDao.queryFontById(fontId);
                    if (fontItem == null) {   //本地没有
                        int position = fontInfo.getInteger("position");
                        String previewPath = fontInfo.getString("thumbPath");
                        String path = fontInfo.getString("downloadPath");
                        boolean payInfo = fontInfo.getInteger("needPay") == 1;
                        // isHot follows the same rule as needPay: only the value 1 sets it.
                        boolean isHot = fontInfo.getInteger("isHot") == 1;
                        // The config's fontName key goes into fontItem.fontName, which is separate
                        // from the display name that the name key passes to the constructor.
                        String fontTypes = fontInfo.getString("fontName");
                        int shopPosition = fontInfo.getInteger("shopPosition");
                        fontItem = new FontItem(fontId, "font", fontName);
                        fontItem.versionCode = fontVersion;
                        fontItem.needPay = payInfo;
                        fontItem.groupName = groupName;
                        fontItem.downloadPath = path;
                        fontItem.thumbPath = previewPath;
                        fontItem.downloaded = false;
                        fontItem.fontType = 1;
                        fontItem.position = position;
                        fontItem.isHot = isHot;
                        fontItem.fontName = fontTypes;
                        fontItem.shopPosition = shopPosition;
                        insertFont.add(fontItem);
                    } else if (!fontItem.versionCode.equals(fontVersion)) {   //需要更新
                        int position = fontInfo.getInteger("position");
                        String previewPath = fontInfo.getString("thumbPath");
                        String path = fontInfo.getString("downloadPath");
                        boolean payInfo = fontInfo.getInteger("needPay") == 1;
                        boolean isHot = fontInfo.getInteger("isHot") == 1;
                        String fontTypes = fontInfo.getString("fontName");
                        int shopPosition = fontInfo.getInteger("shopPosition");
                        fontItem.versionCode = fontVersion;
                        fontItem.thumbPath = previewPath;
                        fontItem.downloadPath = path;
                        fontItem.position = position;
                        fontItem.needPay = payInfo;
                        fontItem.isHot = isHot;
                        fontItem.fontName = fontTypes;
                        fontItem.shopPosition = shopPosition;
                        updateFont.add(fontItem);
                    }
                }
            }
        }
        try {
            // Group inserts, group updates and font updates commit in separate transactions in
            // that order. The first exception is printed and returns false, leaving any batch
            // already committed in place.
            CutoutDao cutoutDao = (CutoutDao) stickerDatabase;
            cutoutDao.database.assertNotSuspendingTransaction();
            cutoutDao.database.beginTransaction();
            try {
                cutoutDao.fontGroupInsertionAdapter.insert(insertGroup);
                cutoutDao.database.setTransactionSuccessful();
            } finally {
                cutoutDao.database.endTransaction();
            }
            cutoutDao.database.assertNotSuspendingTransaction();
            cutoutDao.database.beginTransaction();
            try {
                cutoutDao.fontGroupUpdateAdapter.handleMultiple(updateGroup);
                cutoutDao.database.setTransactionSuccessful();
            } finally {
                cutoutDao.database.endTransaction();
            }
            cutoutDao.database.assertNotSuspendingTransaction();
            cutoutDao.database.beginTransaction();
            try {
                cutoutDao.fontUpdateAdapter.handleMultiple(updateFont);
                cutoutDao.database.setTransactionSuccessful();
            } finally {
                cutoutDao.database.endTransaction();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // New fonts are inserted last, each in its own transaction, so one failure neither rolls
        // back the others nor stops the loop.
        for (FontItem item : insertFont) {
            CutoutDao cutoutDao = (CutoutDao) stickerDatabase;
            try {
                cutoutDao.database.assertNotSuspendingTransaction();
                cutoutDao.database.beginTransaction();
                try {
                    cutoutDao.fontInsertionAdapter.insert(item);
                    cutoutDao.database.setTransactionSuccessful();
                } finally {
                    cutoutDao.database.endTransaction();
                }
            } catch (Exception ex) {
                // After a failed insert, the font is looked up by id. If a row exists, it is
                // updated with the server data; otherwise the font is skipped and parse still
                // returns true.
                ex.printStackTrace();
                long fontId = item.id;
                FontItem storedFont = cutoutDao.queryFontById(fontId);
                if (null != storedFont) {
                    cutoutDao.updateFont(item);
                }
            }
        }
        return true;
    }
}
