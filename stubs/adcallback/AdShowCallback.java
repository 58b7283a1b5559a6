// Stand-in for the maker's ads library: told how an interstitial shown before an action ended.
package adcallback;

public interface AdShowCallback {
    /** The ad closed: the action goes on. */
    void onContinue();

    void onCancel();
}
