/*
 * Binds a MosaicItem into an UPDATE on the Mosaic table. There are seventeen SET values, and the
 * id is bound again at index 18 for the WHERE clause. Room's update adapter binds and runs this
 * statement once per entity. Each bind index has to match the column order written in createQuery,
 * so both methods must change together.
 */
package app.sticker.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.MosaicItem;

/**
 * Writes a MosaicItem back over the row that has the same id.
 */
public final class MosaicUpdateAdapter extends EntityDeletionOrUpdateAdapter<Object> {
    /**
     * Room's base class compiles the text from createQuery against this database and reuses the
     * statement for every entity.
     */
    public MosaicUpdateAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // Only MosaicItem objects can be passed; any other object fails this cast before binding
        // starts.
        MosaicItem mosaicItem = (MosaicItem) entity;
        statement.bindLong(1, mosaicItem.mosaicType);
        statement.bindLong(2, mosaicItem.position);
        // Booleans are written as 1 or 0 because SQLite has no boolean column type.
        statement.bindLong(3, mosaicItem.needPay ? 1 : 0);
        statement.bindLong(4, mosaicItem.progress);
        statement.bindLong(5, mosaicItem.downloadState);
        statement.bindLong(6, mosaicItem.isHot ? 1 : 0);
        // A null thumb is bound as SQL NULL, since the string binding call does not take null.
        String mosaicHeightThumb = mosaicItem.mosaicHeightThumb;
        if (mosaicHeightThumb == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, mosaicHeightThumb);
        }
        // mosaicId is a separate column from id. It is written like any other value, and only id,
        // bound again at index 18, picks the row.
        statement.bindLong(8, mosaicItem.mosaicId);
        // The id column is set to the value the WHERE clause matches, so it keeps its value.
        statement.bindLong(9, mosaicItem.id);
        String fileName = mosaicItem.fileName;
        if (fileName == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, fileName);
        }
        String downloadPath = mosaicItem.downloadPath;
        if (downloadPath == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, downloadPath);
        }
        statement.bindLong(12, mosaicItem.downloaded ? 1 : 0);
        String localPath = mosaicItem.localPath;
        if (localPath == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, localPath);
        }
        String groupName = mosaicItem.groupName;
        if (groupName == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, groupName);
        }
        String downloadType = mosaicItem.downloadType;
        if (downloadType == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, downloadType);
        }
        String thumbPath = mosaicItem.thumbPath;
        if (thumbPath == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, thumbPath);
        }
        String versionCode = mosaicItem.versionCode;
        if (versionCode == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, versionCode);
        }
        // This is the WHERE key. An id with no row updates nothing and throws nothing.
        statement.bindLong(18, mosaicItem.id);
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint conflict back out this statement and throw.
        return "UPDATE OR ABORT `Mosaic` SET `mosaicType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`mosaicHeightThumb` = ?,`mosaicId` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
    }
}
