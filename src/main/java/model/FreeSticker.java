package model;

/**
 * A row of the FreeSticker table: a free-form background resource.
 */
public class FreeSticker extends DownloadItem {
    public int freeType;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean isHot;

    public FreeSticker(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
