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

import f3.b_2;
import f3.e_2;

import g1.x;

import java.util.ArrayList;

import entity.BackgroundItem;
import entity.CutoutBackgroundGroup;

/**
 * Worker that syncs the cutout-background config into the local database. getParser returns this
 * instance, so the worker is its own parser.
 */
public class CutoutBackgroundConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {
    public CutoutBackgroundConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final ConfigParser getParser() {
        return this;
    }

    @Override
    public final boolean parseConfig(e_2 jsonObject, Context context) {
        CutoutDatabase cutoutDatabase = StickerDatabase.getInstance(context).getDao();
        if (cutoutDatabase == null) {
            return false;
        }
        b_2 cutoutBackgroundCateArray = jsonObject.B("cutoutBackgroundGroup");
        if (cutoutBackgroundCateArray == null) {
           return false;
        }
        CutoutDao cutoutDao = (CutoutDao) cutoutDatabase;
        ArrayList<CutoutBackgroundGroup> groupsToInsert = new ArrayList<>();
        ArrayList<CutoutBackgroundGroup> groupsToUpdate = new ArrayList<>();
        ArrayList<BackgroundItem> itemsToInsert = new ArrayList<>();
        ArrayList<BackgroundItem> itemsToUpdate = new ArrayList<>();

        int cutoutGroupLength = cutoutBackgroundCateArray.size();
        // Null entries are skipped. An empty array leaves all four lists empty.
        for (int i = 0; i < cutoutGroupLength; i++) {
            e_2 cutoutGroupParser = cutoutBackgroundCateArray.y(i);
            if (cutoutGroupParser == null) {
                continue;
            }
            // The id is read as an int and widened to long. It must equal the stored id for the
            // lookup below to find the row.
            long cutoutGroupId = cutoutGroupParser.A("id").intValue();
            String cutoutGroupName = cutoutGroupParser.C("name");
            String cutoutGroupVersionCode = cutoutGroupParser.C("versionCode");

            // Load the stored group with this id, if any
            x query = x.g("SELECT * FROM CutoutBackgroundGroup WHERE id = ?", 1);
            query.z(1, cutoutGroupId);
            cutoutDao.database.b();
            Cursor cursor = i1.c_2.b(cutoutDao.database, query, false);
            CutoutBackgroundGroup oldGroup;
            try {
                int storeImgIndex = i1.b_2.b(cursor, "storeImg");
                int needPayIndex = i1.b_2.b(cursor, "needPay");
                int typeIndex = i1.b_2.b(cursor, "cutoutBackgroundType");
                int positionIndex = i1.b_2.b(cursor, "position");
                int bgColorIndex = i1.b_2.b(cursor, "bgColor");
                int enNameIndex = i1.b_2.b(cursor, "enName");
                int idIndex = i1.b_2.b(cursor, "id");
                int fileNameIndex = i1.b_2.b(cursor, "fileName");
                int downloadPathIndex = i1.b_2.b(cursor, "downloadPath");
                int downloadedIndex = i1.b_2.b(cursor, "downloaded");
                int localPathIndex = i1.b_2.b(cursor, "localPath");
                int groupNameIndex = i1.b_2.b(cursor, "groupName");
                int downloadTypeIndex = i1.b_2.b(cursor, "downloadType");
                int thumbPathIndex = i1.b_2.b(cursor, "thumbPath");
                int versionCodeIndex = i1.b_2.b(cursor, "versionCode");
                // Only the first matching row is used. No row means the group is new.
                if (cursor.moveToFirst()) {
                    long storedId = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String downloadType = cursor.getString(downloadTypeIndex);
                    oldGroup = new CutoutBackgroundGroup(storedId, downloadType, fileName);
                    oldGroup.storeImg = cursor.getString(storeImgIndex);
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
                // The finally closes the cursor and the query even when reading a column throws.
                cursor.close();
                query.k();
            }
            // New groups start as not downloaded, with type 1 and download type
            // "cutout_background". needPay is true only for the value 1; any other number gives
            // false.
            if (oldGroup == null) {
                //插入
                boolean needPay = cutoutGroupParser.A("needPay").intValue() == 1;
                int position = cutoutGroupParser.A("position");
                String thumbPath = cutoutGroupParser.C("thumbPath");
                String storeImg = cutoutGroupParser.C("storeImg");
                String bgColor = cutoutGroupParser.C("bgColor");
                String enName = cutoutGroupParser.C("enName");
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
                // A stored group is rewritten only when its versionCode differs from the config's,
                // so an equal version leaves the row untouched. On update, needPay, downloaded,
                // localPath, downloadPath and groupName keep their stored values.
                if (!oldGroup.versionCode.equals(cutoutGroupVersionCode)) {
                    int position = cutoutGroupParser.A("position");
                    String thumbPath = cutoutGroupParser.C("thumbPath");
                    String storeImg = cutoutGroupParser.C("storeImg");
                    String bgColor = cutoutGroupParser.C("bgColor");
                    String enName = cutoutGroupParser.C("enName");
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
            // Items are checked for every group, whether the group was new, changed or unchanged.
            // A group without a "cutoutBackground" array has already been queued above.
            b_2 backgroundsArray = cutoutGroupParser.B("cutoutBackground");
            if (backgroundsArray == null) {
                continue;
            }
            int backgroundsLength = backgroundsArray.size();
            for (int j = 0; j < backgroundsLength; j++) {
                e_2 backgroundJsonObject = backgroundsArray.y(j);
                if (backgroundJsonObject == null) {
                    continue;
                }
                long id = backgroundJsonObject.A("id").intValue();
                String name = backgroundJsonObject.C("name");
                String versionCode = backgroundJsonObject.C("versionCode");
                // This lookup runs before any write. An id that occurs twice in one config is
                // therefore queued for insertion twice.
                BackgroundItem oldItem = cutoutDao.getItem(id);
                if (oldItem == null) {
                    //插入
                    int position = backgroundJsonObject.A("position");
                    String thumbPath = backgroundJsonObject.C("thumbPath");
                    String downloadPath = backgroundJsonObject.C("downloadPath");
                    boolean needPay = backgroundJsonObject.A("needPay").intValue() == 1;
                    String groupName = backgroundJsonObject.C("cutoutGroupName");
                    int isHot = backgroundJsonObject.A("isHot");
                    String thumbHigh = backgroundJsonObject.C("thumbHigh");
                    int width = backgroundJsonObject.A("width");
                    int height = backgroundJsonObject.A("height");
                    BackgroundItem item = new BackgroundItem(id, "cutout_background", name);
                    item.versionCode = versionCode;
                    item.needPay = needPay;
                    // groupName takes the enclosing group's "name". cutoutGroupName takes the
                    // item's own "cutoutGroupName" value.
                    item.groupName = cutoutGroupName;
                    item.downloadPath = downloadPath;
                    item.thumbPath = thumbPath;
                    item.downloaded = false;
                    item.type = 1;
                    item.cutoutGroupName = groupName;
                    item.position = position;
                    item.thumbHigh = thumbHigh;
                    item.width = width;
                    item.height = height;
                    item.isHot = isHot == 1;
                    itemsToInsert.add(item);
                } else {
                    // The same version rule applies as for groups. On update, name, groupName and
                    // the downloaded flag keep their stored values.
                    if (!oldItem.versionCode.equals(versionCode)) {
                        //更新
                        int position = backgroundJsonObject.A("position");
                        String thumbPath = backgroundJsonObject.C("thumbPath");
                        String downloadPath = backgroundJsonObject.C("downloadPath");
                        boolean needPay = backgroundJsonObject.A("needPay").intValue() == 1;
                        String groupName = backgroundJsonObject.C("cutoutGroupName");
                        int isHot = backgroundJsonObject.A("isHot");
                        String thumbHigh = backgroundJsonObject.C("thumbHigh");
                        int width = backgroundJsonObject.A("width");
                        int height = backgroundJsonObject.A("height");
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
        // Groups are written before items. Each write has its own finally block, which runs even
        // when the adapter throws. Any exception here returns false, and the queued item inserts
        // are then never written.
        try {
            cutoutDao.database.b();
            cutoutDao.database.c();
            try {
                cutoutDao.backgroundGroupInsertionAdapter.e(groupsToInsert);
                cutoutDao.database.j();
            } finally {
                cutoutDao.database.g();
            }
            cutoutDao.database.b();
            cutoutDao.database.c();
            try {
                cutoutDao.backgroundGroupUpdateAdapter.f(groupsToUpdate);
                cutoutDao.database.j();
            } finally {
                cutoutDao.database.g();
            }
            cutoutDao.database.b();
            cutoutDao.database.c();
            try {
                cutoutDao.backgroundUpdateAdapter.f(itemsToUpdate);
                cutoutDao.database.j();
            } finally {
                cutoutDao.database.g();
            }
        } catch (Exception e) {
            Log.e("CutoutBackgroundConfigParserWorker", "configFileParser e=" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        // Items are inserted one at a time, so one failing insert does not stop the rest. If an
        // insert throws and a row with that id exists by then, the item is written as an update
        // instead. Either way the method still returns true.
        for (BackgroundItem item : itemsToInsert) {
            try {
                cutoutDao.database.b();
                cutoutDao.database.c();
                try {
                    cutoutDao.backgroundInsertionAdapter.f(item);
                    cutoutDao.database.j();
                } finally {
                    cutoutDao.database.g();
                }
            } catch (Exception e) {
                e.printStackTrace();
                long itemId = item.id;
                if (cutoutDao.getItem(itemId) != null) {
                    cutoutDao.updateItem(item);
                }
            }
        }
        return true;
    }
}
