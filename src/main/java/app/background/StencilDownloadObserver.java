/*
 * Maps WorkManager updates for one stencil download onto StencilShopFragment. Each WorkInfo update
 * adjusts the stencil's progress, status and downloadState and the fragment's shared
 * downloadProgress field, then copies progress and downloadState onto the adapter row at the same
 * position. The position is fixed at construction, so it points to the right stencil only while
 * fragment.items and adapter.items keep their order.
 */
package app.background;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;

import belbenor.cutout.photoeditor.R;

import java.util.ArrayList;

import app.cutout.adapter.ItemAdapter;
import model.CutoutStencil;
import androidx.work.WorkInfo;

/**
 * Follows one download's WorkInfo for the stencil at position in fragment.items. It mirrors
 * progress and state into the matching adapter row.
 */
public final class StencilDownloadObserver implements Observer {
    public final StencilShopFragment fragment;
    public final int position;

    public StencilDownloadObserver(StencilShopFragment stencilShopFragment, int position) {
        this.fragment = stencilShopFragment;
        this.position = position;
    }

    @Override
    public final void onChanged(Object value) {
        WorkInfo status = (WorkInfo) value;
        if (status != null) {
            Data progress = status.getProgress();
            if (progress != null) {
                ArrayList items = this.fragment.items;
                if (items != null && this.position < items.size()) {
                    CutoutStencil stencil = (CutoutStencil) this.fragment.items.get(this.position);
                    // Starts from the stored progress, so states other than the three handled
                    // below, such as ENQUEUED, write the same value back unchanged.
                    this.fragment.downloadProgress = stencil.progress;
                    WorkInfo.State state = status.getState();
                    // On success, progress becomes 100, status becomes 2 and downloadState becomes
                    // 2. A running download reads its percent from the progress data.
                    if (state == WorkInfo.State.SUCCEEDED) {
                        this.fragment.downloadProgress = 100;
                        stencil.status = 2;
                        stencil.downloadState = 2;
                    } else if (state == WorkInfo.State.RUNNING) {
                        // The percent comes from the worker's progress data under
                        // key-download-multiple-progress, or 0 when that key is absent; status is
                        // left unchanged while running.
                        this.fragment.downloadProgress = progress.getInt("key-download-multiple-progress", 0);
                        stencil.downloadState = 1;
                    } else if (state == WorkInfo.State.FAILED) {
                        stencil.status = 1;
                        stencil.progress = 0;
                        stencil.downloadState = 0;
                        this.fragment.downloadProgress = 0;
                        Toast.makeText(this.fragment.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                    }

                    stencil.progress = this.fragment.downloadProgress;
                    ItemAdapter adapter = this.fragment.adapter;
                    ArrayList adapterItems = adapter.items;
                    // The adapter row is checked separately, since its list can be shorter than
                    // fragment.items.
                    if (adapterItems != null && this.position < adapterItems.size()) {
                        ((CutoutStencil) adapter.items.get(this.position)).progress = stencil.progress;
                        ((CutoutStencil) adapter.items.get(this.position)).downloadState = stencil.downloadState;
                        // The R.id.circle_progress payload requests a partial rebind of that row
                        // rather than a full one.
                        adapter.notifyItemChanged(this.position, R.id.circle_progress);
                    }
                }
            }
        }

    }
}
