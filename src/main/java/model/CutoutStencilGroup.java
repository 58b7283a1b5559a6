package model;

/**
 * A row of the CutoutStencilGroup table: a category of stencils.
 */
public class CutoutStencilGroup extends DownloadItem {
    public String storeImg;
    public boolean needPay;
    public int cutoutStencilType;
    public int position;
    public String bgColor;
    public String enName;

    public CutoutStencilGroup(long id, String downloadType, String fileName) {
        super(id, downloadType, fileName);
    }
}
