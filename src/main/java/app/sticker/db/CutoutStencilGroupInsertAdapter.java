/*
 * Turns a CutoutStencilGroup into one INSERT row. createQuery gives Room a statement with fifteen
 * placeholders, and bind fills them in the same order. The group's own fields come first, then the
 * fields it shares with every DownloadItem, with id first among them. Room calls bind once for
 * each entity it inserts through this adapter.
 */
package app.sticker.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.CutoutStencilGroup;

/**
 * Inserts a new CutoutStencilGroup row with the id from the catalogue.
 */
public final class CutoutStencilGroupInsertAdapter extends EntityInsertionAdapter<Object> {
    /**
     * The statement runs on this database, so an insert made inside its runInTransaction joins
     * that transaction.
     */
    public CutoutStencilGroupInsertAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // The entity is typed as Object, so passing any other class fails here with
        // ClassCastException.
        CutoutStencilGroup cutoutStencilGroup = (CutoutStencilGroup) entity;
        String storeImg = cutoutStencilGroup.storeImg;
        // bindString does not accept null, so each nullable text field goes through bindNull
        // instead. CutoutDao.text then reads it back as null.
        if (storeImg == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, storeImg);
        }
        // Booleans are stored as 1 or 0, the form CutoutDao.flag reads back as true or false.
        statement.bindLong(2, cutoutStencilGroup.needPay ? 1 : 0);
        statement.bindLong(3, cutoutStencilGroup.cutoutStencilType);
        statement.bindLong(4, cutoutStencilGroup.position);
        String bgColor = cutoutStencilGroup.bgColor;
        if (bgColor == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, bgColor);
        }
        String enName = cutoutStencilGroup.enName;
        if (enName == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, enName);
        }
        // Index 7 is id because id is the seventh column in createQuery. An index here and its
        // column's place there must always move together.
        statement.bindLong(7, cutoutStencilGroup.id);
        String fileName = cutoutStencilGroup.fileName;
        if (fileName == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, fileName);
        }
        String downloadPath = cutoutStencilGroup.downloadPath;
        if (downloadPath == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, downloadPath);
        }
        statement.bindLong(10, cutoutStencilGroup.downloaded ? 1 : 0);
        String localPath = cutoutStencilGroup.localPath;
        if (localPath == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, localPath);
        }
        String groupName = cutoutStencilGroup.groupName;
        if (groupName == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, groupName);
        }
        String downloadType = cutoutStencilGroup.downloadType;
        if (downloadType == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, downloadType);
        }
        String thumbPath = cutoutStencilGroup.thumbPath;
        if (thumbPath == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, thumbPath);
        }
        String versionCode = cutoutStencilGroup.versionCode;
        if (versionCode == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, versionCode);
        }
    }

    @Override
    public final String createQuery() {
        // With OR ABORT, a row that breaks a constraint such as a duplicate key makes SQLite undo
        // this one statement and report an error. Room throws that error to the caller, who sees
        // no partial row.
        return "INSERT OR ABORT INTO `CutoutStencilGroup` (`storeImg`,`needPay`,`cutoutStencilType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
