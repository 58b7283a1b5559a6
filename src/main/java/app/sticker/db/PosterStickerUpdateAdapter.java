package app.sticker.db;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.PosterSticker;

/**
 * Writes a PosterSticker back over the row that has the same id, one field per placeholder.
 */
public final class PosterStickerUpdateAdapter extends g1.f_2 {
    public PosterStickerUpdateAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    /**
     * Indexes follow the ? order in b(): 15 SET values starting with posterType, then the WHERE id
     * at 16. Booleans go in as 1 or 0. Renumber every later call if a column is added to b().
     */
    @Override // g1.f_2
    public final void d(k1.f_2 statement, Object entity) {
        PosterSticker posterSticker = (PosterSticker) entity;
        statement.z(1, posterSticker.posterType);
        statement.z(2, posterSticker.position);
        statement.z(3, posterSticker.needPay ? 1 : 0);
        statement.z(4, posterSticker.progress);
        statement.z(5, posterSticker.downloadState);
        statement.z(6, posterSticker.isHot ? 1 : 0);
        // id fills SET slot 7 and WHERE slot 16 with the same value, so the row keeps its id.
        statement.z(7, posterSticker.id);
        String fileName = posterSticker.fileName;
        if (fileName == null) {
            statement.Z(8);
        } else {
            statement.H(fileName, 8);
        }
        String downloadPath = posterSticker.downloadPath;
        if (downloadPath == null) {
            statement.Z(9);
        } else {
            statement.H(downloadPath, 9);
        }
        statement.z(10, posterSticker.downloaded ? 1 : 0);
        String localPath = posterSticker.localPath;
        if (localPath == null) {
            statement.Z(11);
        } else {
            statement.H(localPath, 11);
        }
        String groupName = posterSticker.groupName;
        if (groupName == null) {
            statement.Z(12);
        } else {
            statement.H(groupName, 12);
        }
        String downloadType = posterSticker.downloadType;
        if (downloadType == null) {
            statement.Z(13);
        } else {
            statement.H(downloadType, 13);
        }
        String thumbPath = posterSticker.thumbPath;
        if (thumbPath == null) {
            statement.Z(14);
        } else {
            statement.H(thumbPath, 14);
        }
        String versionCode = posterSticker.versionCode;
        if (versionCode == null) {
            statement.Z(15);
        } else {
            statement.H(versionCode, 15);
        }
        // id for the WHERE clause
        statement.z(16, posterSticker.id);
    }

    /**
     * OR ABORT stops the statement on a constraint failure; an unknown id updates no row.
     */
    @Override // g1.f_2
    public final String b() {
        return "UPDATE OR ABORT `PosterSticker` SET `posterType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
    }
}
