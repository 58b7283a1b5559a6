package model;

/**
 * A row of the StickerGroup table: a group of stickers in the sticker shop.
 */
public class StickerGroupItem extends DownloadItem {
    public String storeImg;
    public boolean needPay;
    public int type;
    public long position;
    public String bgColor;
    public String enName;
    public long downloadTime;
    public int shopPosition;
    /** Set from the catalogue config for groups that ship with the app; not a column. */
    public boolean isLocal;

    public StickerGroupItem(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
