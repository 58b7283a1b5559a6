package app.sticker.db;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.BackgroundItem;

/**
 * Writes a BackgroundItem back over the CutoutBackground row that has the same id.
 */
public final class CutoutBackgroundUpdateAdapter
    extends g1.f_2 {
  public CutoutBackgroundUpdateAdapter(DownLoadDatabase downLoadDatabase) {
    super(downLoadDatabase);
  }

  /**
   * Indexes follow the ? order in b(): 19 SET values with id at 11, then the WHERE id at 20. width
   * and height sit at 9 and 10, between thumbHigh and id. Booleans go in as 1 or 0.
   */
  @Override // g1.f_2
  public final void d(k1.f_2 statement, Object entity) {
    BackgroundItem backgroundItem = (BackgroundItem) entity;
    statement.z(1, backgroundItem.cutoutBackgroundType);
    statement.z(2, backgroundItem.position);
    statement.z(3, backgroundItem.needPay ? 1 : 0);
    statement.z(4, backgroundItem.progress);
    statement.z(5, backgroundItem.downloadState);
    statement.z(6, backgroundItem.isHot ? 1 : 0);
    String cutoutGroupName = backgroundItem.cutoutGroupName;
    if (cutoutGroupName == null) {
      statement.Z(7);
    } else {
      statement.H(cutoutGroupName, 7);
    }
    String thumbHigh = backgroundItem.thumbHigh;
    if (thumbHigh == null) {
      statement.Z(8);
    } else {
      statement.H(thumbHigh, 8);
    }
    statement.z(9, backgroundItem.width);
    statement.z(10, backgroundItem.height);
    // Same value as slot 20, so the SET leaves the row's id unchanged.
    statement.z(11, backgroundItem.id);
    String fileName = backgroundItem.fileName;
    if (fileName == null) {
      statement.Z(12);
    } else {
      statement.H(fileName, 12);
    }
    String downloadPath = backgroundItem.downloadPath;
    if (downloadPath == null) {
      statement.Z(13);
    } else {
      statement.H(downloadPath, 13);
    }
    statement.z(14, backgroundItem.downloaded ? 1 : 0);
    String localPath = backgroundItem.localPath;
    if (localPath == null) {
      statement.Z(15);
    } else {
      statement.H(localPath, 15);
    }
    String groupName = backgroundItem.groupName;
    if (groupName == null) {
      statement.Z(16);
    } else {
      statement.H(groupName, 16);
    }
    String downloadType = backgroundItem.downloadType;
    if (downloadType == null) {
      statement.Z(17);
    } else {
      statement.H(downloadType, 17);
    }
    String thumbPath = backgroundItem.thumbPath;
    if (thumbPath == null) {
      statement.Z(18);
    } else {
      statement.H(thumbPath, 18);
    }
    String versionCode = backgroundItem.versionCode;
    if (versionCode == null) {
      statement.Z(19);
    } else {
      statement.H(versionCode, 19);
    }
    // id for the WHERE clause
    statement.z(20, backgroundItem.id);
  }

  /**
   * OR ABORT stops the statement on a constraint failure; an unknown id updates no row.
   */
  @Override // g1.f_2
  public final String b() {
    return "UPDATE OR ABORT `CutoutBackground` SET `cutoutBackgroundType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`cutoutGroupName` = ?,`thumbHigh` = ?,`width` = ?,`height` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }
}
