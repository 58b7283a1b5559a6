/*
 * Binds one grid cell per entry of a private copy of the caller's list, whose entries may be
 * ShopListItem, CutoutStencil or BackgroundItem. A ShopListItem is first unwrapped to its stencil
 * or its background. The result then gets its image from thumbnail and its progress label and
 * download mark from bindState. Taps pass only the adapter position to listener. ItemAdapter and
 * ShopBackgroundAdapter reuse this binding without changes.
 */
package app.cutout.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

import belbenor.cutout.photoeditor.R;
import config.ServerConfig;

/**
 * A shop grid: the home page's featured stencils and backgrounds (ShopListItem), or the stencils
 * (ItemAdapter) or backgrounds (ShopBackgroundAdapter) of one group, with their download state.
 */
public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.Holder> {
    /** Told about taps on the home page tiles. */
    public interface ShopAdapterListener {
        void onItemClick(int position);
    }

    /**
     * Filled with addAll, so later edits to the constructor's list do not reach the adapter;
     * callers change this list instead.
     */
    public final ArrayList items = new ArrayList();
    public ShopAdapterListener listener;
    private final LayoutInflater inflater;
    private final RequestManager requestManager;

    public ShopAdapter(Context context, RequestManager requestManager, List items) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_shop_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object item = items.get(position);
        if (item instanceof app.shop.ShopListItem) {
            app.shop.ShopListItem shopItem = (app.shop.ShopListItem) item;
            // Type 0 with a stencil gives the stencil, and any other case gives the background. A
            // null background matches neither branch below, so nothing is bound for that cell.
            item = shopItem.type == 0 && shopItem.stencil != null ? shopItem.stencil : shopItem.background;
        }
        if (item instanceof model.CutoutStencil) {
            model.CutoutStencil stencil = (model.CutoutStencil) item;
            // A stencil's tertiaryPath is tried as a local file before its server thumbnail.
            requestManager.load(thumbnail(stencil.tertiaryPath, stencil.thumbPath)).into(holder.image);
            bindState(holder, stencil.status, stencil.downloadState, stencil.progress);
        } else if (item instanceof model.BackgroundItem) {
            model.BackgroundItem background = (model.BackgroundItem) item;
            // Backgrounds have no local path here, so they always load from the server URL.
            requestManager.load(thumbnail(null, background.thumbPath)).into(holder.image);
            // For backgrounds, cutoutBackgroundType plays the part of the type that decides
            // whether the download mark shows.
            bindState(holder, background.cutoutBackgroundType, background.downloadState, background.progress);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The server thumbnail of path, or the local file when there is one. */
    static String thumbnail(String localPath, String path) {
        // A local path counts only if it is non-empty and names an existing regular file. For
        // example, a tertiaryPath that points at a deleted file falls back to the base URL plus
        // path.
        if (!TextUtils.isEmpty(localPath) && new java.io.File(localPath).isFile()) {
            return localPath;
        }
        // A null path yields null instead of a URL ending in "null".
        return path == null ? null : ServerConfig.getBaseUrl() + path;
    }

    /** Shows "NN%" while downloading (state 1), the download mark while the item needs a download (type 1). */
    static void bindState(Holder holder, int type, int downloadState, int progress) {
        // Example: downloadState 1 with progress 42 shows "42%" and hides the mark. Type 1 with
        // downloadState 0 hides the label and shows the mark.
        holder.progress.setVisibility(downloadState == 1 ? View.VISIBLE : View.GONE);
        // The text is updated even while hidden, so it is current as soon as the label appears.
        holder.progress.setText(progress + "%");
        holder.download.setVisibility(type == 1 && downloadState != 1 ? View.VISIBLE : View.GONE);
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView progress;
        final ImageView download;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.item_shop_grid_image);
            progress = view.findViewById(R.id.circle_progress);
            download = view.findViewById(R.id.item_shop_grid_download);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // With no listener set, taps are ignored.
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(position);
            }
        }
    }
}
