package app.background;

import android.view.View;

import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraSimpleDetailActivity;

import java.util.List;

import app.cutout.adapter.StickerDetailAdapter;
import app.entity.StickerItem;
import app.gallery.DetailLiveData;
import app.util.ValuePair;

/**
 * One observer class for two owners. Kind 0 treats the owner as a StickerDetailFragment, and any
 * other kind as a CameraSimpleDetailActivity.
 */
public final class DispatchingObserver implements androidx.lifecycle.t_2 {
    public final int kind;
    public final Object owner;

    public DispatchingObserver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object data) {
        switch (this.kind) {
            case 0: {
                StickerDetailFragment fragment = (StickerDetailFragment) this.owner;
                List list = (List) data;
                if (list != null) {
                    View recycler = fragment.stickerDetailRecycler;
                    int width = recycler.getWidth();
                    StickerDetailAdapter adapter = fragment.stickerAdapter;
                    // Only lists whose first item is downloaded are shown. Width / 5 gives five
                    // cells per row; for example, 1080 px gives 216.
                    if (adapter != null && list.size() > 0 && ((StickerItem) list.get(0)).downloaded) {
                        adapter.itemSize = width / 5;
                        if (!zc.g_2.a(fragment.stickerList, list)) {
                            fragment.stickerList = list;
                            // The adapter's own list is refilled in place rather than replaced.
                            adapter.items.clear();
                            adapter.items.addAll(list);
                            adapter.refresh();
                        }
                    }
                }
                return;
            }
            default: {
                CameraSimpleDetailActivity activity = (CameraSimpleDetailActivity) this.owner;
                ValuePair pair = (ValuePair) data;
                ((androidx.lifecycle.s_2) DetailLiveData.currentData).k(pair.second);
                if (!activity.initialized) {
                    activity.initialized = true;
                    activity.onFirstDataLoaded();
                    // A negative start position is clamped to 0; for example, -1 becomes 0.
                    int position = ((Number) pair.first).intValue() >= 0 ? ((Number) pair.first).intValue() : 0;
                    DetailLiveData.currentPosition.k(position);
                }
                return;
            }
        }
    }
}
