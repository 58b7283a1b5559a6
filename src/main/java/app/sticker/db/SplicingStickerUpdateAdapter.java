/*
 * Writes a changed SplicingSticker into the SplicingSticker table. Room takes the UPDATE with
 * seventeen placeholders from createQuery() and calls bind() to fill it by position. It then
 * executes the update against the row with the same id.
 */
package app.sticker.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.SplicingSticker;

public final class SplicingStickerUpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    /**
     * Room prepares the update from createQuery() on this database.
     */
    public SplicingStickerUpdateAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    /**
     * Indexes follow the ? order in createQuery(): sixteen SET values, then the WHERE id at 17.
     * The extra isSvg column at 7 pushes every shared field one slot later than in the free and
     * poster sticker adapters, so id sits at 8 here.
     */
    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // Any other entity type throws ClassCastException at this cast.
        SplicingSticker splicingSticker = (SplicingSticker) entity;
        // needPay, isHot, isSvg and downloaded are stored as 1 for true and 0 for false.
        statement.bindLong(1, splicingSticker.splicingType);
        statement.bindLong(2, splicingSticker.position);
        statement.bindLong(3, splicingSticker.needPay ? 1 : 0);
        statement.bindLong(4, splicingSticker.progress);
        statement.bindLong(5, splicingSticker.downloadState);
        statement.bindLong(6, splicingSticker.isHot ? 1 : 0);
        statement.bindLong(7, splicingSticker.isSvg ? 1 : 0);
        statement.bindLong(8, splicingSticker.id);
        // A null string is bound with bindNull, because bindString does not accept null; the same
        // check repeats through slot 16.
        String fileName = splicingSticker.fileName;
        if (fileName == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, fileName);
        }
        String downloadPath = splicingSticker.downloadPath;
        if (downloadPath == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, downloadPath);
        }
        statement.bindLong(11, splicingSticker.downloaded ? 1 : 0);
        String localPath = splicingSticker.localPath;
        if (localPath == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, localPath);
        }
        String groupName = splicingSticker.groupName;
        if (groupName == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, groupName);
        }
        String downloadType = splicingSticker.downloadType;
        if (downloadType == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, downloadType);
        }
        String thumbPath = splicingSticker.thumbPath;
        if (thumbPath == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, thumbPath);
        }
        String versionCode = splicingSticker.versionCode;
        if (versionCode == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, versionCode);
        }
        // id for the WHERE clause
        statement.bindLong(17, splicingSticker.id);
    }

    /**
     * OR ABORT cancels and reverts only this UPDATE on a constraint failure. An unmatched id
     * changes zero rows without error.
     */
    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `SplicingSticker` SET `splicingType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`isSvg` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
    }
}
