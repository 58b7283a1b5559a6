/*
 * Stores each non-null background list on the ShopFragment and bumps the update counter it shares
 * with BatchLoadObserver; once the counter reaches 2, it resets it and starts LoadItemsTask with
 * no lists.
 */
package app.background;

import androidx.lifecycle.Observer;

import java.util.List;

public final class ShopBackgroundListObserver implements Observer<List> {
    public final ShopFragment owner;

    public ShopBackgroundListObserver(ShopFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged(List items) {
        if (items != null) {
            owner.listUpdateCount++;
            owner.backgroundItems = items;
            if (owner.listUpdateCount >= 2) {
                owner.listUpdateCount = 0;
                owner.new LoadItemsTask().execute(new List[0]);
            }
        }
    }
}
