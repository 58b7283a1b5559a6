package app.scroll;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;

import com.bumptech.glide.RequestManager;

/**
 * Runs the preloader through RecyclerScrollAdapter. Only onScrolled is forwarded, so scroll-state changes
 * never reach it.
 */
public final class PreloadScrollListener<T> extends RecyclerView.OnScrollListener {

    /** Rows of pictures loaded ahead of the scroll. */
    private static final int MAX_PRELOAD = 20;

    public final RecyclerScrollAdapter scrollListener;

    /**
     * The adapter owns the preloader, so this class keeps no direct reference to it.
     */
    public PreloadScrollListener(RequestManager requestManager, ListPreloader.PreloadModelProvider<T> preloadModelProvider,
            ListPreloader.PreloadSizeProvider<T> preloadDimensionProvider) {
        ListPreloader<T> preloader = new ListPreloader<>(requestManager, preloadModelProvider, preloadDimensionProvider, MAX_PRELOAD);
        this.scrollListener = new RecyclerScrollAdapter(preloader);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.scrollListener.onScrolled(recyclerView, dx, dy);
    }
}
