/*
 * Copies a downloaded JSON config of stencil groups into the local Room tables; each group holds a
 * nested list of stencils. parse reads every group and checks the stored row by id with a
 * hand-built Room query. A new group is queued for insert; a stored group whose versionCode string
 * differs is refreshed and queued for update. Each nested stencil goes through getStencil and the
 * same insert-or-update choice. Writing starts only after the whole JSON has been read: group
 * inserts, group updates and stencil updates commit in three separate transactions, then stencils
 * are inserted one per transaction, with an update fallback when the row already exists.
 */
package com.fenvaro.cutoutbackgroud.download;

import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;
import app.sticker.db.StickerDatabase;

import android.content.Context;
import android.database.Cursor;

import androidx.work.WorkerParameters;

import parser.ConfigParser;

import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;

import model.CutoutStencil;
import model.CutoutStencilGroup;

/**
 * Worker that syncs the cutout-stencil config into the local database. getConfigParser returns this
 * instance, so the worker is its own parser.
 */
public class CutoutStencilConfigParserWorker extends DownLoadConfigFileWorker implements ConfigParser {
    /**
     * Hands the context and parameters to the download worker base unchanged; nothing else is set
     * up here.
     */
    public CutoutStencilConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Final, so the base worker always parses with this same instance and reaches parse below.
     */
    @Override
    public final ConfigParser getConfigParser() {
        return this;
    }

