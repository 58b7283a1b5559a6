/*
 * Rewarded-ad show callback: when the ad closes and the host activity is still referenced, it
 * reopens the reward dialog with the scenario, purchase flag and listener kept in the
 * AdLoadCallback; a failed show does nothing.
 */
package app.brabevik;

import androidx.fragment.app.FragmentActivity;

import app.callback.RewardedShowCallback;

public final class RewardDialogCallback implements RewardedShowCallback {

    public final AdLoadCallback state;

    public RewardDialogCallback(AdLoadCallback state) {
        this.state = state;
    }

    @Override
    public void onAdClosed() {
        if (state.fragmentRef.get() != null) {
            FragmentActivity activity = (FragmentActivity) state.fragmentRef.get();
            RewardedDialogHelper.show(activity, state.scenario, state.removeAdsPurchased, state.callback);
        }
    }

    @Override
    public void onAdFailed() {
    }
}
