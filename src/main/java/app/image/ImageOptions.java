package app.image;

import com.bumptech.glide.request.RequestOptions;

/** Glide options of the panels' thumbnails. */
public final class ImageOptions {
    private ImageOptions() {
    }

    public static RequestOptions defaultOptions() {
        return new RequestOptions().centerCrop();
    }
}
