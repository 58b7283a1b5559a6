package app.background;

import model.BackgroundItem;
import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;

/**
 * Writes the background back through backgroundDataSource. It holds the same object the caller
 * changed, so the reset fields are saved.
 */
public final class BackgroundItemRetryRunnable implements Runnable {
    public final NewBackgroundFragment fragment;
    public final BackgroundItem item;

    public BackgroundItemRetryRunnable(NewBackgroundFragment newBackgroundFragment, BackgroundItem backgroundItem) {
        this.fragment = newBackgroundFragment;
        this.item = backgroundItem;
    }

    @Override
    public final void run() {
        CutoutDatabase dataSource = fragment.backgroundDataSource;
        // Nothing is written when the data source is null.
        if (dataSource != null) {
            BackgroundItem background = item;
            ((CutoutDao) dataSource).updateCutoutBackground(background);
        }

    }
}
