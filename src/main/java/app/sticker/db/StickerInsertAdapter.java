package app.sticker.db;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;
import model.StickerItem;

/**
 * Inserts one new Sticker row built from a StickerItem.
 */
public final class StickerInsertAdapter extends g1.g_2 {
public StickerInsertAdapter(DownLoadDatabase downLoadDatabase) {
    super(downLoadDatabase);
    }

        /**
         * 14 columns and 14 placeholders, with no WHERE slot. Each index is its column's place in
         * the list in b(), and isSvg and downloaded go in as 1 or 0.
         */
        @Override // g1.g_2
        public final void d(k1.f_2 statement, Object entity) {
    StickerItem stickerItem = (StickerItem) entity;
        statement.z(1, stickerItem.type);
        statement.z(2,stickerItem.position);
        statement.z(3,stickerItem.lastClickTime);
        statement.z(4,stickerItem.clickCount);
        statement.z(5,stickerItem.isSvg?1:0);
        // The item supplies the id; the database does not assign one here.
        statement.z(6, stickerItem.id);
        String fileName=stickerItem.fileName;
        if(fileName==null){
        statement.Z(7);
    }else{
        statement.H(fileName,7);
    }
        String downloadPath=stickerItem.downloadPath;
        if(downloadPath==null){
        statement.Z(8);
    }else{
        statement.H(downloadPath,8);
    }
        statement.z(9,stickerItem.downloaded?1:0);
        String localPath=stickerItem.localPath;
        if(localPath==null){
        statement.Z(10);
    }else{
        statement.H(localPath,10);
    }
        String groupName=stickerItem.groupName;
        if(groupName==null){
        statement.Z(11);
    }else{
        statement.H(groupName,11);
    }
        String downloadType=stickerItem.downloadType;
        if(downloadType==null){
        statement.Z(12);
    }else{
        statement.H(downloadType,12);
    }
        String thumbPath=stickerItem.thumbPath;
        if(thumbPath==null){
        statement.Z(13);
    }else{
        statement.H(thumbPath,13);
    }
        String versionCode=stickerItem.versionCode;
        if(versionCode==null){
        statement.Z(14);
    }else{
        statement.H(versionCode,14);
    }
    }

    /**
     * OR ABORT stops the statement on a constraint conflict, such as a repeated unique value, and
     * no row is added.
     */
    @Override // g1.g_2
    public final String b(){
        return "INSERT OR ABORT INTO `Sticker` (`type`,`position`,`lastClickTime`,`clickCount`,`isSvg`,`id`,`fileName`,`downloadPath`,`downloaded`,`localPath`,`groupName`,`downloadType`,`thumbPath`,`versionCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
