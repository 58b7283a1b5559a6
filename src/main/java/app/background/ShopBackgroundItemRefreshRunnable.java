/*
 * Writes one background item to the owning ShopFragment's database, reading dataSource only when
 * run() executes.
 */
package app.background;

import app.sticker.db.CutoutDatabase;
import model.BackgroundItem;

public final class ShopBackgroundItemRefreshRunnable implements Runnable {
    public final ShopFragment owner;
    /**
     * Held by reference, so changes made before run() executes are part of the write.
     */
    public final BackgroundItem item;

    public ShopBackgroundItemRefreshRunnable(ShopFragment owner, BackgroundItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // Nothing is written while dataSource is null.
        CutoutDatabase database = owner.dataSource;
        if (database != null) {
            database.updateCutoutBackground(item);
        }
    }
}
