/*
 * Saves one stencil's changed fields through the NewBackgroundFragment's background data source.
 * EffectListObserver starts it on a new Thread; nothing is written while that data source is null.
 */
package app.background;

import model.CutoutStencil;
import app.sticker.db.CutoutDatabase;

public final class StencilItemRefreshRunnable implements Runnable {
    public final NewBackgroundFragment fragment;
    public final CutoutStencil item;

    public StencilItemRefreshRunnable(NewBackgroundFragment newBackgroundFragment, CutoutStencil stencil) {
        this.fragment = newBackgroundFragment;
        this.item = stencil;
    }

    @Override
    public final void run() {
        CutoutDatabase dataSource = fragment.backgroundDataSource;
        if (dataSource != null) {
            dataSource.updateStencil(item);
        }

    }
}
