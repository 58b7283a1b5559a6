/*
 * Binds a FontItem's seventeen fields into an INSERT statement for the Font table, which Room's
 * insertion adapter runs for each entity. Each bind index must match the position of its column in
 * the column list from createQuery. Adding or reordering a column therefore means editing both
 * methods in step.
 */
package app.sticker.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.FontItem;

/**
 * Inserts a new Font row with the id from the catalogue.
 */
public final class FontInsertAdapter extends EntityInsertionAdapter<Object> {
    /**
     * Room's base class uses this database to compile the INSERT once and reuse it for every
     * entity.
     */
    public FontInsertAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // Only FontItem objects can be inserted; anything else fails this cast before a value is
        // bound.
        FontItem fontItem = (FontItem) entity;
        statement.bindLong(1, fontItem.fontType);
        statement.bindLong(2, fontItem.position);
        // Flags are stored as 1 or 0 because SQLite has no boolean type.
        statement.bindLong(3, fontItem.needPay ? 1 : 0);
        statement.bindLong(4, fontItem.progress);
        statement.bindLong(5, fontItem.downloadState);
        statement.bindLong(6, fontItem.isHot ? 1 : 0);
        statement.bindLong(7, fontItem.shopPosition);
        // A null name is bound as SQL NULL, because the string binding call is never given null.
        String fontName = fontItem.fontName;
        if (fontName == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, fontName);
        }
        // The id takes index 9, the same place as in the column list. Unlike the update adapters,
        // there is no trailing WHERE placeholder, so 17 values fill 17 slots.
        statement.bindLong(9, fontItem.id);
        String fileName = fontItem.fileName;
        if (fileName == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, fileName);
        }
        String downloadPath = fontItem.downloadPath;
        if (downloadPath == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, downloadPath);
        }
        statement.bindLong(12, fontItem.downloaded ? 1 : 0);
        String localPath = fontItem.localPath;
        if (localPath == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, localPath);
        }
        String groupName = fontItem.groupName;
        if (groupName == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, groupName);
        }
        String downloadType = fontItem.downloadType;
        if (downloadType == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, downloadType);
        }
        String thumbPath = fontItem.thumbPath;
        if (thumbPath == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, thumbPath);
        }
        String versionCode = fontItem.versionCode;
        if (versionCode == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, versionCode);
        }
    }

    @Override
    public final String createQuery() {
        // With OR ABORT, any constraint conflict backs out this insert and throws; no existing row
        // is replaced.
        return "INSERT OR ABORT INTO `Font` (`fontType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`shopPosition`,`fontName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
