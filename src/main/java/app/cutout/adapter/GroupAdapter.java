/*
 * Shows the sticker panel's groups as icon tabs and keeps track of which one is selected.
 * onBindViewHolder loads each group's icon from the server base URL and marks the row at
 * selectedPosition as selected. A tap in Holder moves selectedPosition, redraws the old and new
 * rows, and reports the new position to selectListener. The groups field holds the list object the
 * caller passed in, so later edits to that list appear after refresh.
 */
package app.cutout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

import belbenor.cutout.photoeditor.R;
import config.ServerConfig;
import model.StickerGroupItem;

/** The group tabs of the sticker panel: a tap selects a group and tells the listener. */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.Holder> {
    public interface OnGroupChangedListener {
        void onGroupChanged(int groupPos);
    }

    public List groups = new ArrayList();
    public OnGroupChangedListener selectListener;
    /**
     * Starts at 0 as an int default, so the first tab is drawn as selected before any tap.
     */
    public int selectedPosition;
    private final LayoutInflater inflater;
    private final RequestManager requestManager;

    public GroupAdapter(Context context, RequestManager requestManager, List groups) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
        // A null argument keeps the empty ArrayList, so getItemCount returns 0 instead of failing
        // on null.
        if (groups != null) {
            this.groups = groups;
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_sticker_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        StickerGroupItem group = (StickerGroupItem) groups.get(position);
        // storeImg takes precedence over thumbPath; when both are null the request gets null
        // instead of a string built from the base URL and "null".
        String image = group.storeImg != null ? group.storeImg : group.thumbPath;
        requestManager.load(image == null ? null : ServerConfig.getBaseUrl() + image).into(holder.icon);
        // Only the row whose position equals selectedPosition gets the selected state, and every
        // other row has it cleared, so a recycled view never keeps a stale highlight.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_sticker_group_icon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The old position is saved before it is overwritten so both rows can be rebound.
            // Tapping the current tab again notifies the same row twice and still reports it to
            // the listener.
            int previous = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(previous);
            notifyItemChanged(position);
            if (selectListener != null) {
                selectListener.onGroupChanged(position);
            }
        }
    }
}
