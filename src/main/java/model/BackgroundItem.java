package model;

/**
 * A row of the CutoutBackground table: a downloadable background image.
 */
public class BackgroundItem extends DownloadItem {
    public int cutoutBackgroundType;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean isHot;
    public String cutoutGroupName;
    public String thumbHigh;
    public int width;
    public int height;

    public BackgroundItem(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
