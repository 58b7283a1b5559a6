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

/** The backgrounds of one shop group (the shop grid, not the editor panel), with their download state. */
public class ShopBackgroundAdapter extends RecyclerView.Adapter<ShopBackgroundAdapter.Holder> {
    /** Told about taps on the backgrounds. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public final ArrayList items = new ArrayList();
    public OnItemClickListener listener;
    private final LayoutInflater inflater;
    private final RequestManager requestManager;

    public ShopBackgroundAdapter(Context context, RequestManager requestManager, List items) {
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
        model.BackgroundItem item = (model.BackgroundItem) items.get(position);
        requestManager.load(thumbnail(null, item.thumbPath)).into(holder.image);
        bindState(holder, item.cutoutBackgroundType, item.downloadState, item.progress);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static String thumbnail(String localPath, String path) {
        return ShopAdapter.thumbnail(localPath, path);
    }

    /** Shows "NN%" while downloading (state 1), the download mark while the item needs a download (type 1). */
    static void bindState(Holder holder, int type, int downloadState, int progress) {
        holder.progress.setVisibility(downloadState == 1 ? View.VISIBLE : View.GONE);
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
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(position);
            }
        }
    }
}
