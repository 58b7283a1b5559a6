package model;

/**
 * A row of the Sticker table: one sticker image of a sticker group.
 */
public class StickerItem extends DownloadItem {
    public int type;
    public long position;
    public long lastClickTime;
    public long clickCount;
    public boolean isSvg;

    public StickerItem(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
