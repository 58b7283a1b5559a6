package app.data;

import app.gradient.GradientConfig;

/**
 * One entry of the background panel: type 0 none, 1 colour picked from the cut-out, 2 a photo from
 * the gallery, 3 a colour, 4 a gradient, 5 a stencil, 6 a downloadable background image.
 */
public class BackgroundItem {
    public int type;
    public int iconResId;
    public boolean selected;
    /** The colour picker entry is picking a colour right now. */
    public boolean absorbing;
    /** Index of the category (R.array.backgroundTitle) the entry belongs to. */
    public int categoryIndex;
    /** The picked colour of the colour picker entry. */
    public int circleColor;
    /** The custom colour entry, which opens the colour popup. */
    public boolean colorEditable;
    /** "#RRGGBB" of a colour entry. */
    public String colorText;
    public GradientConfig gradientConfig;
    public model.CutoutStencil stencil;
    public model.BackgroundItem image;
}
