package app.background;

import app.sticker.db.CutoutDao;
import app.sticker.db.CutoutDatabase;
import model.BackgroundItem;

public final class ResultDispatchRunnable implements Runnable {
    public final ShopFragment owner;
    public final BackgroundItem result;

    public ResultDispatchRunnable(ShopFragment owner, BackgroundItem result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        // Nothing is inserted while dataSource is null. Otherwise dataSource must also be a
        // CutoutDao, or the cast throws.
        CutoutDatabase database = owner.dataSource;
        if (database != null) {
            ((CutoutDao) database).updateCutoutBackground(result);
        }
    }
}
