package app.background;

import android.widget.Toast;

import androidx.work.Data;

import java.util.ArrayList;
import java.util.List;

import app.cutout.adapter.BackgroundAdapter2;
import model.CutoutStencil;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

/**
 * Mirrors one multi-file stencil download onto the entry in groups and onto the adapter's copy in
 * categories. groupIndex picks the entry inside a category and itemIndex picks the category.
 */
public final class MultiDownloadObserver implements Observer {
    public final NewBackgroundFragment owner;
    public final List groups;
    public final int groupIndex;
    public final int itemIndex;

    public MultiDownloadObserver(NewBackgroundFragment owner, List groups, int groupIndex, int itemIndex) {
        this.owner = owner;
        this.groups = groups;
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
    }

    @Override
    public final void onChanged(Object workInfo) {
        WorkInfo status = (WorkInfo) workInfo;
        // Updates without progress data are ignored, even final ones.
        if (status == null) return;
        Data data = status.getProgress();
        if (data == null) return;

        CutoutStencil backgroundItemElement = ((app.data.BackgroundItem) this.groups.get(this.groupIndex)).stencil;
        // Starts from the stored progress, so states other than the three below leave it as it
        // was.
        this.owner.pendingIndex = backgroundItemElement.progress;

        WorkInfo.State state = status.getState();
        if (state == WorkInfo.State.SUCCEEDED) {
            this.owner.pendingIndex = 100;
            backgroundItemElement.status = 2;
            // downloadState values used here: 0 not downloaded, 1 downloading, 2 done.
            backgroundItemElement.downloadState = 2;
        } else if (state == WorkInfo.State.RUNNING) {
            this.owner.pendingApply = true;
            // Multi downloads report under their own progress key.
            this.owner.pendingIndex = data.getInt("key-download-multiple-progress", 0);
            backgroundItemElement.downloadState = 1;
        } else if (state == WorkInfo.State.FAILED) {
            this.owner.pendingApply = false;
            backgroundItemElement.status = 1;
            backgroundItemElement.progress = 0;
            backgroundItemElement.downloadState = 0;
            this.owner.pendingIndex = 0;
            Toast.makeText(this.owner.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
        }

        // Writes the result back; for example, a failure stores 0 and a success stores 100.
        backgroundItemElement.progress = this.owner.pendingIndex;
        BackgroundAdapter2 adapter = this.owner.adapter;
        int gIndex = this.groupIndex;
        int iIndex = this.itemIndex;
        // Clearing currentBackground marks a stencil, not a background, as the current item.
        adapter.currentBackground = null;
        ArrayList categoryList = adapter.categories;
        // Stops before touching the adapter when categories is missing or itemIndex is past its
        // end.
        if (categoryList == null || iIndex >= categoryList.size()) return;

        adapter.currentStencil = backgroundItemElement;
        adapter.entryIndex = gIndex;
        adapter.categoryIndex = iIndex;
        int progress = backgroundItemElement.progress;
        adapter.categories.get(iIndex).items.get(gIndex).stencil.progress = progress;
        adapter.categories.get(iIndex).items.get(gIndex).stencil.downloadState = backgroundItemElement.downloadState;
        adapter.refreshCategory(iIndex);
    }
}
