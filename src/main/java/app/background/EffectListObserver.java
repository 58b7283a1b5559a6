/*
 * Handles each stencil list delivered to NewBackgroundFragment. Stencils recorded as downloaded
 * (status 2) whose files are gone are reset and saved on new threads. The list is then reordered
 * with featured (isHot) stencils first and copied into fragment.stencilBackgrounds. The fragment's
 * stencilUpdateCount, isLoading and pendingApply fields decide whether a DataLoadTask over the
 * image backgrounds starts; this observer raises the count and resets it.
 */
package app.background;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.CutoutStencil;

public final class EffectListObserver implements Observer {
    public final NewBackgroundFragment fragment;

    public EffectListObserver(NewBackgroundFragment newBackgroundFragment) {
        this.fragment = newBackgroundFragment;
    }

    @Override
    public final void onChanged(Object value) {
        List list = (List) value;
        if (list != null) {
            // Counts deliveries. With both flags false, the first list leaves the count at 1 and
            // loads nothing; the second raises it to 2 and triggers the load below, which sets it
            // back to 0.
            fragment.stencilUpdateCount++;

            // Reset stencils whose local files are missing and refresh them in the database
            for (int i = 0; i < list.size(); i++) {
                CutoutStencil stencil = (CutoutStencil) list.get(i);
                if (stencil.status == 2) {
                    // When all three paths are set, the stencil is reset only if at least one file
                    // is missing. Only the paths whose file is missing or zero bytes are blanked,
                    // so a file that is present with content keeps its path.
                    if (!TextUtils.isEmpty(stencil.primaryPath) && !TextUtils.isEmpty(stencil.secondaryPath)
                            && !TextUtils.isEmpty(stencil.tertiaryPath)) {
                        File primaryFile = new File(stencil.primaryPath);
                        File secondaryFile = new File(stencil.secondaryPath);
                        File tertiaryFile = new File(stencil.tertiaryPath);
                        if (!primaryFile.exists() || !secondaryFile.exists() || !tertiaryFile.exists()) {
                            stencil.status = 1;
                            stencil.progress = 0;
                            stencil.downloadState = 0;
                            if (!primaryFile.exists() || primaryFile.length() == 0L) {
                                primaryFile.delete();
                                stencil.primaryPath = "";
                            }
                            if (!secondaryFile.exists() || secondaryFile.length() == 0L) {
                                secondaryFile.delete();
                                stencil.secondaryPath = "";
                            }
                            if (!tertiaryFile.exists() || tertiaryFile.length() == 0L) {
                                tertiaryFile.delete();
                                stencil.tertiaryPath = "";
                            }
                            // Each reset stencil gets its own thread, so the database write stays
                            // off the thread delivering the list.
                            new Thread(new StencilItemRefreshRunnable(fragment, stencil)).start();
                        }
                    } else {
                        // If any path is empty, the stencil is reset unconditionally and every
                        // file still named is deleted, but the path strings themselves are kept.
                        stencil.status = 1;
                        stencil.progress = 0;
                        stencil.downloadState = 0;
                        String path = stencil.primaryPath;
                        if (!TextUtils.isEmpty(path)) {
                            new File(path).delete();
                        }

                        path = stencil.secondaryPath;
                        if (!TextUtils.isEmpty(path)) {
                            new File(path).delete();
                        }

                        path = stencil.tertiaryPath;
                        if (!TextUtils.isEmpty(path)) {
                            new File(path).delete();
                        }

                        new Thread(new StencilItemRefreshRunnable(fragment, stencil)).start();
                    }
                }
            }

            // Featured stencils first, then the rest
            ArrayList sorted = new ArrayList();
            ArrayList others = new ArrayList();
            ArrayList featured = new ArrayList();
            // The split is stable: order within the featured group and within the rest follows the
            // incoming list.
            for (CutoutStencil stencil : (List<CutoutStencil>) list) {
                if (stencil.isHot) {
                    featured.add(stencil);
                } else {
                    others.add(stencil);
                }
            }

            sorted.addAll(featured);
            sorted.addAll(others);
            // Cleared and refilled in place, so every holder of this list instance sees the new
            // order.
            this.fragment.stencilBackgrounds.clear();
            this.fragment.stencilBackgrounds.addAll(sorted);
            if (fragment.stencilUpdateCount == 2 || fragment.isLoading || fragment.pendingApply) {
                fragment.stencilUpdateCount = 0;
                fragment.isLoading = false;
                // Only isLoading is cleared here; pendingApply keeps its value.
                this.fragment.new DataLoadTask().execute(new List[]{this.fragment.imageBackgrounds});
            }
        }
    }
}
