/*
 * Binds a StickerGroupItem's seventeen fields into an INSERT for the StickerGroup table, which
 * Room's insertion adapter runs for each entity. Each bind index must match the position of its
 * column in the column list from createQuery. Adding or reordering a column therefore means
 * editing both methods together.
 */
package app.sticker.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.StickerGroupItem;

/**
 * Inserts a new StickerGroup row with the id from the catalogue.
 */
public final class StickerGroupInsertAdapter extends EntityInsertionAdapter<Object> {
    /**
     * Room's base class compiles the INSERT against this database once and reuses it for every
     * entity.
     */
    public StickerGroupInsertAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // Only StickerGroupItem objects can be inserted; anything else fails this cast before a
        // value is bound.
        StickerGroupItem stickerGroupItem = (StickerGroupItem) entity;
        String storeImg = stickerGroupItem.storeImg;
        // A null field is bound as SQL NULL because the string binding call does not accept null.
        if (storeImg == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, storeImg);
        }
        // Flags are stored as 1 or 0 because SQLite has no boolean type.
        statement.bindLong(2, stickerGroupItem.needPay ? 1 : 0);
        statement.bindLong(3, stickerGroupItem.type);
        statement.bindLong(4, stickerGroupItem.position);
        String bgColor = stickerGroupItem.bgColor;
        if (bgColor == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, bgColor);
        }
        String enName = stickerGroupItem.enName;
        if (enName == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, enName);
        }
        // downloadTime and shopPosition are written as plain integers with no conversion, so their
        // meaning is whatever the caller set.
        statement.bindLong(7, stickerGroupItem.downloadTime);
        statement.bindLong(8, stickerGroupItem.shopPosition);
        // The id is bound at index 9, its place in the column list. There is no trailing WHERE
        // placeholder here, so 17 values fill 17 slots.
        statement.bindLong(9, stickerGroupItem.id);
        String fileName = stickerGroupItem.fileName;
        if (fileName == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, fileName);
        }
        String downloadPath = stickerGroupItem.downloadPath;
        if (downloadPath == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, downloadPath);
        }
        statement.bindLong(12, stickerGroupItem.downloaded ? 1 : 0);
        String localPath = stickerGroupItem.localPath;
        if (localPath == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, localPath);
        }
        String groupName = stickerGroupItem.groupName;
        if (groupName == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, groupName);
        }
        String downloadType = stickerGroupItem.downloadType;
        if (downloadType == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, downloadType);
        }
        String thumbPath = stickerGroupItem.thumbPath;
        if (thumbPath == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, thumbPath);
        }
        String versionCode = stickerGroupItem.versionCode;
        if (versionCode == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, versionCode);
        }
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes any constraint conflict back out the insert and throw; an existing row is
        // never replaced.
        return "INSERT OR ABORT INTO `StickerGroup` (`storeImg`,`needPay`,`type`,`position`,`bgColor`,`enName`,`downloadTime`,`shopPosition`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
