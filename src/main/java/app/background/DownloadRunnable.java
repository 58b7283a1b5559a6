package app.background;

import model.BackgroundItem;
import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;

/**
 * Stores an item that was reset because its downloaded file is missing. It runs on its own thread
 * and does nothing without dataSource.
 */
public final class DownloadRunnable implements Runnable {
        public DownloadRunnable(BackgroundShopFragment shopFragment2, BackgroundItem backgroundItem) {
            this.fragment = shopFragment2;
            this.item = backgroundItem;
        }

        @Override
        public void run() {
            CutoutDatabase cutoutDatabase = fragment.dataSource;
            if (cutoutDatabase != null)
                ((CutoutDao) cutoutDatabase).updateCutoutBackground(this.item);
        }

        public final BackgroundItem item;
        public final BackgroundShopFragment fragment;
    }
