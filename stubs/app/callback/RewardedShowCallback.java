// Stand-in for the maker's ads library: told how showing a rewarded video ended.
package app.callback;

public interface RewardedShowCallback {
    void onAdClosed();

    void onAdFailed();
}
