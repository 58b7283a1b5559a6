package app.background;

import androidx.lifecycle.Observer;

import java.util.List;

public final class BatchLoadObserver implements Observer<List> {
    public final ShopFragment owner;

    public BatchLoadObserver(ShopFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged(List items) {
        // A null list is ignored and does not advance the shared counter.
        if (items != null) {
            owner.effectItems = items;
            owner.listUpdateCount++;
            // the counter is shared with ShopBackgroundListObserver; the task runs on every second update
            if (owner.listUpdateCount >= 2) {
                owner.listUpdateCount = 0;
                // This observer passes the new list to the task; ShopBackgroundListObserver passes an empty
                // array.
                owner.new LoadItemsTask().execute(new List[]{items});
            }
        }
    }
}
