package com.fenvaro.cutoutbackgroud.download;

import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;
import app.sticker.db.StickerDatabase;

import android.content.Context;
import android.database.Cursor;

import androidx.work.WorkerParameters;

import parser.ConfigParser;

import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import f3.b_2;
import f3.e_2;

import g1.x;

import java.util.ArrayList;

import entity.CutoutStencil;
import entity.CutoutStencilGroup;

/**
 * Worker that syncs the cutout-stencil config into the local database. getParser returns this
 * instance, so the worker is its own parser.
 */
public class CutoutStencilConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {
    public CutoutStencilConfigParserWorker(Context context, WorkerParameters workerParams) {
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
        b_2 cutoutStencilCateArray = jsonObject.B("cutoutStencilGroup");
        if (cutoutStencilCateArray == null) {
           return false;
        }
        CutoutDao cutoutDao = (CutoutDao) cutoutDatabase;
        ArrayList<CutoutStencilGroup> groupsToInsert = new ArrayList<>();
        ArrayList<CutoutStencilGroup> groupsToUpdate = new ArrayList<>();
        ArrayList<CutoutStencil> itemsToInsert = new ArrayList<>();
        ArrayList<CutoutStencil> itemsToUpdate = new ArrayList<>();


        int cutoutGroupLength = cutoutStencilCateArray.size();
        // Null entries are skipped. An empty array leaves all four lists empty, and nothing is
        // written.
        for (int i = 0; i < cutoutGroupLength; i++) {
            e_2 cutoutGroupParser = cutoutStencilCateArray.y(i);
            if (cutoutGroupParser == null) {
                continue;
            }
            // The id is read as an int and widened to long. It must equal the stored id for the
            // lookup below to find the row.
            long cutoutGroupId = cutoutGroupParser.A("id").intValue();
            // The group's name is read from the same key that names the top-level array.
            String cutoutGroupName = cutoutGroupParser.C("cutoutStencilGroup");
            String cutoutGroupVersionCode = cutoutGroupParser.C("versionCode");

            // Load the stored group with this id, if any
            x query = x.g("SELECT * FROM CutoutStencilGroup WHERE id = ?", 1);
            query.z(1, cutoutGroupId);
            cutoutDao.database.b();
            Cursor cursor = i1.c_2.b(cutoutDao.database, query, false);
            CutoutStencilGroup cutoutBackgroundGroup;
            try {
                int storeImgIndex = i1.b_2.b(cursor, "storeImg");
                int needPayIndex = i1.b_2.b(cursor, "needPay");
                int typeIndex = i1.b_2.b(cursor, "cutoutStencilType");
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
                    cutoutBackgroundGroup = new CutoutStencilGroup(storedId, downloadType, fileName);
                    cutoutBackgroundGroup.storeImg = cursor.getString(storeImgIndex);
                    cutoutBackgroundGroup.needPay = cursor.getInt(needPayIndex) != 0;
                    cutoutBackgroundGroup.cutoutStencilType = cursor.getInt(typeIndex);
                    cutoutBackgroundGroup.position = cursor.getInt(positionIndex);
                    cutoutBackgroundGroup.bgColor = cursor.getString(bgColorIndex);
                    cutoutBackgroundGroup.enName = cursor.getString(enNameIndex);
                    cutoutBackgroundGroup.downloadPath = cursor.getString(downloadPathIndex);
                    cutoutBackgroundGroup.downloaded = cursor.getInt(downloadedIndex) != 0;
                    cutoutBackgroundGroup.localPath = cursor.getString(localPathIndex);
                    cutoutBackgroundGroup.groupName = cursor.getString(groupNameIndex);
                    cutoutBackgroundGroup.thumbPath = cursor.getString(thumbPathIndex);
                    cutoutBackgroundGroup.versionCode = cursor.getString(versionCodeIndex);
                } else {
                    cutoutBackgroundGroup = null;
                }
            } finally {
                // The finally closes the cursor and the query even when reading a column throws,
                // so a bad row cannot leave them open.
                cursor.close();
                query.k();
            }
            // New groups start as not downloaded, with type 1 and download type "cutout_stencil".
            // needPay is true only for the value 1; any other number gives false.
            if (cutoutBackgroundGroup == null) {
                //插入
                boolean needPay = cutoutGroupParser.A("needPay").intValue() == 1;
                int position = cutoutGroupParser.A("position");
                String thumbPath = cutoutGroupParser.C("thumbPath");
                String storeImg = cutoutGroupParser.C("storeImg");
                String bgColor = cutoutGroupParser.C("bgColor");
                String enName = cutoutGroupParser.C("enName");
                CutoutStencilGroup newCate = new CutoutStencilGroup(cutoutGroupId, "cutout_stencil", cutoutGroupName);
                newCate.enName = enName;
                newCate.versionCode = cutoutGroupVersionCode;
                newCate.needPay = needPay;
                newCate.bgColor = bgColor;
                newCate.thumbPath = thumbPath;
                newCate.storeImg = storeImg;
                newCate.downloaded = false;
                newCate.cutoutStencilType = 1;
                newCate.position = position;
                groupsToInsert.add(newCate);
            } else {
                // A stored group is rewritten only when its versionCode differs from the config's.
                // Equal versions leave the row untouched, even if other fields in the config
                // changed. On update, needPay, downloaded, localPath, downloadPath and groupName
                // keep their stored values.
                if (!cutoutBackgroundGroup.versionCode.equals(cutoutGroupVersionCode)) {
                    int position = cutoutGroupParser.A("position");
                    String thumbPath = cutoutGroupParser.C("thumbPath");
                    String storeImg = cutoutGroupParser.C("storeImg");
                    String bgColor = cutoutGroupParser.C("bgColor");
                    String enName = cutoutGroupParser.C("enName");
                    cutoutBackgroundGroup.enName = enName;
                    cutoutBackgroundGroup.versionCode = cutoutGroupVersionCode;
                    cutoutBackgroundGroup.thumbPath = thumbPath;
                    cutoutBackgroundGroup.storeImg = storeImg;
                    cutoutBackgroundGroup.position = position;
                    cutoutBackgroundGroup.cutoutStencilType = 1;
                    cutoutBackgroundGroup.bgColor = bgColor;
                    groupsToUpdate.add(cutoutBackgroundGroup);
                }
            }
            // Stencils are checked for every group, whether the group was new, changed or
            // unchanged. A group without a "cutoutStencil" array has already been queued above.
            b_2 cutoutBackgroundArray = cutoutGroupParser.B("cutoutStencil");
            if (cutoutBackgroundArray == null) {
                continue;
            }
            int stencilLength = cutoutBackgroundArray.size();
            for (int j = 0; j < stencilLength; j++) {
                e_2 cutoutStencilParser = cutoutBackgroundArray.y(j);
                if (cutoutStencilParser == null) {
                    continue;
                }
                long id = cutoutStencilParser.A("id").intValue();
                String name = cutoutStencilParser.C("name");
                String versionCode = cutoutStencilParser.C("versionCode");
                // This lookup runs before any write. A stencil id that occurs twice in one config,
                // even under two groups, is therefore queued for insertion twice.
                CutoutStencil cutoutStencil = cutoutDao.getStencil(id);
                if (cutoutStencil == null) {
                    //插入
                    int position = cutoutStencilParser.A("position");
                    String thumbPath = cutoutStencilParser.C("thumbPath");
                    cutoutStencilParser.C("downloadPath");
                    boolean needPay = cutoutStencilParser.A("needPay").intValue() == 1;
                    String groupName = cutoutStencilParser.C("cutoutGroupName");

                    String cutoutThumbPath = cutoutStencilParser.C("cutoutThumbPath");
                    String cutoutThumbHigh = cutoutStencilParser.C("cutoutThumbHigh");
                    String cutoutCoverPath = cutoutStencilParser.C("cutoutCoverPath");
                    String cutoutBackgroundPath = cutoutStencilParser.C("cutoutBackgroundPath");
                    int cutoutX = cutoutStencilParser.A("cutoutX");
                    int cutoutY = cutoutStencilParser.A("cutoutY");
                    int isCutoutTransparent = cutoutStencilParser.A("isCutoutTransparent");
                    int isBackgroundColor = cutoutStencilParser.A("isBackgroundColor");
                    String cutoutBackgroundColor = cutoutStencilParser.C("cutoutBackgroundColor");
                    int cutoutWidth = cutoutStencilParser.A("cutoutWidth");
                    int cutoutHeight = cutoutStencilParser.A("cutoutHeight");
                    int cutoutScale = cutoutStencilParser.A("cutoutScale");
                    String cutoutFilterName = cutoutStencilParser.C("cutoutFilterName");
                    int cutoutStrokePosition = cutoutStencilParser.A("cutoutStrokePosition");
                    String cutoutCoverLocalPath = cutoutStencilParser.C("cutoutCoverLocalPath");
                    String cutoutBackgroundLocalPath = cutoutStencilParser.C("cutoutBackgroundLocalPath");
                    String cutoutCoverName = cutoutStencilParser.C("cutoutCoverName");
                    String cutoutBackgroundName = cutoutStencilParser.C("cutoutBackgroundName");
                    String cutoutThumbName = cutoutStencilParser.C("cutoutThumbName");
                    String cutoutThumbLocalPath = cutoutStencilParser.C("cutoutThumbLocalPath");
                    int isCutoutCenter = cutoutStencilParser.A("isCutoutCenter");
                    int cutoutStrokeColorPosition = cutoutStencilParser.A("cutoutStrokeColorPosition");
                    String cutoutStrokeColor = cutoutStencilParser.C("cutoutStrokeColor");
                    int cutoutRotate = cutoutStencilParser.A("cutoutRotate");
                    int isCutoutShow = cutoutStencilParser.A("isCutoutShow");
                    int isHot = cutoutStencilParser.A("isHot");
                    // New stencils start as not downloaded, with type 1 and download type
                    // "cutout_stencil".
                    CutoutStencil cutoutStencil1 = new CutoutStencil(id, "cutout_stencil", name);
                    cutoutStencil1.versionCode = versionCode;
                    cutoutStencil1.needPay = needPay;
                    // groupName takes the enclosing group's name. cutoutGroupName takes the
                    // stencil's own "cutoutGroupName" value.
                    cutoutStencil1.groupName = cutoutGroupName;
                    // downloadPath is set from "cutoutCoverPath", so it always equals
                    // cutoutCoverPath on insert.
                    cutoutStencil1.downloadPath = cutoutCoverPath;
                    cutoutStencil1.thumbPath = thumbPath;
                    cutoutStencil1.downloaded = false;
                    cutoutStencil1.type = 1;
                    cutoutStencil1.cutoutGroupName = groupName;
                    cutoutStencil1.position = position;
                    cutoutStencil1.cutoutThumbPath = cutoutThumbPath;
                    cutoutStencil1.cutoutThumbHigh = cutoutThumbHigh;
                    cutoutStencil1.cutoutCoverPath = cutoutCoverPath;
                    cutoutStencil1.cutoutBackgroundPath = cutoutBackgroundPath;
                    cutoutStencil1.cutoutX = cutoutX;
                    cutoutStencil1.cutoutY = cutoutY;
                    // Each boolean flag here is true only when its config value is exactly 1. A
                    // value of 0, 2 or -1 gives false.
                    cutoutStencil1.isCutoutTransparent = isCutoutTransparent == 1;
                    cutoutStencil1.isBackgroundColor = isBackgroundColor == 1;
                    cutoutStencil1.cutoutBackgroundColor = cutoutBackgroundColor;
                    cutoutStencil1.cutoutWidth = cutoutWidth;
                    cutoutStencil1.cutoutHeight = cutoutHeight;
                    cutoutStencil1.cutoutScale = cutoutScale;
                    cutoutStencil1.cutoutFilterName = cutoutFilterName;
                    cutoutStencil1.cutoutStrokePosition = cutoutStrokePosition;
                    cutoutStencil1.cutoutCoverLocalPath = cutoutCoverLocalPath;
                    cutoutStencil1.cutoutBackgroundLocalPath = cutoutBackgroundLocalPath;
                    cutoutStencil1.cutoutCoverName = cutoutCoverName;
                    cutoutStencil1.cutoutBackgroundName = cutoutBackgroundName;
                    cutoutStencil1.cutoutThumbName = cutoutThumbName;
                    cutoutStencil1.cutoutThumbLocalPath = cutoutThumbLocalPath;
                    cutoutStencil1.isCutoutCenter = isCutoutCenter == 1;
                    cutoutStencil1.cutoutStrokeColorPosition = cutoutStrokeColorPosition;
                    cutoutStencil1.cutoutStrokeColor = cutoutStrokeColor;
                    cutoutStencil1.cutoutRotate = cutoutRotate;
                    cutoutStencil1.isCutoutShow = isCutoutShow == 1;
                    cutoutStencil1.isHot = isHot == 1;
                    itemsToInsert.add(cutoutStencil1);
                } else {
                    // The same version rule applies as for groups. On update, the stored local
                    // paths (cover, background and thumb) are kept, as are name, groupName and the
                    // downloaded flag. Only the remote paths, names, geometry, stroke and display
                    // fields are replaced.
                    if (!cutoutStencil.versionCode.equals(versionCode)) {
                        //更新
                        int position = cutoutStencilParser.A("position");
                        String thumbPath = cutoutStencilParser.C("thumbPath");
                        cutoutStencilParser.C("downloadPath");
                        boolean needPay = cutoutStencilParser.A("needPay").intValue() == 1;
                        String groupName = cutoutStencilParser.C("cutoutGroupName");
                        String cutoutThumbPath = cutoutStencilParser.C("cutoutThumbPath");
                        String cutoutThumbHigh = cutoutStencilParser.C("cutoutThumbHigh");
                        String cutoutCoverPath = cutoutStencilParser.C("cutoutCoverPath");
                        String cutoutBackgroundPath = cutoutStencilParser.C("cutoutBackgroundPath");
                        int cutoutX = cutoutStencilParser.A("cutoutX");
                        int cutoutY = cutoutStencilParser.A("cutoutY");
                        int isCutoutTransparent = cutoutStencilParser.A("isCutoutTransparent");
                        int isBackgroundColor = cutoutStencilParser.A("isBackgroundColor");
                        String cutoutBackgroundColor = cutoutStencilParser.C("cutoutBackgroundColor");
                        int cutoutWidth = cutoutStencilParser.A("cutoutWidth");
                        int cutoutHeight = cutoutStencilParser.A("cutoutHeight");
                        int cutoutScale = cutoutStencilParser.A("cutoutScale");
                        String cutoutFilterName = cutoutStencilParser.C("cutoutFilterName");
                        int cutoutStrokePosition = cutoutStencilParser.A("cutoutStrokePosition");
                        cutoutStencilParser.C("cutoutCoverLocalPath");
                        cutoutStencilParser.C("cutoutBackgroundLocalPath");
                        String cutoutCoverName = cutoutStencilParser.C("cutoutCoverName");
                        String cutoutBackgroundName = cutoutStencilParser.C("cutoutBackgroundName");
                        String cutoutThumbName = cutoutStencilParser.C("cutoutThumbName");
                        cutoutStencilParser.C("cutoutThumbLocalPath");
                        int isCutoutCenter = cutoutStencilParser.A("isCutoutCenter");
                        int cutoutStrokeColorPosition = cutoutStencilParser.A("cutoutStrokeColorPosition");
                        String cutoutStrokeColor = cutoutStencilParser.C("cutoutStrokeColor");
                        int cutoutRotate = cutoutStencilParser.A("cutoutRotate");
                        int isCutoutShow = cutoutStencilParser.A("isCutoutShow");
                        int isHot = cutoutStencilParser.A("isHot");

                        cutoutStencil.versionCode = versionCode;
                        cutoutStencil.thumbPath = thumbPath;
                        // downloadPath again follows cutoutCoverPath, so a new cover path in the
                        // config also changes downloadPath.
                        cutoutStencil.downloadPath = cutoutCoverPath;
                        cutoutStencil.position = position;
                        cutoutStencil.needPay = needPay;
                        cutoutStencil.cutoutGroupName = groupName;
                        cutoutStencil.cutoutThumbPath = cutoutThumbPath;
                        cutoutStencil.cutoutThumbHigh = cutoutThumbHigh;
                        cutoutStencil.cutoutCoverPath = cutoutCoverPath;
                        cutoutStencil.cutoutBackgroundPath = cutoutBackgroundPath;
                        cutoutStencil.cutoutX = cutoutX;
                        cutoutStencil.cutoutY = cutoutY;
                        cutoutStencil.isCutoutTransparent = isCutoutTransparent == 1;
                        cutoutStencil.isBackgroundColor = isBackgroundColor == 1;
                        cutoutStencil.cutoutBackgroundColor = cutoutBackgroundColor;
                        cutoutStencil.cutoutWidth = cutoutWidth;
                        cutoutStencil.cutoutHeight = cutoutHeight;
                        cutoutStencil.cutoutScale = cutoutScale;
                        cutoutStencil.cutoutFilterName = cutoutFilterName;
                        cutoutStencil.cutoutStrokePosition = cutoutStrokePosition;
                        cutoutStencil.cutoutCoverName = cutoutCoverName;
                        cutoutStencil.cutoutBackgroundName = cutoutBackgroundName;
                        cutoutStencil.cutoutThumbName = cutoutThumbName;
                        cutoutStencil.isCutoutCenter = isCutoutCenter == 1;
                        cutoutStencil.cutoutStrokeColorPosition = cutoutStrokeColorPosition;
                        cutoutStencil.cutoutStrokeColor = cutoutStrokeColor;
                        cutoutStencil.cutoutRotate = cutoutRotate;
                        cutoutStencil.isCutoutShow = isCutoutShow == 1;
                        cutoutStencil.isHot = isHot == 1;
                        itemsToUpdate.add(cutoutStencil);
                    }
                }
            }
        }
        // Groups are written before stencils. Each write has its own finally block, which runs
        // even when the adapter throws. An exception in any of the three batches returns false.
        // Earlier batches in this block are not undone by that, and the queued stencil inserts are
        // never written.
        try {
            cutoutDao.database.b();
            cutoutDao.database.c();
            try {
                cutoutDao.stencilGroupInsertionAdapter.e(groupsToInsert);
                cutoutDao.database.j();
            } finally {
                cutoutDao.database.g();
            }
            cutoutDao.database.b();
            cutoutDao.database.c();
            try {
                cutoutDao.stencilGroupUpdateAdapter.f(groupsToUpdate);
                cutoutDao.database.j();
            } finally {
                cutoutDao.database.g();
            }
            cutoutDao.database.b();
            cutoutDao.database.c();
            try {
                cutoutDao.stencilUpdateAdapter.f(itemsToUpdate);
                cutoutDao.database.j();
            } finally {
                cutoutDao.database.g();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Stencils are inserted one at a time, so one failing insert does not stop the rest. If an
        // insert throws and a row with that id exists by then, for example from a duplicate
        // earlier in the list, the stencil is written as an update instead. Either way the method
        // still returns true.
        for (CutoutStencil item : itemsToInsert) {
            try {
                cutoutDao.database.b();
                cutoutDao.database.c();
                try {
                    cutoutDao.stencilInsertionAdapter.f(item);
                    cutoutDao.database.j();
                } finally {
                    cutoutDao.database.g();
                }
            } catch (Exception e) {
                e.printStackTrace();
                long stencilId = item.id;
                if (cutoutDao.getStencil(stencilId) != null) {
                    cutoutDao.updateStencil(item);
                }
            }
        }
        return true;
    }
}