    /**
     * Returns false when the dao is missing, the group array is absent or a batch transaction
     * throws. A stencil whose own insert fails does not change the result, which is true once the
     * final loop ends.
     */
    @Override
    public final boolean parse(JSONObject jsonObject, Context context) {
        // Checked before the cast below, since the cast and every later database call need a
        // non-null object.
        CutoutDatabase cutoutDatabase = StickerDatabase.getInstance(context).getDao();
        if (cutoutDatabase == null) {
            return false;
        }
        // A missing array returns false without any writes. An empty one leaves all four lists
        // empty, still runs the empty transactions, and returns true.
        JSONArray cutoutStencilCateArray = jsonObject.getJSONArray("cutoutStencilGroup");
        if (cutoutStencilCateArray == null) {
           return false;
        }
        CutoutDao cutoutDao = (CutoutDao) cutoutDatabase;
        // Work is gathered here first. Lookups consult the database only, so JSON entries that
        // repeat an id are each queued; for example, two new stencils with id 5 both enter
        // itemsToInsert.
        ArrayList<CutoutStencilGroup> groupsToInsert = new ArrayList<>();
        ArrayList<CutoutStencilGroup> groupsToUpdate = new ArrayList<>();
        ArrayList<CutoutStencil> itemsToInsert = new ArrayList<>();
        ArrayList<CutoutStencil> itemsToUpdate = new ArrayList<>();


        int cutoutGroupLength = cutoutStencilCateArray.size();
        for (int i = 0; i < cutoutGroupLength; i++) {
            // Null group entries are skipped and the loop continues with the next index.
            JSONObject cutoutGroupParser = cutoutStencilCateArray.getJSONObject(i);
            if (cutoutGroupParser == null) {
                continue;
            }
            // The Integer id is unboxed to int and widened, so a JSON 12 binds as 12L.
            long cutoutGroupId = cutoutGroupParser.getInteger("id").intValue();
            // The group's name is read from its own "cutoutStencilGroup" field, the same key that
            // holds the outer array on the root object.
            String cutoutGroupName = cutoutGroupParser.getString("cutoutStencilGroup");
            String cutoutGroupVersionCode = cutoutGroupParser.getString("versionCode");

            // Load the stored group with this id, if any
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM CutoutStencilGroup WHERE id = ?", 1);
            // One bound argument; the query came from Room's pool and goes back to it in the
            // finally block.
            query.bindLong(1, cutoutGroupId);
            cutoutDao.database.assertNotSuspendingTransaction();
            // The preceding assert is Room's guard that no suspending transaction is open on this
            // thread; the query then runs blocking on the calling thread.
            Cursor cursor = DBUtil.query(cutoutDao.database, query, false);
            CutoutStencilGroup cutoutBackgroundGroup;
            try {
                // Every column index is resolved before the cursor moves. A missing column throws,
                // while the finally block still closes the cursor and releases the query.
                int storeImgIndex = CursorUtil.getColumnIndexOrThrow(cursor, "storeImg");
                int needPayIndex = CursorUtil.getColumnIndexOrThrow(cursor, "needPay");
                int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cutoutStencilType");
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
                // With no matching row the variable stays null and the insert path follows. If
                // several rows came back, only the first would be used.
                if (cursor.moveToFirst()) {
                    long storedId = cursor.getLong(idIndex);
                    String fileName = cursor.getString(fileNameIndex);
                    String downloadType = cursor.getString(downloadTypeIndex);
                    cutoutBackgroundGroup = new CutoutStencilGroup(storedId, downloadType, fileName);
                    cutoutBackgroundGroup.storeImg = cursor.getString(storeImgIndex);
                    // Stored integers turn into booleans by a nonzero test, so any value other
                    // than 0 reads as true.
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
                cursor.close();
                query.release();
            }
            // A new group gets download type "cutout_stencil", the name read above as its file
            // name, downloaded false and stencil type 1.
            if (cutoutBackgroundGroup == null) {
                //插入
                boolean needPay = cutoutGroupParser.getInteger("needPay").intValue() == 1;
                int position = cutoutGroupParser.getInteger("position");
                String thumbPath = cutoutGroupParser.getString("thumbPath");
                String storeImg = cutoutGroupParser.getString("storeImg");
                String bgColor = cutoutGroupParser.getString("bgColor");
                String enName = cutoutGroupParser.getString("enName");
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
                // Versions compare as strings. Equal codes queue nothing and leave the stored row
                // as it is. A changed code rewrites enName, versionCode, thumbPath, storeImg,
                // position, type and bgColor, while needPay, downloaded and localPath stay as
                // stored.
                if (!cutoutBackgroundGroup.versionCode.equals(cutoutGroupVersionCode)) {
                    int position = cutoutGroupParser.getInteger("position");
                    String thumbPath = cutoutGroupParser.getString("thumbPath");
                    String storeImg = cutoutGroupParser.getString("storeImg");
                    String bgColor = cutoutGroupParser.getString("bgColor");
                    String enName = cutoutGroupParser.getString("enName");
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
            // Stencils are read for every group, changed or not. Without a "cutoutStencil" array
            // the loop goes on to the next group.
            JSONArray cutoutBackgroundArray = cutoutGroupParser.getJSONArray("cutoutStencil");
            if (cutoutBackgroundArray == null) {
                continue;
            }
            // The size is read once; null entries inside are skipped one by one below.
            int stencilLength = cutoutBackgroundArray.size();
            for (int j = 0; j < stencilLength; j++) {
                JSONObject cutoutStencilParser = cutoutBackgroundArray.getJSONObject(j);
                if (cutoutStencilParser == null) {
                    continue;
                }
                long id = cutoutStencilParser.getInteger("id").intValue();
                String name = cutoutStencilParser.getString("name");
                String versionCode = cutoutStencilParser.getString("versionCode");
                // One getStencil lookup per stencil, done during the JSON walk, so it sees only
                // rows already in the database and none of the queued work.
                CutoutStencil cutoutStencil = cutoutDao.getStencil(id);
                if (cutoutStencil == null) {
                    //插入
                    int position = cutoutStencilParser.getInteger("position");
                    String thumbPath = cutoutStencilParser.getString("thumbPath");
                    cutoutStencilParser.getString("downloadPath");
                    boolean needPay = cutoutStencilParser.getInteger("needPay").intValue() == 1;
                    String groupName = cutoutStencilParser.getString("cutoutGroupName");

                    String cutoutThumbPath = cutoutStencilParser.getString("cutoutThumbPath");
                    String cutoutThumbHigh = cutoutStencilParser.getString("cutoutThumbHigh");
                    String cutoutCoverPath = cutoutStencilParser.getString("cutoutCoverPath");
                    String cutoutBackgroundPath = cutoutStencilParser.getString("cutoutBackgroundPath");
                    int cutoutX = cutoutStencilParser.getInteger("cutoutX");
                    int cutoutY = cutoutStencilParser.getInteger("cutoutY");
                    int isCutoutTransparent = cutoutStencilParser.getInteger("isCutoutTransparent");
                    int isBackgroundColor = cutoutStencilParser.getInteger("isBackgroundColor");
                    String cutoutBackgroundColor = cutoutStencilParser.getString("cutoutBackgroundColor");
                    int cutoutWidth = cutoutStencilParser.getInteger("cutoutWidth");
                    int cutoutHeight = cutoutStencilParser.getInteger("cutoutHeight");
                    int cutoutScale = cutoutStencilParser.getInteger("cutoutScale");
                    String cutoutFilterName = cutoutStencilParser.getString("cutoutFilterName");
                    int cutoutStrokePosition = cutoutStencilParser.getInteger("cutoutStrokePosition");
                    String cutoutCoverLocalPath = cutoutStencilParser.getString("cutoutCoverLocalPath");
                    String cutoutBackgroundLocalPath = cutoutStencilParser.getString("cutoutBackgroundLocalPath");
                    String cutoutCoverName = cutoutStencilParser.getString("cutoutCoverName");
                    String cutoutBackgroundName = cutoutStencilParser.getString("cutoutBackgroundName");
                    String cutoutThumbName = cutoutStencilParser.getString("cutoutThumbName");
                    String cutoutThumbLocalPath = cutoutStencilParser.getString("cutoutThumbLocalPath");
                    int isCutoutCenter = cutoutStencilParser.getInteger("isCutoutCenter");
                    int cutoutStrokeColorPosition = cutoutStencilParser.getInteger("cutoutStrokeColorPosition");
                    String cutoutStrokeColor = cutoutStencilParser.getString("cutoutStrokeColor");
                    int cutoutRotate = cutoutStencilParser.getInteger("cutoutRotate");
                    int isCutoutShow = cutoutStencilParser.getInteger("isCutoutShow");
                    int isHot = cutoutStencilParser.getInteger("isHot");
                    // A new stencil gets download type "cutout_stencil" and the JSON name as its
                    // file name.
                    CutoutStencil cutoutStencil1 = new CutoutStencil(id, "cutout_stencil", name);
                    cutoutStencil1.versionCode = versionCode;
                    cutoutStencil1.needPay = needPay;
                    // groupName comes from the parent group's name, while category below comes
                    // from the stencil's own "cutoutGroupName"; the two can differ.
                    cutoutStencil1.groupName = cutoutGroupName;
                    // downloadPath is filled from cutoutCoverPath, so the cover URL doubles as the
                    // download address.
                    cutoutStencil1.downloadPath = cutoutCoverPath;
                    cutoutStencil1.thumbPath = thumbPath;
                    cutoutStencil1.downloaded = false;
                    // New stencils start with status 1 and downloaded false.
                    cutoutStencil1.status = 1;
                    cutoutStencil1.category = groupName;
                    cutoutStencil1.position = position;
                    cutoutStencil1.cutoutThumbPath = cutoutThumbPath;
                    cutoutStencil1.cutoutThumbHigh = cutoutThumbHigh;
                    cutoutStencil1.cutoutCoverPath = cutoutCoverPath;
                    cutoutStencil1.cutoutBackgroundPath = cutoutBackgroundPath;
                    cutoutStencil1.cutoutX = cutoutX;
                    cutoutStencil1.cutoutY = cutoutY;
                    // Flags become true only for exactly 1: isCutoutTransparent 1 is true, while 0
                    // or 2 is false. The same holds for isBackgroundColor, isCutoutCenter,
                    // isCutoutShow and isHot.
                    cutoutStencil1.isCutoutTransparent = isCutoutTransparent == 1;
                    cutoutStencil1.isBackgroundColor = isBackgroundColor == 1;
                    cutoutStencil1.cutoutBackgroundColor = cutoutBackgroundColor;
                    cutoutStencil1.cutoutWidth = cutoutWidth;
                    cutoutStencil1.cutoutHeight = cutoutHeight;
                    cutoutStencil1.cutoutScale = cutoutScale;
                    cutoutStencil1.cutoutFilterName = cutoutFilterName;
                    cutoutStencil1.cutoutStrokePosition = cutoutStrokePosition;
                    // The JSON local path fields for cover, background and thumb are stored as
                    // primaryPath, secondaryPath and tertiaryPath.
                    cutoutStencil1.primaryPath = cutoutCoverLocalPath;
                    cutoutStencil1.secondaryPath = cutoutBackgroundLocalPath;
                    cutoutStencil1.cutoutCoverName = cutoutCoverName;
                    cutoutStencil1.cutoutBackgroundName = cutoutBackgroundName;
                    cutoutStencil1.cutoutThumbName = cutoutThumbName;
                    cutoutStencil1.tertiaryPath = cutoutThumbLocalPath;
                    cutoutStencil1.isCutoutCenter = isCutoutCenter == 1;
                    cutoutStencil1.cutoutStrokeColorPosition = cutoutStrokeColorPosition;
                    cutoutStencil1.cutoutStrokeColor = cutoutStrokeColor;
                    cutoutStencil1.cutoutRotate = cutoutRotate;
                    cutoutStencil1.isCutoutShow = isCutoutShow == 1;
                    cutoutStencil1.isHot = isHot == 1;
                    itemsToInsert.add(cutoutStencil1);
                } else {
                    // Only a changed version string triggers the rewrite; for example, stored "2"
                    // against incoming "2" leaves the stencil untouched and unqueued.
                    if (!cutoutStencil.versionCode.equals(versionCode)) {
                        //更新
                        int position = cutoutStencilParser.getInteger("position");
                        String thumbPath = cutoutStencilParser.getString("thumbPath");
                        cutoutStencilParser.getString("downloadPath");
                        boolean needPay = cutoutStencilParser.getInteger("needPay").intValue() == 1;
                        String groupName = cutoutStencilParser.getString("cutoutGroupName");
                        String cutoutThumbPath = cutoutStencilParser.getString("cutoutThumbPath");
                        String cutoutThumbHigh = cutoutStencilParser.getString("cutoutThumbHigh");
                        String cutoutCoverPath = cutoutStencilParser.getString("cutoutCoverPath");
                        String cutoutBackgroundPath = cutoutStencilParser.getString("cutoutBackgroundPath");
                        int cutoutX = cutoutStencilParser.getInteger("cutoutX");
                        int cutoutY = cutoutStencilParser.getInteger("cutoutY");
                        int isCutoutTransparent = cutoutStencilParser.getInteger("isCutoutTransparent");
                        int isBackgroundColor = cutoutStencilParser.getInteger("isBackgroundColor");
                        String cutoutBackgroundColor = cutoutStencilParser.getString("cutoutBackgroundColor");
                        int cutoutWidth = cutoutStencilParser.getInteger("cutoutWidth");
                        int cutoutHeight = cutoutStencilParser.getInteger("cutoutHeight");
                        int cutoutScale = cutoutStencilParser.getInteger("cutoutScale");
                        String cutoutFilterName = cutoutStencilParser.getString("cutoutFilterName");
                        int cutoutStrokePosition = cutoutStencilParser.getInteger("cutoutStrokePosition");
                        cutoutStencilParser.getString("cutoutCoverLocalPath");
                        cutoutStencilParser.getString("cutoutBackgroundLocalPath");
                        String cutoutCoverName = cutoutStencilParser.getString("cutoutCoverName");
                        String cutoutBackgroundName = cutoutStencilParser.getString("cutoutBackgroundName");
                        String cutoutThumbName = cutoutStencilParser.getString("cutoutThumbName");
                        cutoutStencilParser.getString("cutoutThumbLocalPath");
                        int isCutoutCenter = cutoutStencilParser.getInteger("isCutoutCenter");
                        int cutoutStrokeColorPosition = cutoutStencilParser.getInteger("cutoutStrokeColorPosition");
                        String cutoutStrokeColor = cutoutStencilParser.getString("cutoutStrokeColor");
                        int cutoutRotate = cutoutStencilParser.getInteger("cutoutRotate");
                        int isCutoutShow = cutoutStencilParser.getInteger("isCutoutShow");
                        int isHot = cutoutStencilParser.getInteger("isHot");

                        // The update copies the JSON values onto the stored object, with
                        // downloadPath again following cutoutCoverPath. groupName, status,
                        // downloaded, primaryPath, secondaryPath and tertiaryPath keep their
                        // stored values.
                        cutoutStencil.versionCode = versionCode;
                        cutoutStencil.thumbPath = thumbPath;
                        cutoutStencil.downloadPath = cutoutCoverPath;
                        cutoutStencil.position = position;
                        cutoutStencil.needPay = needPay;
                        cutoutStencil.category = groupName;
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
        // Each batch commits separately. A throw during stencil updates keeps the committed group
        // inserts and updates, returns false and skips the stencil inserts entirely.
        try {
            cutoutDao.database.assertNotSuspendingTransaction();
            cutoutDao.database.beginTransaction();
            try {
                // Groups are written before any stencil update or insert runs.
                cutoutDao.stencilGroupInsertionAdapter.insert(groupsToInsert);
                cutoutDao.database.setTransactionSuccessful();
            } finally {
                cutoutDao.database.endTransaction();
            }
            cutoutDao.database.assertNotSuspendingTransaction();
            cutoutDao.database.beginTransaction();
            try {
                cutoutDao.stencilGroupUpdateAdapter.handleMultiple(groupsToUpdate);
                cutoutDao.database.setTransactionSuccessful();
            } finally {
                cutoutDao.database.endTransaction();
            }
            cutoutDao.database.assertNotSuspendingTransaction();
            cutoutDao.database.beginTransaction();
            try {
                cutoutDao.stencilUpdateAdapter.handleMultiple(itemsToUpdate);
                cutoutDao.database.setTransactionSuccessful();
            } finally {
                cutoutDao.database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // One transaction per stencil, so one failing insert leaves the others unaffected.
        for (CutoutStencil item : itemsToInsert) {
            try {
                cutoutDao.database.assertNotSuspendingTransaction();
                cutoutDao.database.beginTransaction();
                try {
                    cutoutDao.stencilInsertionAdapter.insert(item);
                    cutoutDao.database.setTransactionSuccessful();
                } finally {
                    cutoutDao.database.endTransaction();
                }
            } catch (Exception e) {
                // After a failed insert the row is looked up again. An existing row receives the
                // new values by update; a missing one means the stencil is dropped for this run.
                e.printStackTrace();
                long stencilId = item.id;
                if (cutoutDao.getStencil(stencilId) != null) {
                    cutoutDao.updateStencil(item);
                }
            }
        }
        // Returns true also when some stencils were dropped in the loop above.
        return true;
    }
}
