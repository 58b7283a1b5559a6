package app.sticker.db;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.CutoutBackgroundGroup;

/**
 * Writes a CutoutBackgroundGroup back over the row that has the same id.
 */
public final class CutoutBackgroundGroupUpdateAdapter
    extends g1.f_2 {
  public CutoutBackgroundGroupUpdateAdapter(DownLoadDatabase downLoadDatabase) {
    super(downLoadDatabase);
  }

  /**
   * Indexes follow the ? order in b(). Group fields storeImg to enName take 1 to 6, shared fields
   * id to versionCode take 7 to 15, and the WHERE id is 16. needPay and downloaded go in as 1 or
   * 0.
   */
  @Override // g1.f_2
  public final void d(k1.f_2 statement, Object entity) {
    CutoutBackgroundGroup cutoutBackgroundGroup = (CutoutBackgroundGroup) entity;
    String storeImg = cutoutBackgroundGroup.storeImg;
    // Any string column may be null; each one branches so the string call never receives null.
    if (storeImg == null) {
      statement.Z(1);
    } else {
      statement.H(storeImg, 1);
    }
    statement.z(2, cutoutBackgroundGroup.needPay ? 1 : 0);
    statement.z(3, cutoutBackgroundGroup.cutoutBackgroundType);
    statement.z(4, cutoutBackgroundGroup.position);
    String bgColor = cutoutBackgroundGroup.bgColor;
    if (bgColor == null) {
      statement.Z(5);
    } else {
      statement.H(bgColor, 5);
    }
    String enName = cutoutBackgroundGroup.enName;
    if (enName == null) {
      statement.Z(6);
    } else {
      statement.H(enName, 6);
    }
    // Same value as slot 16, so the SET leaves the row's id unchanged.
    statement.z(7, cutoutBackgroundGroup.id);
    String fileName = cutoutBackgroundGroup.fileName;
    if (fileName == null) {
      statement.Z(8);
    } else {
      statement.H(fileName, 8);
    }
    String downloadPath = cutoutBackgroundGroup.downloadPath;
    if (downloadPath == null) {
      statement.Z(9);
    } else {
      statement.H(downloadPath, 9);
    }
    statement.z(10, cutoutBackgroundGroup.downloaded ? 1 : 0);
    String localPath = cutoutBackgroundGroup.localPath;
    if (localPath == null) {
      statement.Z(11);
    } else {
      statement.H(localPath, 11);
    }
    String groupName = cutoutBackgroundGroup.groupName;
    if (groupName == null) {
      statement.Z(12);
    } else {
      statement.H(groupName, 12);
    }
    String downloadType = cutoutBackgroundGroup.downloadType;
    if (downloadType == null) {
      statement.Z(13);
    } else {
      statement.H(downloadType, 13);
    }
    String thumbPath = cutoutBackgroundGroup.thumbPath;
    if (thumbPath == null) {
      statement.Z(14);
    } else {
      statement.H(thumbPath, 14);
    }
    String versionCode = cutoutBackgroundGroup.versionCode;
    if (versionCode == null) {
      statement.Z(15);
    } else {
      statement.H(versionCode, 15);
    }
    // id for the WHERE clause
    statement.z(16, cutoutBackgroundGroup.id);
  }

  /**
   * OR ABORT stops the statement on a constraint failure; an unknown id updates no row.
   */
  @Override // g1.f_2
  public final String b() {
    return "UPDATE OR ABORT `CutoutBackgroundGroup` SET `storeImg` = ?,`needPay` = ?,`cutoutBackgroundType` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }
}
