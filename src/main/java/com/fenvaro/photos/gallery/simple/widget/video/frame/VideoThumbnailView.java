/*
 * Shows mThumbnails in a horizontal list through its own adapter, reading the public fields that
 * callers fill in. Sizes come from onSizeChanged: each frame is as wide as the view is high, each
 * pad is half the view's width, and every size change rebinds all items so they take the new
 * sizes. After changing mThumbnails, a caller has to notify the adapter before the strip shows the
 * change.
 */
package com.fenvaro.photos.gallery.simple.widget.video.frame;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of a video's frames under the detail page: square thumbnails as high as the strip, with a
 * blank pad of half its width at each end, so that the time shown sits at the strip's middle.
 */
public class VideoThumbnailView extends RecyclerView {

    public interface ItemWidthListener {
        void onItemWidthChanged(int itemWidth);
    }

    /**
     * Equals the view's height once it has a size and is 0 before, so frames bound earlier are
     * zero-wide until the rebind.
     */
    public int mItemWidth;
    /**
     * A width of 1080 px gives 540 px pads, so the first frame starts at the strip's middle when
     * scrolled to the start.
     */
    public int mHalfWidth;
    public int mThumbnailCount;
    @Nullable
    public Uri mVideoUri;
    public final List<Thumbnail> mThumbnails = new ArrayList<>();
    /**
     * Told only when the height actually changes, not on every size change.
     */
    private ItemWidthListener mItemWidthChangeListener;

    public VideoThumbnailView(@NonNull Context context) {
        this(context, null);
    }

    public VideoThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new ThumbnailAdapter());
    }

    public void setItemWidthChangeListener(ItemWidthListener listener) {
        mItemWidthChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHalfWidth = w / 2;
        // A change of width alone updates mHalfWidth without calling the listener.
        if (mItemWidth != h) {
            mItemWidth = h;
            if (mItemWidthChangeListener != null) {
                mItemWidthChangeListener.onItemWidthChanged(h);
            }
        }
        // A rebind is needed because each item's width is set in onBindViewHolder and would
        // otherwise stay stale.
        getAdapter().notifyDataSetChanged();
    }

    private class ThumbnailAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the ImageView.
            return new ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Thumbnail thumbnail = mThumbnails.get(position);
            ImageView image = (ImageView) holder.itemView;
            // Pads are recognised only by a uri equal to Uri.EMPTY.
            boolean pad = Uri.EMPTY.equals(thumbnail.getUri());
            image.setLayoutParams(new LayoutParams(pad ? mHalfWidth : mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            if (pad) {
                // Clearing cancels any frame still loading for a recycled view, so a late result
                // cannot land in a pad.
                Glide.with(image).clear(image);
                image.setImageDrawable(null);
            } else {
                // frameOf takes microseconds, so a timeUs of 2000000 asks Glide for the frame at 2
                // s.
                Glide.with(image).asBitmap().load(thumbnail.getUri())
                        .apply(RequestOptions.frameOf(thumbnail.getTimeUs())).into(image);
            }
        }

        @Override
        public int getItemCount() {
            return mThumbnails.size();
        }
    }
}
