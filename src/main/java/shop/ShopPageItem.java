package shop;

import androidx.fragment.app.Fragment;

/** A page of a shop pager: its fragment and the group (title) it lists; the request code and size go to the page. */
public class ShopPageItem {
    public final int requestCode;
    public final int interceptSize;
    public final Fragment fragment;
    public final String title;

    public ShopPageItem(int requestCode, int interceptSize, Fragment fragment, String title) {
        this.requestCode = requestCode;
        this.interceptSize = interceptSize;
        this.fragment = fragment;
        this.title = title;
    }
}
