package app.background;

import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;
import model.BackgroundItem;

public final class DelayedDispatchRunnable implements Runnable {
    public final ShopFragment owner;
    public final BackgroundItem result;

    public DelayedDispatchRunnable(ShopFragment owner, BackgroundItem result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        CutoutDatabase database = owner.dataSource;
        if (database != null) {
            ((CutoutDao) database).updateCutoutBackground(result);
        }
    }
}
