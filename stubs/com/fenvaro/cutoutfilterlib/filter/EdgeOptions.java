// Stand-in for the maker's filter library (cutoutfilterlib): the options of the edge filter.
package com.fenvaro.cutoutfilterlib.filter;

import android.graphics.Color;

public class EdgeOptions {
    /** Width of the edge in pixels. */
    public int size = 4;
    public int color = Color.WHITE;

    /** The filter parameter these options stand for. */
    public Object build() {
        EdgeOptions copy = new EdgeOptions();
        copy.size = size;
        copy.color = color;
        return copy;
    }
}
