/*
 * Inserts a new StickerItem as a row of the Sticker table through Room's insertion adapter. Room
 * takes the INSERT from createQuery(), calls bind() to fill its fourteen placeholders by position
 * from the item, and executes it. There is no WHERE, so id is written like any other column.
 */
package app.sticker.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.StickerItem;

public final class StickerInsertAdapter extends EntityInsertionAdapter<Object> {
public StickerInsertAdapter(DownLoadDatabase downLoadDatabase) {
    // Room prepares the insert from createQuery() on this database.
    super(downLoadDatabase);
    }

        /**
         * 14 columns and 14 placeholders, with no WHERE slot. Each index is its column's place in
         * the list in createQuery(), and isSvg and downloaded go in as 1 or 0.
         */
        @Override
        public final void bind(SupportSQLiteStatement statement, Object entity) {
    // Passing anything but a StickerItem throws ClassCastException here.
    StickerItem stickerItem = (StickerItem) entity;
        statement.bindLong(1, stickerItem.type);
        statement.bindLong(2,stickerItem.position);
        // lastClickTime and clickCount are numbers bound with bindLong, so they have no null case.
        statement.bindLong(3,stickerItem.lastClickTime);
        statement.bindLong(4,stickerItem.clickCount);
        statement.bindLong(5,stickerItem.isSvg?1:0);
        statement.bindLong(6, stickerItem.id);
        // A null string goes through bindNull, since bindString does not accept null; the same
        // check repeats up to slot 14.
        String fileName=stickerItem.fileName;
        if(fileName==null){
        statement.bindNull(7);
    }else{
        statement.bindString(7, fileName);
    }
        String downloadPath=stickerItem.downloadPath;
        if(downloadPath==null){
        statement.bindNull(8);
    }else{
        statement.bindString(8, downloadPath);
    }
        statement.bindLong(9,stickerItem.downloaded?1:0);
        String localPath=stickerItem.localPath;
        if(localPath==null){
        statement.bindNull(10);
    }else{
        statement.bindString(10, localPath);
    }
        String groupName=stickerItem.groupName;
        if(groupName==null){
        statement.bindNull(11);
    }else{
        statement.bindString(11, groupName);
    }
        String downloadType=stickerItem.downloadType;
        if(downloadType==null){
        statement.bindNull(12);
    }else{
        statement.bindString(12, downloadType);
    }
        String thumbPath=stickerItem.thumbPath;
        if(thumbPath==null){
        statement.bindNull(13);
    }else{
        statement.bindString(13, thumbPath);
    }
        String versionCode=stickerItem.versionCode;
        if(versionCode==null){
        statement.bindNull(14);
    }else{
        statement.bindString(14, versionCode);
    }
    }

    /**
     * OR ABORT means a row that breaks a table constraint makes this INSERT fail and revert,
     * rather than replacing or skipping the existing row.
     */
    @Override
    public final String createQuery(){
        return "INSERT OR ABORT INTO `Sticker` (`type`,`position`,`lastClickTime`,`clickCount`,`isSvg`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
