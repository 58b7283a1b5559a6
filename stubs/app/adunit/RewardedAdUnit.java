// Stand-in for the maker's ads library: a rewarded video of a source. None ever loads here.
package app.adunit;

import android.app.Activity;

import app.callback.RewardedShowCallback;

public class RewardedAdUnit extends AdUnit {

    public boolean isLoaded() {
        return false;
    }

    /** Shows the video; false when it is not loaded (always, here), and callback hears onAdFailed. */
    public boolean show(Activity activity, String scenario, RewardedShowCallback callback) {
        if (!isLoaded() || isDestroyed()) {
            callback.onAdFailed();
            return false;
        }
        return true;
    }
}
