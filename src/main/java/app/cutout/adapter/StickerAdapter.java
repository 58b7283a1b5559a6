/*
 * Shows the stickers of one group as grid cells, preferring a downloaded sticker's local file over
 * its server thumbnail. onCreateViewHolder sets each cell's height to itemWidth when that is
 * positive. A tap reaches shopHost.onStickerSelected only outside preview mode, with a host set,
 * and when the sticker or its whole group is downloaded. Callers fill items and then call refresh;
 * prepare takes the inflater from the activity, otherwise the parent's context is used.
 */
package app.cutout.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

import app.listener.ShopHost;
import belbenor.cutout.photoeditor.R;
import config.ServerConfig;
import model.StickerItem;

/**
 * The stickers of a group in a grid (cells itemWidth wide). A tap on a downloaded sticker
 * (downloadState 4: the group is downloaded) goes to shopHost; preview pages show every sticker.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Holder> {
    public final List items = new ArrayList();
    public ShopHost shopHost;
    /**
     * 0 or less leaves the cell height from the layout.
     */
    public int itemWidth;
    /**
     * onClick compares this with 4; any other value makes a tap depend on the sticker's own
     * downloaded flag.
     */
    public int downloadState;
    private final FragmentActivity activity;
    private final RequestManager requestManager;
    private final boolean preview;
    private LayoutInflater inflater;

    public StickerAdapter(FragmentActivity activity, RequestManager requestManager, boolean preview) {
        this.activity = activity;
        this.requestManager = requestManager;
        this.preview = preview;
    }

    /** Readies the adapter to make its cells (the inflater of its activity). */
    public void prepare() {
        inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Covers the case where prepare was never called.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(R.layout.item_sticker, parent, false);
        if (itemWidth > 0) {
            // Inflating with the parent gives the view layout params, so its height can be set
            // here.
            view.getLayoutParams().height = itemWidth;
        }
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        StickerItem item = (StickerItem) items.get(position);
        // The local path is used only if it is non-empty and downloaded is true. Otherwise the
        // base URL plus thumbPath is used, and null if thumbPath is null. Example: localPath set
        // but downloaded false loads from the server.
        Object image = !TextUtils.isEmpty(item.localPath) && item.downloaded ? item.localPath
                : (item.thumbPath != null ? ServerConfig.getBaseUrl() + item.thumbPath : null);
        // With no RequestManager, no image request is made for the cell.
        if (requestManager != null) {
            requestManager.load(image).into(holder.image);
        }
    }

    /** Shows the items list as it now stands. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.item_sticker_image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Preview pages and taps on rows that are being removed never select anything.
            if (preview || position == RecyclerView.NO_POSITION || shopHost == null) {
                return;
            }
            StickerItem item = (StickerItem) items.get(position);
            // Example: a sticker with downloaded false in a group whose downloadState is 4 is
            // still selected.
            if (item.downloaded || downloadState == 4) {
                shopHost.onStickerSelected(item);
            }
        }
    }
}
