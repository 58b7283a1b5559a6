package bean;

import android.graphics.Paint;

/** A preset outline of the cut-out: icon, style, width, colour ("#RRGGBB") and how far out it sits. */
public class StrokeItem {
    public int iconRes;
    public int index;
    public int width;
    public int strokePosition;
    public Paint.Style style = Paint.Style.STROKE;
    public boolean isCustomColor;
    public boolean isDefault;
    public String color;
}
