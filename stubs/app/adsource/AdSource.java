// Stand-in for the maker's ads library: an ad network source holding its loaded ads by ad kind.
package app.adsource;

import android.util.SparseArray;

import app.adunit.AdUnit;

public class AdSource {
    private final SparseArray<AdUnit> ads = new SparseArray<>();

    /** The loaded ad of kind (3: rewarded video), or null. */
    public AdUnit getAd(int kind) {
        return ads.get(kind);
    }
}
