package model;

/**
 * A row of the PosterSticker table: a poster cover resource.
 */
public class PosterSticker extends DownloadItem {
    public int posterType;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean isHot;

    public PosterSticker(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
