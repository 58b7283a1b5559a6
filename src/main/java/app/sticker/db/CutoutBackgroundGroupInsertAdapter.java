/*
 * Writes a CutoutBackgroundGroup through Room's insertion adapter. createQuery supplies the
 * statement the adapter prepares, and bind fills its fifteen placeholders from one entity per
 * insert. Each bind index must match the column's place in the column list, so adding or
 * reordering a column means changing both methods together.
 */
package app.sticker.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.CutoutBackgroundGroup;

/**
 * Inserts a new CutoutBackgroundGroup row with the id from the catalogue.
 */
public final class CutoutBackgroundGroupInsertAdapter extends EntityInsertionAdapter<Object> {
    public CutoutBackgroundGroupInsertAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // The adapter is typed on Object, so an entity of any other type fails here with a
        // ClassCastException.
        CutoutBackgroundGroup cutoutBackgroundGroup = (CutoutBackgroundGroup) entity;
        String storeImg = cutoutBackgroundGroup.storeImg;
        // Each nullable string goes in as SQL NULL instead of through bindString, and every string
        // column below repeats this pattern.
        if (storeImg == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, storeImg);
        }
        // Booleans are stored as 1 or 0, so needPay true binds 1.
        statement.bindLong(2, cutoutBackgroundGroup.needPay ? 1 : 0);
        statement.bindLong(3, cutoutBackgroundGroup.cutoutBackgroundType);
        statement.bindLong(4, cutoutBackgroundGroup.position);
        String bgColor = cutoutBackgroundGroup.bgColor;
        if (bgColor == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, bgColor);
        }
        String enName = cutoutBackgroundGroup.enName;
        if (enName == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, enName);
        }
        // The id is bound as given instead of being generated, so the row keeps the catalogue's
        // id.
        statement.bindLong(7, cutoutBackgroundGroup.id);
        String fileName = cutoutBackgroundGroup.fileName;
        if (fileName == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, fileName);
        }
        String downloadPath = cutoutBackgroundGroup.downloadPath;
        if (downloadPath == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, downloadPath);
        }
        statement.bindLong(10, cutoutBackgroundGroup.downloaded ? 1 : 0);
        String localPath = cutoutBackgroundGroup.localPath;
        if (localPath == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, localPath);
        }
        String groupName = cutoutBackgroundGroup.groupName;
        if (groupName == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, groupName);
        }
        String downloadType = cutoutBackgroundGroup.downloadType;
        if (downloadType == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, downloadType);
        }
        String thumbPath = cutoutBackgroundGroup.thumbPath;
        if (thumbPath == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, thumbPath);
        }
        String versionCode = cutoutBackgroundGroup.versionCode;
        if (versionCode == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, versionCode);
        }
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint conflict, such as inserting a key that already exists, fail
        // the statement instead of replacing the row. The placeholders follow the column order,
        // with storeImg first and versionCode fifteenth.
        return "INSERT OR ABORT INTO `CutoutBackgroundGroup` (`storeImg`,`needPay`,`cutoutBackgroundType`,`position`,`bgColor`,`enName`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
