/*
 * Serves two screens from one LiveData observer, chosen by kind. Kind 0 loads a sticker list into
 * a StickerDetailFragment's adapter. Any other kind publishes a (position, items) pair to the
 * shared DetailLiveData for a CameraSimpleDetailActivity.
 */
package app.background;

import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraSimpleDetailActivity;

import java.util.List;

import app.cutout.adapter.StickerAdapter;
import model.StickerItem;
import shared.DetailLiveData;
import kotlin.Pair;

public final class DispatchingObserver implements androidx.lifecycle.Observer {
    /**
     * owner must match kind, since each branch casts it to a fixed type.
     */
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
                    int width = fragment.stickerDetailRecycler.getWidth();
                    StickerAdapter adapter = fragment.adapter;
                    // The first item's downloaded flag stands for the whole list.
                    if (adapter != null && list.size() > 0 && ((StickerItem) list.get(0)).downloaded) {
                        // Five tiles per row: a recycler 1080 pixels wide gives each item 216, by
                        // integer division.
                        adapter.itemWidth = width / 5;
                        // An equal list skips the clear and refill.
                        if (!java.util.Objects.equals(fragment.stickerList, list)) {
                            fragment.stickerList = list;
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
                Pair pair = (Pair) data;
                DetailLiveData.INSTANCE.getItems().setValue((List) pair.getSecond());
                // initialized limits the first-load call and the starting position to the first
                // emission; later emissions only replace the items.
                if (!activity.initialized) {
                    activity.initialized = true;
                    activity.onFirstDataLoaded();
                    // A negative position such as -1 becomes 0.
                    int position = ((Number) pair.getFirst()).intValue() >= 0 ? ((Number) pair.getFirst()).intValue() : 0;
                    DetailLiveData.INSTANCE.getPosition().setValue(position);
                }
                return;
            }
        }
    }
}
