// Stand-in for the maker's promotion/xmlparser library: the start-up step run shortly after the home
// screen opens (kind 0): it counts the start and moves the gift badge on to the next promoted app.
package applist;

import android.app.Activity;

import config.ConfigStore;

public class DelayedStartTask implements Runnable {
    private final int kind;
    private final Activity activity;

    public DelayedStartTask(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (kind != 0 || activity.isFinishing() || ConfigStore.preferences == null) {
            return;
        }
        ConfigStore.startDialogTimes++;
        ConfigStore.preferences.edit().putInt("start_dialog_times", ConfigStore.startDialogTimes).apply();
        if (ConfigStore.giftList != null && !ConfigStore.giftList.isEmpty()) {
            // The home screen stores the index when it closes, so each start shows the next app.
            ConfigStore.playIconIndex = (ConfigStore.playIconIndex + 1) % ConfigStore.giftList.size();
        }
    }
}
