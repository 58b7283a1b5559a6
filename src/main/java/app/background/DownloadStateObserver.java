/*
 * Applies the WorkInfo updates of one background download to the item at a fixed position in
 * BackgroundShopFragment. It sets the item's progress, type and downloadState from the work state
 * and mirrors them into the adapter's item at the same position. Only that tile's progress view is
 * then redrawn.
 */
package app.background;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;

import app.cutout.adapter.ShopBackgroundAdapter;
import model.BackgroundItem;
import belbenor.cutout.photoeditor.R;

public final class DownloadStateObserver implements Observer {
    public DownloadStateObserver(BackgroundShopFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onChanged(Object value) {
        androidx.work.WorkInfo workInfo = (androidx.work.WorkInfo) value;
        Data data = workInfo.getProgress();
        if (data != null) {
            // The position is checked against both lists; an update for a position beyond either
            // size is dropped.
            if (fragment.items != null && position < fragment.items.size()) {
                BackgroundItem item = fragment.items.get(position);
                // Starting from the item's stored progress keeps it unchanged for states other
                // than the three handled below, such as ENQUEUED.
                fragment.downloadProgress = item.progress;
                androidx.work.WorkInfo.State state = workInfo.getState();
                if (state == androidx.work.WorkInfo.State.SUCCEEDED) {
                    fragment.downloadProgress = 100;
                    item.cutoutBackgroundType = 2;
                    item.downloadState = 2;
                } else if (state == androidx.work.WorkInfo.State.RUNNING) {
                    // While running, the worker reports its percent under this key, and an update
                    // without the key gives 0. A value of 40 makes the tile show 40.
                    fragment.downloadProgress = data.getInt("key-download-progress", 0);
                    item.downloadState = 1;
                }else if (state == androidx.work.WorkInfo.State.FAILED) {
                    // A failure returns the item to the not-downloaded state so that another tap
                    // can retry, and a toast tells the user.
                    item.cutoutBackgroundType = 1;
                    item.progress = 0;
                    item.downloadState = 0;
                    fragment.downloadProgress = 0;
                    Toast.makeText(fragment.getActivity(),"Download failed ",Toast.LENGTH_SHORT).show();
                }
                item.progress = fragment.downloadProgress;
                ShopBackgroundAdapter adapter = fragment.adapter;
                if (adapter.items != null && position < adapter.items.size()) {
                    ((BackgroundItem) adapter.items.get(position)).progress = item.progress;
                    ((BackgroundItem) adapter.items.get(position)).downloadState = item.downloadState;
                    // The payload asks for a partial rebind of the progress view rather than the
                    // whole tile.
                    adapter.notifyItemChanged(position, R.id.circle_progress);
                }
            }
        }
    }

    public final int position;
    public final BackgroundShopFragment fragment;
}
