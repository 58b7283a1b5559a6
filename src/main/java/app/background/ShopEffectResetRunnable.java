package app.background;

import model.CutoutStencil;
import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;

/**
 * Persists a stencil whose paths were cleared by EffectListObserver. It writes through
 * backgroundDataSource on its own thread.
 */
public final class ShopEffectResetRunnable implements Runnable {
    public final NewBackgroundFragment fragment;
    public final CutoutStencil item;

    public ShopEffectResetRunnable(NewBackgroundFragment newBackgroundFragment, CutoutStencil stencil) {
        this.fragment = newBackgroundFragment;
        this.item = stencil;
    }

    @Override
    public final void run() {
        CutoutDatabase dataSource = fragment.backgroundDataSource;
        // Nothing is written while backgroundDataSource is null.
        if (dataSource != null) {
            CutoutStencil stencil = item;
            ((CutoutDao) dataSource).updateStencil(stencil);
        }

    }
}
