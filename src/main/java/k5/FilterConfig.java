package k5;

import com.fenvaro.cutoutfilterlib.filter.EdgeOptions;

/** The filters of a layer: the edge filter's options and size, and how many filters are applied. */
public class FilterConfig {
    public EdgeOptions edgeOptions;
    public int edgeSize;
    public int filterCount;
}
