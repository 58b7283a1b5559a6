/*
 * Turns RecyclerView scroll callbacks into AbsListView.OnScrollListener calls on the wrapped
 * ListPreloader, passing null as the list view. Scroll states are mapped one to one. Scroll
 * positions are passed on only when they differ from the values cached in the three last fields.
 */
package app.scroll;

import android.widget.AbsListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;

// Forwards RecyclerView scroll events to an AbsListView.OnScrollListener.
public final class RecyclerScrollAdapter extends RecyclerView.OnScrollListener {

    public final AbsListView.OnScrollListener listener;

    /**
     * Every cache starts at -1 and visibleItemCount is never negative, so the first onScrolled
     * always reports.
     */
    public int lastFirstItem = -1;
    public int lastOffset = -1;
    public int lastItemCount = -1;

    public RecyclerScrollAdapter(ListPreloader<?> listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        // Any state other than the three known ones is passed on as Integer.MIN_VALUE.
        int convertState = Integer.MIN_VALUE;
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                convertState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                convertState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                convertState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                break;
        }
        this.listener.onScrollStateChanged(null, convertState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cast requires a LinearLayoutManager or a subclass; any other layout manager throws
        // ClassCastException.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = manager.findFirstVisibleItemPosition();
        int lastVisibleItem = manager.findLastVisibleItemPosition();
        // This is the gap between the first and last visible positions; for example, first 3 and
        // last 7 give 4.
        int visibleItemCount = Math.abs(firstVisibleItem - lastVisibleItem);
        int totalItemCount = recyclerView.getAdapter().getItemCount();
        // Skipping an unchanged set of values keeps the preloader from being called again for the
        // same positions.
        if (firstVisibleItem != lastFirstItem
                || visibleItemCount != lastOffset || totalItemCount != lastItemCount) {
            this.listener.onScroll(null, firstVisibleItem, visibleItemCount, totalItemCount);
            lastFirstItem = firstVisibleItem;
            lastOffset = visibleItemCount;
            lastItemCount = totalItemCount;
        }
    }
}
