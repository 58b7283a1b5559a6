package model;

/**
 * A row of the CutoutStencil table: a stencil (cover, background and thumb images with the cut-out's place on them).
 */
public class CutoutStencil extends DownloadItem {
    /** Column cutoutStencilType: 1 not downloaded, 2 downloaded. */
    public int status;
    public int position;
    public boolean needPay;
    public int progress;
    public int downloadState;
    public boolean isHot;
    /** Column cutoutGroupName. */
    public String category;
    public String cutoutThumbPath;
    public String cutoutThumbHigh;
    public String cutoutCoverPath;
    public String cutoutBackgroundPath;
    public int cutoutX;
    public int cutoutY;
    public boolean isCutoutTransparent;
    public boolean isBackgroundColor;
    public String cutoutBackgroundColor;
    public int cutoutWidth;
    public int cutoutHeight;
    public int cutoutScale;
    public String cutoutFilterName;
    public int cutoutStrokePosition;
    /** Local file of the cover (column cutoutCoverLocalPath). */
    public String primaryPath;
    /** Local file of the background (column cutoutBackgroundLocalPath). */
    public String secondaryPath;
    public String cutoutCoverName;
    public String cutoutBackgroundName;
    public String cutoutThumbName;
    /** Local file of the thumbnail (column cutoutThumbLocalPath). */
    public String tertiaryPath;
    public boolean isCutoutCenter;
    public int cutoutStrokeColorPosition;
    public String cutoutStrokeColor;
    public int cutoutRotate;
    public boolean isCutoutShow;

    public CutoutStencil(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
