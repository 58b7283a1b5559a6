/*
 * Writes a changed CutoutStencil back to the CutoutStencil table with one UPDATE of forty-two
 * placeholders. Room takes the SQL from createQuery() and calls bind() to copy the stencil's
 * layout, style, path and download fields into the placeholders by position. It then runs the
 * update against the row whose id matches. Several field names differ from the columns they fill,
 * so the column list in createQuery() is the guide to what each index means.
 */
package app.sticker.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.CutoutStencil;

public final class CutoutStencilUpdateAdapter
    extends EntityDeletionOrUpdateAdapter<Object> {
  /**
   * The passed database is where Room prepares and runs the update statement.
   */
  public CutoutStencilUpdateAdapter(DownLoadDatabase downLoadDatabase) {
    super(downLoadDatabase);
  }

  /**
   * Indexes follow the ? order in createQuery(). The 32 stencil fields take 1 to 32, shared fields id to
   * versionCode take 33 to 41, and the WHERE id is 42. Adding a column anywhere in createQuery() shifts
   * every later index, so renumber from that point on.
   */
  @Override
  public final void bind(SupportSQLiteStatement statement, Object entity) {
    // A non-CutoutStencil entity fails this cast with ClassCastException before any value is
    // bound.
    CutoutStencil cutoutStencil = (CutoutStencil) entity;
    // Slot 1 is the cutoutStencilType column; it takes the status field.
    statement.bindLong(1, cutoutStencil.status);
    statement.bindLong(2, cutoutStencil.position);
    statement.bindLong(3, cutoutStencil.needPay ? 1 : 0);
    statement.bindLong(4, cutoutStencil.progress);
    statement.bindLong(5, cutoutStencil.downloadState);
    statement.bindLong(6, cutoutStencil.isHot ? 1 : 0);
    // The category field goes into the cutoutGroupName column at slot 7; the local variable
    // carries the column's name, not the field's.
    String cutoutGroupName = cutoutStencil.category;
    if (cutoutGroupName == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, cutoutGroupName);
    }
    // Slots 8 to 11 hold the thumb, high thumb, cover and background strings. Each is bound as
    // NULL when absent, because bindString does not take null.
    String cutoutThumbPath = cutoutStencil.cutoutThumbPath;
    if (cutoutThumbPath == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, cutoutThumbPath);
    }
    String cutoutThumbHigh = cutoutStencil.cutoutThumbHigh;
    if (cutoutThumbHigh == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, cutoutThumbHigh);
    }
    String cutoutCoverPath = cutoutStencil.cutoutCoverPath;
    if (cutoutCoverPath == null) {
      statement.bindNull(10);
    } else {
      statement.bindString(10, cutoutCoverPath);
    }
    String cutoutBackgroundPath = cutoutStencil.cutoutBackgroundPath;
    if (cutoutBackgroundPath == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, cutoutBackgroundPath);
    }
    // The numeric values in slots 12, 13, 17 to 19, 21, 29 and 31 are bound with bindLong, so they
    // have no null case. These cover position, size, scale, stroke and rotation.
    statement.bindLong(12, cutoutStencil.cutoutX);
    statement.bindLong(13, cutoutStencil.cutoutY);
    // isCutoutTransparent and isBackgroundColor, like the other flags at 28 and 32, become 1 for
    // true and 0 for false.
    statement.bindLong(14, cutoutStencil.isCutoutTransparent ? 1 : 0);
    statement.bindLong(15, cutoutStencil.isBackgroundColor ? 1 : 0);
    String cutoutBackgroundColor = cutoutStencil.cutoutBackgroundColor;
    if (cutoutBackgroundColor == null) {
      statement.bindNull(16);
    } else {
      statement.bindString(16, cutoutBackgroundColor);
    }
    statement.bindLong(17, cutoutStencil.cutoutWidth);
    statement.bindLong(18, cutoutStencil.cutoutHeight);
    statement.bindLong(19, cutoutStencil.cutoutScale);
    String cutoutFilterName = cutoutStencil.cutoutFilterName;
    if (cutoutFilterName == null) {
      statement.bindNull(20);
    } else {
      statement.bindString(20, cutoutFilterName);
    }
    statement.bindLong(21, cutoutStencil.cutoutStrokePosition);
    // primaryPath fills cutoutCoverLocalPath at slot 22 and secondaryPath fills
    // cutoutBackgroundLocalPath at slot 23; the variables are named after the columns.
    String cutoutCoverLocalPath = cutoutStencil.primaryPath;
    if (cutoutCoverLocalPath == null) {
      statement.bindNull(22);
    } else {
      statement.bindString(22, cutoutCoverLocalPath);
    }
    String cutoutBackgroundLocalPath = cutoutStencil.secondaryPath;
    if (cutoutBackgroundLocalPath == null) {
      statement.bindNull(23);
    } else {
      statement.bindString(23, cutoutBackgroundLocalPath);
    }
    String cutoutCoverName = cutoutStencil.cutoutCoverName;
    if (cutoutCoverName == null) {
      statement.bindNull(24);
    } else {
      statement.bindString(24, cutoutCoverName);
    }
    String cutoutBackgroundName = cutoutStencil.cutoutBackgroundName;
    if (cutoutBackgroundName == null) {
      statement.bindNull(25);
    } else {
      statement.bindString(25, cutoutBackgroundName);
    }
    String cutoutThumbName = cutoutStencil.cutoutThumbName;
    if (cutoutThumbName == null) {
      statement.bindNull(26);
    } else {
      statement.bindString(26, cutoutThumbName);
    }
    // tertiaryPath fills the cutoutThumbLocalPath column at slot 27.
    String cutoutThumbLocalPath = cutoutStencil.tertiaryPath;
    if (cutoutThumbLocalPath == null) {
      statement.bindNull(27);
    } else {
      statement.bindString(27, cutoutThumbLocalPath);
    }
    statement.bindLong(28, cutoutStencil.isCutoutCenter ? 1 : 0);
    statement.bindLong(29, cutoutStencil.cutoutStrokeColorPosition);
    String cutoutStrokeColor = cutoutStencil.cutoutStrokeColor;
    if (cutoutStrokeColor == null) {
      statement.bindNull(30);
    } else {
      statement.bindString(30, cutoutStrokeColor);
    }
    statement.bindLong(31, cutoutStencil.cutoutRotate);
    statement.bindLong(32, cutoutStencil.isCutoutShow ? 1 : 0);
    // Slot 33 sets id to the same value bound for the WHERE at slot 42. For a stencil with id 5
    // the statement reads SET ... id = 5 ... WHERE id = 5, and the key stays the same.
    statement.bindLong(33, cutoutStencil.id);
    String fileName = cutoutStencil.fileName;
    if (fileName == null) {
      statement.bindNull(34);
    } else {
      statement.bindString(34, fileName);
    }
    String downloadPath = cutoutStencil.downloadPath;
    if (downloadPath == null) {
      statement.bindNull(35);
    } else {
      statement.bindString(35, downloadPath);
    }
    statement.bindLong(36, cutoutStencil.downloaded ? 1 : 0);
    String localPath = cutoutStencil.localPath;
    if (localPath == null) {
      statement.bindNull(37);
    } else {
      statement.bindString(37, localPath);
    }
    String groupName = cutoutStencil.groupName;
    if (groupName == null) {
      statement.bindNull(38);
    } else {
      statement.bindString(38, groupName);
    }
    String downloadType = cutoutStencil.downloadType;
    if (downloadType == null) {
      statement.bindNull(39);
    } else {
      statement.bindString(39, downloadType);
    }
    String thumbPath = cutoutStencil.thumbPath;
    if (thumbPath == null) {
      statement.bindNull(40);
    } else {
      statement.bindString(40, thumbPath);
    }
    String versionCode = cutoutStencil.versionCode;
    if (versionCode == null) {
      statement.bindNull(41);
    } else {
      statement.bindString(41, versionCode);
    }
    // id for the WHERE clause
    statement.bindLong(42, cutoutStencil.id);
  }

  /**
   * With OR ABORT, a constraint failure stops this UPDATE and reverts what it changed. An id that
   * matches no row changes nothing and raises no error.
   */
  @Override
  public final String createQuery() {
    return "UPDATE OR ABORT `CutoutStencil` SET `cutoutStencilType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`cutoutGroupName` = ?,`cutoutThumbPath` = ?,`cutoutThumbHigh` = ?,`cutoutCoverPath` = ?,`cutoutBackgroundPath` = ?,`cutoutX` = ?,`cutoutY` = ?,`isCutoutTransparent` = ?,`isBackgroundColor` = ?,`cutoutBackgroundColor` = ?,`cutoutWidth` = ?,`cutoutHeight` = ?,`cutoutScale` = ?,`cutoutFilterName` = ?,`cutoutStrokePosition` = ?,`cutoutCoverLocalPath` = ?,`cutoutBackgroundLocalPath` = ?,`cutoutCoverName` = ?,`cutoutBackgroundName` = ?,`cutoutThumbName` = ?,`cutoutThumbLocalPath` = ?,`isCutoutCenter` = ?,`cutoutStrokeColorPosition` = ?,`cutoutStrokeColor` = ?,`cutoutRotate` = ?,`isCutoutShow` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }
}
