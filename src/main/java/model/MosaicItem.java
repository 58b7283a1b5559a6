package model;

/**
 * A row of the Mosaic table: a downloadable mosaic brush.
 */
public class MosaicItem extends DownloadItem {
    public int mosaicType;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean isHot;
    public String mosaicHeightThumb;
    public int mosaicId;

    public MosaicItem(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
