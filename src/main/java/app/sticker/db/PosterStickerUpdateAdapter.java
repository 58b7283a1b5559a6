/*
 * Saves an edited PosterSticker to the PosterSticker table. createQuery() gives Room an UPDATE
 * with sixteen placeholders, and bind() fills them by position from the sticker's fields before
 * Room runs it. Both methods must list the columns in the same order.
 */
package app.sticker.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.PosterSticker;

public final class PosterStickerUpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    /**
     * Room prepares and runs the update on the database given here.
     */
    public PosterStickerUpdateAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    /**
     * Indexes follow the ? order in createQuery(): 15 SET values starting with posterType, then the WHERE id
     * at 16. Booleans go in as 1 or 0. Renumber every later call if a column is added to createQuery().
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // The cast throws ClassCastException for any other entity type.
        PosterSticker posterSticker = (PosterSticker) entity;
        statement.bindLong(1, posterSticker.posterType);
        statement.bindLong(2, posterSticker.position);
        statement.bindLong(3, posterSticker.needPay ? 1 : 0);
        statement.bindLong(4, posterSticker.progress);
        statement.bindLong(5, posterSticker.downloadState);
        statement.bindLong(6, posterSticker.isHot ? 1 : 0);
        // id goes into its SET slot and again into the WHERE slot. For id 12 this reads SET ... id
        // = 12 ... WHERE id = 12, leaving the key as it is.
        statement.bindLong(7, posterSticker.id);
        // Null strings are bound with bindNull, since bindString would reject them; the check
        // repeats for slots 8 to 15.
        String fileName = posterSticker.fileName;
        if (fileName == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, fileName);
        }
        String downloadPath = posterSticker.downloadPath;
        if (downloadPath == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, downloadPath);
        }
        statement.bindLong(10, posterSticker.downloaded ? 1 : 0);
        String localPath = posterSticker.localPath;
        if (localPath == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, localPath);
        }
        String groupName = posterSticker.groupName;
        if (groupName == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, groupName);
        }
        String downloadType = posterSticker.downloadType;
        if (downloadType == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, downloadType);
        }
        String thumbPath = posterSticker.thumbPath;
        if (thumbPath == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, thumbPath);
        }
        String versionCode = posterSticker.versionCode;
        if (versionCode == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, versionCode);
        }
        // id for the WHERE clause
        statement.bindLong(16, posterSticker.id);
    }

    /**
     * A row is changed only if its id matches slot 16, and none matching means zero rows updated.
     * OR ABORT undoes the statement if a constraint fails.
     */
    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `PosterSticker` SET `posterType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
    }
}
