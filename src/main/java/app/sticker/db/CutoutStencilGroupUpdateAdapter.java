package app.sticker.db;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.CutoutStencilGroup;

/**
 * Writes a CutoutStencilGroup back over the row that has the same id.
 */
public final class CutoutStencilGroupUpdateAdapter
    extends g1.f_2 {
  public CutoutStencilGroupUpdateAdapter(DownLoadDatabase downLoadDatabase) {
    super(downLoadDatabase);
  }

  /**
   * Indexes follow the ? order in b(). Group fields storeImg to enName take 1 to 6, shared fields
   * id to versionCode take 7 to 15, and the WHERE id is 16. needPay and downloaded go in as 1 or
   * 0.
   */
  @Override // g1.f_2
  public final void d(k1.f_2 statement, Object entity) {
    CutoutStencilGroup cutoutStencilGroup = (CutoutStencilGroup) entity;
    String storeImg = cutoutStencilGroup.storeImg;
    if (storeImg == null) {
      statement.Z(1);
    } else {
      statement.H(storeImg, 1);
    }
    statement.z(2, cutoutStencilGroup.needPay ? 1 : 0);
    statement.z(3, cutoutStencilGroup.cutoutStencilType);
    statement.z(4, cutoutStencilGroup.position);
    String bgColor = cutoutStencilGroup.bgColor;
    if (bgColor == null) {
      statement.Z(5);
    } else {
      statement.H(bgColor, 5);
    }
    String enName = cutoutStencilGroup.enName;
    if (enName == null) {
      statement.Z(6);
    } else {
      statement.H(enName, 6);
    }
    // Same value as slot 16, so the SET leaves the row's id unchanged.
    statement.z(7, cutoutStencilGroup.id);
    String fileName = cutoutStencilGroup.fileName;
    if (fileName == null) {
      statement.Z(8);
    } else {
      statement.H(fileName, 8);
    }
    String downloadPath = cutoutStencilGroup.downloadPath;
    if (downloadPath == null) {
      statement.Z(9);
    } else {
      statement.H(downloadPath, 9);
    }
    statement.z(10, cutoutStencilGroup.downloaded ? 1 : 0);
    String localPath = cutoutStencilGroup.localPath;
    if (localPath == null) {
      statement.Z(11);
    } else {
      statement.H(localPath, 11);
    }
    String groupName = cutoutStencilGroup.groupName;
    if (groupName == null) {
      statement.Z(12);
    } else {
      statement.H(groupName, 12);
    }
    String downloadType = cutoutStencilGroup.downloadType;
    if (downloadType == null) {
      statement.Z(13);
    } else {
      statement.H(downloadType, 13);
    }
    String thumbPath = cutoutStencilGroup.thumbPath;
    if (thumbPath == null) {
      statement.Z(14);
    } else {
      statement.H(thumbPath, 14);
    }
    String versionCode = cutoutStencilGroup.versionCode;
    if (versionCode == null) {
      statement.Z(15);
    } else {
      statement.H(versionCode, 15);
    }
    // id for the WHERE clause
    statement.z(16, cutoutStencilGroup.id);
  }

  /**
   * OR ABORT stops the statement on a constraint failure; an unknown id updates no row.
   */
  @Override // g1.f_2
  public final String b() {
    return "UPDATE OR ABORT `CutoutStencilGroup` SET `storeImg` = ?,`needPay` = ?,`cutoutStencilType` = ?,`position` = ?,`bgColor` = ?,`enName` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }
}
