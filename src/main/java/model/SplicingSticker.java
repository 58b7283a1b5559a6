package model;

/**
 * A row of the SplicingSticker table: a splicing cover resource.
 */
public class SplicingSticker extends DownloadItem {
    public int splicingType;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean isHot;
    public boolean isSvg;

    public SplicingSticker(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
