/*
 * Handles each stencil list delivered to StencilShopFragment. Stencils recorded as downloaded
 * (status 2) whose files are missing are reset and saved through StencilShopItemRefreshRunnable on
 * new threads. The fragment's items list is then rebuilt with featured (isHot) stencils first, and
 * the adapter's list is replaced from it. StencilDownloadObserver later indexes both lists by
 * position, so its positions refer to this ordering.
 */
package app.background;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.cutout.adapter.ItemAdapter;
import model.CutoutStencil;

public final class StencilListObserver implements Observer {
    public final StencilShopFragment fragment;

    public StencilListObserver(StencilShopFragment stencilShopFragment) {
        this.fragment = stencilShopFragment;
    }

    @Override
    public final void onChanged(Object value) {
        List list = (List) value;
        if (list != null) {

            // Reset stencils whose local files are missing and refresh them in the database
            for (int i = 0; i < list.size(); i++) {
                CutoutStencil stencil = (CutoutStencil) list.get(i);
                if (stencil.status == 2) {
                    // Only the first two paths must be non-empty here; the third is still checked
                    // for existence and is blanked if its file is missing or zero bytes.
                    if (!TextUtils.isEmpty(stencil.primaryPath) && !TextUtils.isEmpty(stencil.secondaryPath)) {
                        File primaryFile = new File(stencil.primaryPath);
                        File secondaryFile = new File(stencil.secondaryPath);
                        File tertiaryFile = new File(stencil.tertiaryPath);
                        // Files that are present with content keep their paths. For example, a
                        // missing second file with the other two intact blanks only secondaryPath.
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
                            new Thread(new StencilShopItemRefreshRunnable(fragment, stencil)).start();
                        }
                    } else {
                        // With the first or second path empty, the stencil is reset outright and
                        // every named file is deleted, though the path strings are kept.
                        stencil.status = 1;
                        stencil.progress = 0;
                        stencil.downloadState = 0;
                        String url = stencil.primaryPath;
                        File file;
                        if (!TextUtils.isEmpty(url)) {
                            file = new File(url);
                            file.delete();
                        }

                        url = stencil.secondaryPath;
                        if (!TextUtils.isEmpty(url)) {
                            file = new File(url);
                            file.delete();
                        }

                        url = stencil.tertiaryPath;
                        if (!TextUtils.isEmpty(url)) {
                            file = new File(url);
                            file.delete();
                        }

                        new Thread(new StencilShopItemRefreshRunnable(fragment, stencil)).start();
                    }
                }
            }

            // Reordered only when the fragment's list exists; featured stencils keep their
            // relative order, and so do the rest.
            if (fragment.items != null) {
                ArrayList others = new ArrayList();
                ArrayList featured = new ArrayList();
                for (CutoutStencil stencil : (List<CutoutStencil>) list) {
                    if (stencil.isHot) {
                        featured.add(stencil);
                    } else {
                        others.add(stencil);
                    }
                }
                // Cleared and refilled in place, so the fragment keeps the same list instance.
                fragment.items.clear();
                fragment.items.addAll(featured);
                fragment.items.addAll(others);
            }

            ItemAdapter adapter = this.fragment.adapter;
            ArrayList adapterItems = this.fragment.items;
            // An empty or missing list leaves the adapter showing its previous rows; otherwise the
            // adapter list is replaced and fully redrawn.
            if (adapterItems != null && adapterItems.size() > 0) {
                adapter.items.clear();
                adapter.items.addAll(adapterItems);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
