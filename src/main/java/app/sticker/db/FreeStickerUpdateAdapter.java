package app.sticker.db;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.FreeSticker;

/**
 * Writes a FreeSticker back over the row that has the same id, one field per placeholder.
 */
public final class FreeStickerUpdateAdapter extends g1.f_2 {
    public FreeStickerUpdateAdapter(DownLoadDatabase downLoadDatabase) {
        super(downLoadDatabase);
    }

    /**
     * Each index is the place of a ? in b(): 15 SET values, then the WHERE id at 16. needPay,
     * isHot and downloaded go in as 1 or 0. Adding or moving a column in b() means renumbering
     * every call after it.
     */
    @Override // g1.f_2
    public final void d(k1.f_2 statement, Object entity) {
        // Anything other than a FreeSticker fails this cast with ClassCastException.
        FreeSticker freeSticker = (FreeSticker) entity;
        statement.z(1, freeSticker.freeType);
        statement.z(2, freeSticker.position);
        statement.z(3, freeSticker.needPay ? 1 : 0);
        statement.z(4, freeSticker.progress);
        statement.z(5, freeSticker.downloadState);
        statement.z(6, freeSticker.isHot ? 1 : 0);
        // The same id fills SET slot 7 and WHERE slot 16, so the row keeps its own id.
        statement.z(7, freeSticker.id);
        String fileName = freeSticker.fileName;
        if (fileName == null) {
            statement.Z(8);
        } else {
            statement.H(fileName, 8);
        }
        String downloadPath = freeSticker.downloadPath;
        if (downloadPath == null) {
            statement.Z(9);
        } else {
            statement.H(downloadPath, 9);
        }
        statement.z(10, freeSticker.downloaded ? 1 : 0);
        String localPath = freeSticker.localPath;
        if (localPath == null) {
            statement.Z(11);
        } else {
            statement.H(localPath, 11);
        }
        String groupName = freeSticker.groupName;
        if (groupName == null) {
            statement.Z(12);
        } else {
            statement.H(groupName, 12);
        }
        String downloadType = freeSticker.downloadType;
        if (downloadType == null) {
            statement.Z(13);
        } else {
            statement.H(downloadType, 13);
        }
        String thumbPath = freeSticker.thumbPath;
        if (thumbPath == null) {
            statement.Z(14);
        } else {
            statement.H(thumbPath, 14);
        }
        String versionCode = freeSticker.versionCode;
        if (versionCode == null) {
            statement.Z(15);
        } else {
            statement.H(versionCode, 15);
        }
        // id for the WHERE clause
        statement.z(16, freeSticker.id);
    }

    /**
     * OR ABORT stops this statement on a constraint failure; an id with no matching row changes
     * nothing.
     */
    @Override // g1.f_2
    public final String b() {
        return "UPDATE OR ABORT `FreeSticker` SET `freeType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
    }
}
