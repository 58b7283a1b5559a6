/*
 * Turns WorkManager updates for a multi-file stencil download into progress and state on the
 * stencil, then on the adapter's matching entry, then refreshes that category. The owning
 * fragment's downloadProgress and pendingApply carry the values between the two.
 */
package app.background;

import android.widget.Toast;

import androidx.work.Data;

import java.util.List;

import app.cutout.adapter.BackgroundCategoryAdapter;
import model.CutoutStencil;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

/**
 * Mirrors one multi-file stencil download onto the entry in categoryItems and onto the adapter's
 * copy in categories.
 */
public final class MultiDownloadObserver implements Observer {
    public final NewBackgroundFragment owner;
    public final List categoryItems;
    public final int position;
    public final int categoryIndex;

    public MultiDownloadObserver(NewBackgroundFragment owner, List categoryItems, int position, int categoryIndex) {
        this.owner = owner;
        this.categoryItems = categoryItems;
        this.position = position;
        this.categoryIndex = categoryIndex;
    }

    @Override
    public final void onChanged(Object workInfo) {
        WorkInfo status = (WorkInfo) workInfo;
        // A null update, or one without progress data, changes nothing.
        if (status == null) return;
        Data data = status.getProgress();
        if (data == null) return;

        CutoutStencil stencil = ((app.data.BackgroundItem) this.categoryItems.get(this.position)).stencil;
        // Starting from the stored progress keeps it unchanged for states other than the three
        // handled below, such as ENQUEUED.
        this.owner.downloadProgress = stencil.progress;

        WorkInfo.State state = status.getState();
        if (state == WorkInfo.State.SUCCEEDED) {
            this.owner.downloadProgress = 100;
            // Success and failure set both status and downloadState, while RUNNING sets only
            // downloadState, to 1.
            stencil.status = 2;
            stencil.downloadState = 2;
        } else if (state == WorkInfo.State.RUNNING) {
            this.owner.pendingApply = true;
            // A missing progress key reads as 0.
            this.owner.downloadProgress = data.getInt("key-download-multiple-progress", 0);
            stencil.downloadState = 1;
        } else if (state == WorkInfo.State.FAILED) {
            this.owner.pendingApply = false;
            stencil.status = 1;
            stencil.progress = 0;
            stencil.downloadState = 0;
            this.owner.downloadProgress = 0;
            Toast.makeText(this.owner.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
        }

        // Written back in every case, so the stencil carries whatever progress was chosen above.
        stencil.progress = this.owner.downloadProgress;
        BackgroundCategoryAdapter adapter = this.owner.adapter;
        // Clearing currentBackground leaves currentStencil as the adapter's only current download.
        adapter.currentBackground = null;
        // Stops before touching the adapter when categories is missing or categoryIndex is past its
        // end.
        if (adapter.categories == null || categoryIndex >= adapter.categories.size()) return;

        adapter.currentStencil = stencil;
        adapter.entryIndex = position;
        adapter.categoryIndex = categoryIndex;
        // The adapter's entry gets the same progress and downloadState before the category
        // redraws.
        adapter.categories.get(categoryIndex).items.get(position).stencil.progress = stencil.progress;
        adapter.categories.get(categoryIndex).items.get(position).stencil.downloadState = stencil.downloadState;
        adapter.refreshCategory(categoryIndex);
    }
}
