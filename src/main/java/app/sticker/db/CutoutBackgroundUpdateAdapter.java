/*
 * Persists edits to a BackgroundItem into the CutoutBackground table through Room's update
 * adapter. createQuery() supplies an UPDATE with twenty placeholders, and bind() fills them by
 * position from the item's fields. The column list in the SQL and the index numbers in bind() form
 * one contract and must change together.
 */
package app.sticker.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.BackgroundItem;

public final class CutoutBackgroundUpdateAdapter
    extends EntityDeletionOrUpdateAdapter<Object> {
  /**
   * The database passed here is the one Room prepares and runs the update against.
   */
  public CutoutBackgroundUpdateAdapter(DownLoadDatabase downLoadDatabase) {
    super(downLoadDatabase);
  }

  /**
   * Indexes follow the ? order in createQuery(): 19 SET values with id at 11, then the WHERE id at 20. width
   * and height sit at 9 and 10, between thumbHigh and id. Booleans go in as 1 or 0.
   */
  @Override
  public final void bind(SupportSQLiteStatement statement, Object entity) {
    // Any entity that is not a BackgroundItem fails here with ClassCastException before any slot
    // is bound.
    BackgroundItem backgroundItem = (BackgroundItem) entity;
    // The first six slots are numeric or flag columns with no null case; int values bind through
    // bindLong.
    statement.bindLong(1, backgroundItem.cutoutBackgroundType);
    statement.bindLong(2, backgroundItem.position);
    statement.bindLong(3, backgroundItem.needPay ? 1 : 0);
    statement.bindLong(4, backgroundItem.progress);
    statement.bindLong(5, backgroundItem.downloadState);
    statement.bindLong(6, backgroundItem.isHot ? 1 : 0);
    // Each nullable string goes to bindNull when absent, since bindString does not accept null, so
    // every slot gets a value on each call.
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
    // Slot 11 sets id to the same value used in the WHERE at slot 20. For an item with id 42 the
    // SQL becomes SET ... id = 42 ... WHERE id = 42, and the key never moves.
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
    // id for the WHERE clause
    statement.bindLong(20, backgroundItem.id);
  }

  /**
   * Because of OR ABORT, a failing constraint cancels this one UPDATE and reverts its changes. An
   * id with no matching row updates zero rows without error.
   */
  @Override
  public final String createQuery() {
    return "UPDATE OR ABORT `CutoutBackground` SET `cutoutBackgroundType` = ?,`position` = ?,`needPay` = ?,`progress` = ?,`downloadState` = ?,`isHot` = ?,`cutoutGroupName` = ?,`thumbHigh` = ?,`width` = ?,`height` = ?,`id` = ?,`fileName` = ?,`downloadPath` = ?,`downloaded` = ?,`localPath` = ?,`groupName` = ?,`downloadType` = ?,`thumbPath` = ?,`versionCode` = ? WHERE `id` = ?";
  }
}
