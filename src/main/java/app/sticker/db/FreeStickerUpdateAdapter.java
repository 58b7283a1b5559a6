/*
 * Writes an edited FreeSticker back to the FreeSticker table. Room gets the UPDATE with sixteen
 * placeholders from createQuery() and calls bind() to fill it from the sticker by index. It then
 * runs the update for the row whose id matches.
 */
package app.sticker.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.FreeSticker;

public final class FreeStickerUpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    /**
     * Room prepares the update from createQuery() on this database.
     */
    public FreeStickerUpdateAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    /**
     * Each index is the place of a ? in createQuery(): 15 SET values, then the WHERE id at 16. needPay,
     * isHot and downloaded go in as 1 or 0. Adding or moving a column in createQuery() means renumbering
     * every call after it.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // Any entity other than a FreeSticker throws ClassCastException here.
        FreeSticker freeSticker = (FreeSticker) entity;
        // freeType, position, progress and downloadState are numbers with no null case, bound
        // directly with bindLong.
        statement.bindLong(1, freeSticker.freeType);
        statement.bindLong(2, freeSticker.position);
        statement.bindLong(3, freeSticker.needPay ? 1 : 0);
        statement.bindLong(4, freeSticker.progress);
        statement.bindLong(5, freeSticker.downloadState);
        statement.bindLong(6, freeSticker.isHot ? 1 : 0);
        // Slot 7 writes id back with its own value, matching the WHERE id at slot 16, so the row's
        // key is unchanged.
        statement.bindLong(7, freeSticker.id);
        // Nullable strings take bindNull when missing, since bindString does not accept null; each
        // string slot from 8 to 15 follows this rule.
        String fileName = freeSticker.fileName;
        if (fileName == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, fileName);
        }
        String downloadPath = freeSticker.downloadPath;
        if (downloadPath == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, downloadPath);
        }
        statement.bindLong(10, freeSticker.downloaded ? 1 : 0);
        String localPath = freeSticker.localPath;
        if (localPath == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, localPath);
        }
        String groupName = freeSticker.groupName;
        if (groupName == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, groupName);
        }
        String downloadType = freeSticker.downloadType;
        if (downloadType == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, downloadType);
        }
        String thumbPath = freeSticker.thumbPath;
        if (thumbPath == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, thumbPath);
        }
        String versionCode = freeSticker.versionCode;
        if (versionCode == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, versionCode);
        }
        // id for the WHERE clause
        statement.bindLong(16, freeSticker.id);
    }

    /**
     * OR ABORT makes a constraint failure cancel and revert just this UPDATE. An id with no row
     * updates zero rows without error.
     */
    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `FreeSticker` SET `freeType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
    }
}
