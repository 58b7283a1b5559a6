package model;

/**
 * A row of the Font table: a downloadable font file.
 */
public class FontItem extends DownloadItem {
    public int fontType;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean isHot;
    public int shopPosition;
    public String fontName;
    /** Preview picture of a font that ships with the app (0: the server thumbnail); not a column. */
    public int previewResId;
    /** Bytes of the font file downloaded so far; not a column. */
    public long size;

    public FontItem(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
