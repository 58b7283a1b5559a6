package app.data;

import java.util.ArrayList;
import java.util.List;

/** A category (row) of the background panel with its entries. */
public class BackgroundCategory {
    public String title;
    public int titleResId;
    /** The type of the category's entries (0 for the fixed first row, 5 stencils, 6 images). */
    public int type;
    public List<BackgroundItem> items = new ArrayList<>();
}
