/*
 * Writes one background item's current fields back through the NewBackgroundFragment's cutout data
 * source when run on its own thread; if that data source is null, nothing is written.
 */
package app.background;

import model.BackgroundItem;
import app.sticker.db.CutoutDatabase;

public final class BackgroundItemRefreshRunnable implements Runnable {
    public final NewBackgroundFragment fragment;
    public final BackgroundItem item;

    public BackgroundItemRefreshRunnable(NewBackgroundFragment newBackgroundFragment, BackgroundItem backgroundItem) {
        this.fragment = newBackgroundFragment;
        this.item = backgroundItem;
    }

    @Override
    public final void run() {
        CutoutDatabase dataSource = fragment.backgroundDataSource;
        if (dataSource != null) {
            dataSource.updateCutoutBackground(item);
        }

    }
}
