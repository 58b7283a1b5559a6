package app.cutout.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import java.util.List;

/** The backgrounds of one shop group (the shop grid, not the editor panel), with their download state. */
public class ShopBackgroundAdapter extends ShopAdapter {
    /** Told about taps on the backgrounds. */
    public interface OnItemClickListener extends ShopAdapterListener {
    }

    public ShopBackgroundAdapter(Context context, RequestManager requestManager, List items) {
        super(context, requestManager, items);
    }
}
