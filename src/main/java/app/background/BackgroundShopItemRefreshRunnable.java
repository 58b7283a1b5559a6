package app.background;

import model.BackgroundItem;
import app.sticker.db.CutoutDatabase;

/**
 * Stores an item that was reset because its downloaded file is missing or has no path. It runs on
 * its own thread and does nothing without dataSource.
 */
public final class BackgroundShopItemRefreshRunnable implements Runnable {
        public BackgroundShopItemRefreshRunnable(BackgroundShopFragment fragment, BackgroundItem backgroundItem) {
            this.fragment = fragment;
            this.item = backgroundItem;
        }

        @Override
        public void run() {
            CutoutDatabase cutoutDatabase = fragment.dataSource;
            if (cutoutDatabase != null)
                cutoutDatabase.updateCutoutBackground(this.item);
        }

        public final BackgroundItem item;
        public final BackgroundShopFragment fragment;
    }
