// Stand-in for the maker's ads library: the ad presenter of the shop pages. There are no ads here,
// so there is no presenter.
package app.ads;

public final class AdManager {
    private AdManager() {
    }

    /** The presenter of the current screen's ads, or null when no ad can show (always, here). */
    public static AdPresenter current() {
        return null;
    }
}
