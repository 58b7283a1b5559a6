/*
 * Applies each non-null sticker list to the owning StickerShopFragment. An empty list shows the
 * stickerShopTips view and leaves the adapter's previous items in place. Otherwise the tips are
 * hidden, the list replaces the adapter's items and the whole adapter is refreshed.
 */
package app.background;

import android.view.View;

import androidx.lifecycle.Observer;

import app.cutout.adapter.StickerShopAdapter;

import java.util.List;

public final class StickerObserver implements Observer {
    public StickerObserver(StickerShopFragment shopFragment) {
        this.owner = shopFragment;
    }

    @Override
    public void onChanged(Object value) {
        List list = (List) value;
        if (list != null) {
            if (list.size() == 0) {
                owner.stickerShopTips.setVisibility(View.VISIBLE);
            } else {
                owner.stickerShopTips.setVisibility(View.GONE);
                StickerShopAdapter stickerShopAdapter = owner.stickerShopAdapter;
                stickerShopAdapter.items = list;
                stickerShopAdapter.notifyDataSetChanged();
            }
        }
    }

    public final StickerShopFragment owner;
}
