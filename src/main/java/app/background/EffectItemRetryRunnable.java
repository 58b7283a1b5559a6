package app.background;

import model.CutoutStencil;
import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;

/**
 * Saves one stencil through the repository on a separate thread. The object reference is shared
 * with the caller.
 */
public final class EffectItemRetryRunnable implements Runnable {
    public final StencilShopFragment fragment;
    public final CutoutStencil item;

    public EffectItemRetryRunnable(StencilShopFragment stencilShopFragment, CutoutStencil stencil) {
        this.fragment = stencilShopFragment;
        this.item = stencil;
    }

    @Override
    public final void run() {
        CutoutDatabase repository = fragment.repository;
        // Nothing is written when the repository is null.
        if (repository != null) {
            CutoutStencil stencil = item;
            ((CutoutDao) repository).updateStencil(stencil);
        }

    }
}
