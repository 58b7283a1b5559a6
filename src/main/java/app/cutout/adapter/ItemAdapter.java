package app.cutout.adapter;

import android.content.Context;

import com.bumptech.glide.RequestManager;

import java.util.List;

/** The stencils of one shop group, with their download state. */
public class ItemAdapter extends ShopAdapter {
    /** Told about taps on the stencils. */
    public interface ItemListener extends ShopAdapterListener {
    }

    public ItemAdapter(Context context, RequestManager requestManager, List items) {
        super(context, requestManager, items);
    }
}
