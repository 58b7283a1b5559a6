/*
 * Sends each non-null background list from the Room LiveData to a new ShopLoadTask on the
 * fragment, which sorts it and refreshes the adapter; null emissions are dropped.
 */
package app.background;

import androidx.lifecycle.Observer;

import model.BackgroundItem;

import java.util.List;

public final class ShopListObserver implements Observer {
    public final BackgroundShopFragment fragment;

    public ShopListObserver(BackgroundShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object list) {
        List<BackgroundItem> list2 = (List<BackgroundItem>) list;
        if (list2 != null) {
            fragment.new ShopLoadTask().execute(list2);
        }
    }
}
