/*
 * Saves one stencil's changed fields through StencilShopFragment.repository. StencilListObserver
 * starts it on a new Thread; nothing is written while the repository is null.
 */
package app.background;

import model.CutoutStencil;
import app.sticker.db.CutoutDatabase;

public final class StencilShopItemRefreshRunnable implements Runnable {
    public final StencilShopFragment fragment;
    public final CutoutStencil item;

    public StencilShopItemRefreshRunnable(StencilShopFragment stencilShopFragment, CutoutStencil stencil) {
        this.fragment = stencilShopFragment;
        this.item = stencil;
    }

    @Override
    public final void run() {
        CutoutDatabase repository = fragment.repository;
        if (repository != null) {
            repository.updateStencil(item);
        }

    }
}
