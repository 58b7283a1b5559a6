package app.background;

import app.sticker.db.CutoutDatabase;
import model.CutoutStencil;

/** Writes a stencil whose download was reset (by the shop home page's repair) back to the database. */
public final class ShopEffectItemRefreshRunnable implements Runnable {
    public final ShopFragment fragment;
    public final CutoutStencil item;

    public ShopEffectItemRefreshRunnable(ShopFragment fragment, CutoutStencil item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void run() {
        CutoutDatabase dataSource = fragment.dataSource;
        if (dataSource != null) {
            dataSource.updateStencil(item);
        }
    }
}
