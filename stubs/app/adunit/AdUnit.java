// Stand-in for the maker's ads library: one loaded ad of a source.
package app.adunit;

public class AdUnit {
    private boolean destroyed;

    /** Frees the ad; it cannot be shown afterwards. */
    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
