/*
 * Writes a BackgroundItem as a CutoutBackground row through Room's insertion adapter, which
 * prepares the statement from createQuery and calls bind once per item to fill its nineteen
 * placeholders. Download fields (progress, downloadState, downloaded and the paths) are stored
 * beside the catalogue fields, so a row holds the download values the item had when it was
 * written.
 */
package app.sticker.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.BackgroundItem;

/**
 * Inserts a new CutoutBackground row with the id from the catalogue.
 */
public final class CutoutBackgroundInsertAdapter extends EntityInsertionAdapter<Object> {
    public CutoutBackgroundInsertAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        // Any entity that is not a BackgroundItem throws a ClassCastException here.
        BackgroundItem backgroundItem = (BackgroundItem) entity;
        statement.bindLong(1, backgroundItem.cutoutBackgroundType);
        statement.bindLong(2, backgroundItem.position);
        statement.bindLong(3, backgroundItem.needPay ? 1 : 0);
        // progress and downloadState are stored as the numbers they hold, with no range check.
        statement.bindLong(4, backgroundItem.progress);
        statement.bindLong(5, backgroundItem.downloadState);
        // isHot, like needPay and downloaded, goes in as 1 for true and 0 for false.
        statement.bindLong(6, backgroundItem.isHot ? 1 : 0);
        // Each nullable string is bound as SQL NULL when it is absent, and the remaining string
        // columns follow the same pattern.
        String cutoutGroupName = backgroundItem.cutoutGroupName;
        if (cutoutGroupName == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, cutoutGroupName);
        }
        String thumbHigh = backgroundItem.thumbHigh;
        if (thumbHigh == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, thumbHigh);
        }
        statement.bindLong(9, backgroundItem.width);
        statement.bindLong(10, backgroundItem.height);
        // The item's own id is written, so the database does not assign one.
        statement.bindLong(11, backgroundItem.id);
        String fileName = backgroundItem.fileName;
        if (fileName == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, fileName);
        }
        String downloadPath = backgroundItem.downloadPath;
        if (downloadPath == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, downloadPath);
        }
        statement.bindLong(14, backgroundItem.downloaded ? 1 : 0);
        String localPath = backgroundItem.localPath;
        if (localPath == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, localPath);
        }
        String groupName = backgroundItem.groupName;
        if (groupName == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, groupName);
        }
        String downloadType = backgroundItem.downloadType;
        if (downloadType == null) {
            statement.bindNull(17);
        } else {
            statement.bindString(17, downloadType);
        }
        String thumbPath = backgroundItem.thumbPath;
        if (thumbPath == null) {
            statement.bindNull(18);
        } else {
            statement.bindString(18, thumbPath);
        }
        String versionCode = backgroundItem.versionCode;
        if (versionCode == null) {
            statement.bindNull(19);
        } else {
            statement.bindString(19, versionCode);
        }
    }

    @Override
    public final String createQuery() {
        // Placeholder n takes the n-th listed column, with cutoutBackgroundType first and
        // versionCode nineteenth. OR ABORT fails the insert on a constraint conflict, such as a
        // repeated key, instead of replacing the row.
        return "INSERT OR ABORT INTO `CutoutBackground` (`cutoutBackgroundType`,`position`,`needPay`,`progress`,`downloadState`,`isHot`,`cutoutGroupName`,`thumbHigh`,`width`,`height`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
