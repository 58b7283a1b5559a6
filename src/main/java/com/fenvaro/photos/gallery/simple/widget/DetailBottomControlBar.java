/*
 * Inflates its four buttons into itself as a horizontal row and forwards each click to the
 * callback set at that moment; with none set, clicks do nothing.
 */
package com.fenvaro.photos.gallery.simple.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.callback.DetailMenuCallback;
import belbenor.cutout.photoeditor.R;

/** The bar under a detail page: share, delete, info and more, reported to mCallback. */
public class DetailBottomControlBar extends LinearLayout {
    /**
     * Read at click time, so setCallback may be called at any point after construction, and null
     * silences every button.
     */
    @Nullable
    private DetailMenuCallback mCallback;

    public DetailBottomControlBar(Context context) {
        this(context, null);
    }

    public DetailBottomControlBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // With attachToRoot true the layout's views become children of this bar, so the
        // findViewById calls below find them; each of the four ids must be in that layout, or
        // setOnClickListener is called on null.
        LayoutInflater.from(context).inflate(R.layout.layout_detail_bottom_bar, this, true);
        findViewById(R.id.detail_share).setOnClickListener(v -> {
            if (mCallback != null) mCallback.onShareClick();
        });
        findViewById(R.id.detail_delete).setOnClickListener(v -> {
            if (mCallback != null) mCallback.onDeleteClick();
        });
        findViewById(R.id.detail_info).setOnClickListener(v -> {
            if (mCallback != null) mCallback.onInfoClick();
        });
        findViewById(R.id.detail_more).setOnClickListener(v -> {
            // Unlike the other three, it passes the tapped view to the callback.
            if (mCallback != null) mCallback.onMoreClick(v);
        });
    }

    public void setCallback(@Nullable DetailMenuCallback callback) {
        mCallback = callback;
    }
}
