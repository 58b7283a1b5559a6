package app.shop;

/** A tile of the shop home page: a stencil (type 0) or a background (type 1). */
public class ShopListItem {
    public int type;
    public model.CutoutStencil stencil;
    public model.BackgroundItem background;
}
