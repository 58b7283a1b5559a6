package model;

/**
 * A row of the CutoutBackgroundGroup table: a category of downloadable backgrounds.
 */
public class CutoutBackgroundGroup extends DownloadItem {
    public String storeImg;
    public boolean needPay;
    public int cutoutBackgroundType;
    public int position;
    public String bgColor;
    public String enName;

    public CutoutBackgroundGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
