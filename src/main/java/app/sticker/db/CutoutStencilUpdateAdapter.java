package app.sticker.db;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.CutoutStencil;

/**
 * Writes a CutoutStencil back over the row that has the same id. It covers the stencil layout
 * fields as well as the shared download fields.
 */
public final class CutoutStencilUpdateAdapter
    extends g1.f_2 {
  public CutoutStencilUpdateAdapter(DownLoadDatabase downLoadDatabase) {
    super(downLoadDatabase);
  }

  /**
   * Indexes follow the ? order in b(). The 32 stencil fields take 1 to 32, shared fields id to
   * versionCode take 33 to 41, and the WHERE id is 42. Adding a column anywhere in b() shifts
   * every later index, so renumber from that point on.
   */
  @Override // g1.f_2
  public final void d(k1.f_2 statement, Object entity) {
    CutoutStencil cutoutStencil = (CutoutStencil) entity;
    statement.z(1, cutoutStencil.cutoutStencilType);
    statement.z(2, cutoutStencil.position);
    statement.z(3, cutoutStencil.needPay ? 1 : 0);
    statement.z(4, cutoutStencil.progress);
    statement.z(5, cutoutStencil.downloadState);
    statement.z(6, cutoutStencil.isHot ? 1 : 0);
    // Each string column may be null and takes its own branch; the numeric fields have no null
    // case.
    String cutoutGroupName = cutoutStencil.cutoutGroupName;
    if (cutoutGroupName == null) {
      statement.Z(7);
    } else {
      statement.H(cutoutGroupName, 7);
    }
    String cutoutThumbPath = cutoutStencil.cutoutThumbPath;
    if (cutoutThumbPath == null) {
      statement.Z(8);
    } else {
      statement.H(cutoutThumbPath, 8);
    }
    String cutoutThumbHigh = cutoutStencil.cutoutThumbHigh;
    if (cutoutThumbHigh == null) {
      statement.Z(9);
    } else {
      statement.H(cutoutThumbHigh, 9);
    }
    String cutoutCoverPath = cutoutStencil.cutoutCoverPath;
    if (cutoutCoverPath == null) {
      statement.Z(10);
    } else {
      statement.H(cutoutCoverPath, 10);
    }
    String cutoutBackgroundPath = cutoutStencil.cutoutBackgroundPath;
    if (cutoutBackgroundPath == null) {
      statement.Z(11);
    } else {
      statement.H(cutoutBackgroundPath, 11);
    }
    statement.z(12, cutoutStencil.cutoutX);
    statement.z(13, cutoutStencil.cutoutY);
    // Booleans at 14, 15, 28 and 32 go in as 1 or 0, the same as needPay, isHot and downloaded.
    statement.z(14, cutoutStencil.isCutoutTransparent ? 1 : 0);
    statement.z(15, cutoutStencil.isBackgroundColor ? 1 : 0);
    String cutoutBackgroundColor = cutoutStencil.cutoutBackgroundColor;
    if (cutoutBackgroundColor == null) {
      statement.Z(16);
    } else {
      statement.H(cutoutBackgroundColor, 16);
    }
    statement.z(17, cutoutStencil.cutoutWidth);
    statement.z(18, cutoutStencil.cutoutHeight);
    statement.z(19, cutoutStencil.cutoutScale);
    String cutoutFilterName = cutoutStencil.cutoutFilterName;
    if (cutoutFilterName == null) {
      statement.Z(20);
    } else {
      statement.H(cutoutFilterName, 20);
    }
    statement.z(21, cutoutStencil.cutoutStrokePosition);
    String cutoutCoverLocalPath = cutoutStencil.cutoutCoverLocalPath;
    if (cutoutCoverLocalPath == null) {
      statement.Z(22);
    } else {
      statement.H(cutoutCoverLocalPath, 22);
    }
    String cutoutBackgroundLocalPath = cutoutStencil.cutoutBackgroundLocalPath;
    if (cutoutBackgroundLocalPath == null) {
      statement.Z(23);
    } else {
      statement.H(cutoutBackgroundLocalPath, 23);
    }
    String cutoutCoverName = cutoutStencil.cutoutCoverName;
    if (cutoutCoverName == null) {
      statement.Z(24);
    } else {
      statement.H(cutoutCoverName, 24);
    }
    String cutoutBackgroundName = cutoutStencil.cutoutBackgroundName;
    if (cutoutBackgroundName == null) {
      statement.Z(25);
    } else {
      statement.H(cutoutBackgroundName, 25);
    }
    String cutoutThumbName = cutoutStencil.cutoutThumbName;
    if (cutoutThumbName == null) {
      statement.Z(26);
    } else {
      statement.H(cutoutThumbName, 26);
    }
    String cutoutThumbLocalPath = cutoutStencil.cutoutThumbLocalPath;
    if (cutoutThumbLocalPath == null) {
      statement.Z(27);
    } else {
      statement.H(cutoutThumbLocalPath, 27);
    }
    statement.z(28, cutoutStencil.isCutoutCenter ? 1 : 0);
    statement.z(29, cutoutStencil.cutoutStrokeColorPosition);
    String cutoutStrokeColor = cutoutStencil.cutoutStrokeColor;
    if (cutoutStrokeColor == null) {
      statement.Z(30);
    } else {
      statement.H(cutoutStrokeColor, 30);
    }
    statement.z(31, cutoutStencil.cutoutRotate);
    statement.z(32, cutoutStencil.isCutoutShow ? 1 : 0);
    // Same value as slot 42, so the SET leaves the row's id unchanged.
    statement.z(33, cutoutStencil.id);
    String fileName = cutoutStencil.fileName;
    if (fileName == null) {
      statement.Z(34);
    } else {
      statement.H(fileName, 34);
    }
    String downloadPath = cutoutStencil.downloadPath;
    if (downloadPath == null) {
      statement.Z(35);
    } else {
      statement.H(downloadPath, 35);
    }
    statement.z(36, cutoutStencil.downloaded ? 1 : 0);
    String localPath = cutoutStencil.localPath;
    if (localPath == null) {
      statement.Z(37);
    } else {
      statement.H(localPath, 37);
    }
    String groupName = cutoutStencil.groupName;
    if (groupName == null) {
      statement.Z(38);
    } else {
      statement.H(groupName, 38);
    }
    String downloadType = cutoutStencil.downloadType;
    if (downloadType == null) {
      statement.Z(39);
    } else {
      statement.H(downloadType, 39);
    }
    String thumbPath = cutoutStencil.thumbPath;
    if (thumbPath == null) {
      statement.Z(40);
    } else {
      statement.H(thumbPath, 40);
    }
    String versionCode = cutoutStencil.versionCode;
    if (versionCode == null) {
      statement.Z(41);
    } else {
      statement.H(versionCode, 41);
    }
    // id for the WHERE clause
    statement.z(42, cutoutStencil.id);
  }

  /**
   * OR ABORT backs out only this statement on a constraint failure; earlier statements in the same
   * transaction stay. An unknown id updates no row.
   */
  @Override // g1.f_2
  public final String b() {
    return "UPDATE OR ABORT `CutoutStencil` SET `cutoutStencilType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`cutoutGroupName` = ?,`cutoutThumbPath` = ?,`cutoutThumbHigh` = ?,`cutoutCoverPath` = ?,`cutoutBackgroundPath` = ?,`cutoutX` = ?,`cutoutY` = ?,`isCutoutTransparent` = ?,`isBackgroundColor` = ?,`cutoutBackgroundColor` = ?,`cutoutWidth` = ?,`cutoutHeight` = ?,`cutoutScale` = ?,`cutoutFilterName` = ?,`cutoutStrokePosition` = ?,`cutoutCoverLocalPath` = ?,`cutoutBackgroundLocalPath` = ?,`cutoutCoverName` = ?,`cutoutBackgroundName` = ?,`cutoutThumbName` = ?,`cutoutThumbLocalPath` = ?,`isCutoutCenter` = ?,`cutoutStrokeColorPosition` = ?,`cutoutStrokeColor` = ?,`cutoutRotate` = ?,`isCutoutShow` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }
}
