/*
 * Lists the groups of the sticker shop, each with a name and an image loaded from the server base
 * URL. The name is enName, or fileName when enName is null. A tap passes the whole
 * StickerGroupItem, not its position, to listener. Callers may replace or fill items and must then
 * notify the adapter themselves, because it has no refresh method.
 */
package app.cutout.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

import belbenor.cutout.photoeditor.R;
import config.ServerConfig;
import model.StickerGroupItem;

/** The sticker groups of the sticker shop; a tap tells the listener which group was chosen. */
public class StickerShopAdapter extends RecyclerView.Adapter<StickerShopAdapter.Holder> {
    public interface OnItemSelectListener {
        void onStickerSelected(StickerGroupItem item);
    }

    /**
     * Not final, so callers can swap in a new list; each element must be a StickerGroupItem.
     */
    public List items = new ArrayList();
    public OnItemSelectListener listener;
    private final LayoutInflater inflater;
    private final RequestManager requestManager;

    public StickerShopAdapter(FragmentActivity activity, RequestManager requestManager) {
        this.inflater = LayoutInflater.from(activity);
        this.requestManager = requestManager;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_sticker_shop, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        StickerGroupItem group = (StickerGroupItem) items.get(position);
        // When enName is null the group's fileName is shown instead.
        holder.name.setText(group.enName != null ? group.enName : group.fileName);
        // storeImg takes precedence over thumbPath; when both are null the request gets null
        // instead of a URL ending in "null".
        String image = group.storeImg != null ? group.storeImg : group.thumbPath;
        requestManager.load(image == null ? null : ServerConfig.getBaseUrl() + image).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView name;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.item_sticker_shop_image);
            name = view.findViewById(R.id.item_sticker_shop_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The group is read from items at tap time, so the listener gets whatever the list
            // holds at that position now.
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onStickerSelected((StickerGroupItem) items.get(position));
            }
        }
    }
}
