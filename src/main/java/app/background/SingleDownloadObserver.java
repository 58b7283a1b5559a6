/*
 * Turns WorkManager updates for a single background-image download into progress and state on the
 * entry's image, then on the adapter's matching entry, then refreshes that category. The owning
 * fragment's downloadProgress and pendingApply hold the values between the two: RUNNING sets
 * pendingApply true and FAILED clears it.
 */
package app.background;

import android.widget.Toast;

import androidx.work.Data;

import java.util.List;

import app.cutout.adapter.BackgroundCategoryAdapter;
import model.BackgroundItem;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

/**
 * Mirrors one single background download onto the entry in categoryItems and onto the adapter's
 * copy in categories.
 */
public final class SingleDownloadObserver implements Observer {
    public final NewBackgroundFragment owner;
    public final List categoryItems;
    public final int position;
    public final int categoryIndex;

    public SingleDownloadObserver(NewBackgroundFragment owner, List categoryItems, int position, int categoryIndex) {
        this.owner = owner;
        this.categoryItems = categoryItems;
        this.position = position;
        this.categoryIndex = categoryIndex;
    }

    @Override
    public final void onChanged(Object workInfo) {
        WorkInfo status = (WorkInfo) workInfo;
        Data data = status.getProgress();
        if (data == null) return;
        // An update is dropped when categoryItems is missing, when position is past its end, or
        // when the entry has no image.
        if (this.categoryItems == null || this.position >= this.categoryItems.size()) return;

        BackgroundItem item = ((app.data.BackgroundItem) this.categoryItems.get(this.position)).image;
        if (item == null) return;

        // Starting from the stored progress leaves it as it was for states other than the three
        // below.
        this.owner.downloadProgress = item.progress;

        WorkInfo.State state = status.getState();
        if (state == WorkInfo.State.SUCCEEDED) {
            this.owner.downloadProgress = 100;
            // cutoutBackgroundType goes to 2 on success and to 1 on failure, while RUNNING touches
            // only downloadState.
            item.cutoutBackgroundType = 2;
            item.downloadState = 2;
        } else if (state == WorkInfo.State.RUNNING) {
            this.owner.pendingApply = true;
            // A missing progress key reads as 0.
            this.owner.downloadProgress = data.getInt("key-download-progress", 0);
            item.downloadState = 1;
        } else if (state == WorkInfo.State.FAILED) {
            this.owner.pendingApply = false;
            item.cutoutBackgroundType = 1;
            item.progress = 0;
            item.downloadState = 0;
            this.owner.downloadProgress = 0;
            Toast.makeText(this.owner.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
        }

        item.progress = this.owner.downloadProgress;
        BackgroundCategoryAdapter adapter = this.owner.adapter;
        // Clearing currentStencil makes this image the adapter's only current download once
        // currentBackground is set below.
        adapter.currentStencil = null;
        // The adapter copy is updated only when categoryIndex is a valid category.
        if (adapter.categories == null || categoryIndex >= adapter.categories.size()) return;

        adapter.categoryIndex = categoryIndex;
        adapter.currentBackground = item;
        adapter.entryIndex = position;
        adapter.categories.get(categoryIndex).items.get(position).image.progress = item.progress;
        adapter.categories.get(categoryIndex).items.get(position).image.downloadState = item.downloadState;
        adapter.refreshCategory(categoryIndex);
    }
}
