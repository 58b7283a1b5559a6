package app.background;

import model.BackgroundItem;
import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;

/**
 * Stores an item that was reset because it has no file path. Otherwise it is identical to
 * DownloadRunnable.
 */
public final class RetryDownloadRunnable implements Runnable {
        public RetryDownloadRunnable(BackgroundShopFragment shopFragment2, BackgroundItem backgroundItem) {
            this.fragment = shopFragment2;
            this.item = backgroundItem;
        }

        @Override
        public void run() {
            CutoutDatabase cutoutDatabase = fragment.dataSource;
            if (cutoutDatabase != null)
                ((CutoutDao) cutoutDatabase).updateCutoutBackground(this.item);
        }

        public final BackgroundShopFragment fragment;
        public final BackgroundItem item;
    }
