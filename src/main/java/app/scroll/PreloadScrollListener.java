package app.scroll;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.j_2;
import com.bumptech.glide.p_2;

import m7.e_2;

import n4.f_2;

/**
 * Runs the preloader through RecyclerScrollAdapter. Only b is forwarded, so scroll-state changes
 * never reach it.
 */
public final class PreloadScrollListener<T> extends RecyclerView.r_2 {

    public final RecyclerScrollAdapter scrollListener;

    /**
     * The adapter owns the preloader, so this class keeps no direct reference to it.
     */
    public PreloadScrollListener(p_2 requestManager, e_2 preloadModelProvider, f_2 preloadDimensionProvider) {
        j_2<T> listener = new j_2<>(requestManager, preloadModelProvider, preloadDimensionProvider);
        this.scrollListener = new RecyclerScrollAdapter(listener);
    }

    @Override
    public void b(RecyclerView recyclerView, int dx, int dy) {
        this.scrollListener.b(recyclerView, dx, dy);
    }
}
