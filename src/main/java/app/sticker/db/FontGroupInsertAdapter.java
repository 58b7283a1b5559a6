/*
 * Turns a FontGroupItem into one INSERT row for the FontGroup table. Its layout is the same
 * fifteen-column pattern used for stencil groups, with fontType in the third slot. bind must set
 * each placeholder at the index of its column in createQuery. The group's own fields come first,
 * then the DownloadItem fields starting with id.
 */
package app.sticker.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import entity.FontGroupItem;

/**
 * Inserts a new FontGroup row with the id from the catalogue.
 */
public final class FontGroupInsertAdapter extends EntityInsertionAdapter<Object> {
    /**
     * The statement runs on this database, so an insert made inside its runInTransaction joins
     * that transaction.
     */
    public FontGroupInsertAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // The entity is typed as Object, so an entity of any other class fails here with
        // ClassCastException.
        FontGroupItem fontGroupItem = (FontGroupItem) entity;
        String storeImg = fontGroupItem.storeImg;
        // bindString does not accept null, so each nullable text field is bound as NULL instead of
        // being skipped. A skipped index would keep a value from an earlier bind.
        if (storeImg == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, storeImg);
        }
        // needPay is stored as 1 or 0 so that a reader using a non-zero test gets the boolean
        // back.
        statement.bindLong(2, fontGroupItem.needPay ? 1 : 0);
        statement.bindLong(3, fontGroupItem.fontType);
        statement.bindLong(4, fontGroupItem.position);
        String bgColor = fontGroupItem.bgColor;
        if (bgColor == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, bgColor);
        }
        String enName = fontGroupItem.enName;
        if (enName == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, enName);
        }
        // id is the seventh column in createQuery, hence index 7. The base fields follow in the
        // same order as in the other group adapters.
        statement.bindLong(7, fontGroupItem.id);
        String fileName = fontGroupItem.fileName;
        if (fileName == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, fileName);
        }
        String downloadPath = fontGroupItem.downloadPath;
        if (downloadPath == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, downloadPath);
        }
        statement.bindLong(10, fontGroupItem.downloaded ? 1 : 0);
        String localPath = fontGroupItem.localPath;
        if (localPath == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, localPath);
        }
        String groupName = fontGroupItem.groupName;
        if (groupName == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, groupName);
        }
        String downloadType = fontGroupItem.downloadType;
        if (downloadType == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, downloadType);
        }
        String thumbPath = fontGroupItem.thumbPath;
        if (thumbPath == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, thumbPath);
        }
        String versionCode = fontGroupItem.versionCode;
        if (versionCode == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, versionCode);
        }
    }

    @Override
    public final String createQuery() {
        // With OR ABORT, inserting a row that breaks a constraint, such as an existing key, undoes
        // only this statement and throws. An enclosing transaction run through runInTransaction
        // then rolls back as a whole.
        return "INSERT OR ABORT INTO `FontGroup` (`storeImg`,`needPay`,`fontType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
