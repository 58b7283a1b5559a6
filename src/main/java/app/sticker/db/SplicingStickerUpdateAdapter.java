package app.sticker.db;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.SplicingSticker;

/**
 * Writes a SplicingSticker back over the row that has the same id.
 */
public final class SplicingStickerUpdateAdapter extends g1.f_2 {
    public SplicingStickerUpdateAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    /**
     * This is the sticker layout plus isSvg at 7, which pushes every later field down one place.
     * That gives 16 SET values and the WHERE id at 17. Booleans go in as 1 or 0.
     */
    @Override // g1.f_2
    public final void d(k1.f_2 statement, Object entity) {
        SplicingSticker splicingSticker = (SplicingSticker) entity;
        statement.z(1, splicingSticker.splicingType);
        statement.z(2, splicingSticker.position);
        statement.z(3, splicingSticker.needPay ? 1 : 0);
        statement.z(4, splicingSticker.progress);
        statement.z(5, splicingSticker.downloadState);
        statement.z(6, splicingSticker.isHot ? 1 : 0);
        statement.z(7, splicingSticker.isSvg ? 1 : 0);
        // id fills SET slot 8 and WHERE slot 17 with one value, so the row keeps its id.
        statement.z(8, splicingSticker.id);
        String fileName = splicingSticker.fileName;
        if (fileName == null) {
            statement.Z(9);
        } else {
            statement.H(fileName, 9);
        }
        String downloadPath = splicingSticker.downloadPath;
        if (downloadPath == null) {
            statement.Z(10);
        } else {
            statement.H(downloadPath, 10);
        }
        statement.z(11, splicingSticker.downloaded ? 1 : 0);
        String localPath = splicingSticker.localPath;
        if (localPath == null) {
            statement.Z(12);
        } else {
            statement.H(localPath, 12);
        }
        String groupName = splicingSticker.groupName;
        if (groupName == null) {
            statement.Z(13);
        } else {
            statement.H(groupName, 13);
        }
        String downloadType = splicingSticker.downloadType;
        if (downloadType == null) {
            statement.Z(14);
        } else {
            statement.H(downloadType, 14);
        }
        String thumbPath = splicingSticker.thumbPath;
        if (thumbPath == null) {
            statement.Z(15);
        } else {
            statement.H(thumbPath, 15);
        }
        String versionCode = splicingSticker.versionCode;
        if (versionCode == null) {
            statement.Z(16);
        } else {
            statement.H(versionCode, 16);
        }
        // id for the WHERE clause
        statement.z(17, splicingSticker.id);
    }

    /**
     * OR ABORT stops the statement on a constraint failure; an unknown id updates no row.
     */
    @Override // g1.f_2
    public final String b() {
        return "UPDATE OR ABORT `SplicingSticker` SET `splicingType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`isSvg` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
    }
}
