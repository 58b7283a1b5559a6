package entity;

import model.DownloadItem;

/**
 * A row of the FontGroup table: a group of fonts.
 */
public class FontGroupItem extends DownloadItem {
    public String storeImg;
    public boolean needPay;
    public int fontType;
    public int position;
    public String bgColor;
    public String enName;

    public FontGroupItem(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
