package app.cutout.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

import app.data.BackgroundCategory;
import app.data.BackgroundItem;
import belbenor.cutout.photoeditor.R;

/**
 * The categories of the background panel, one row each: the title and a horizontal list of its
 * entries (a BackgroundAdapter, whose taps reach the panel that owns this adapter, listener).
 */
public class BackgroundCategoryAdapter extends RecyclerView.Adapter<BackgroundCategoryAdapter.GroupViewHolder> {
    /** The panel that owns the adapter and handles its entries' taps. */
    public interface AdapterListener {
    }

    public final ArrayList<BackgroundCategory> categories = new ArrayList<>();
    public AdapterListener listener;
    /** The entry whose download was last reported, with its category and position. */
    public model.CutoutStencil currentStencil;
    public model.BackgroundItem currentBackground;
    public int categoryIndex = -1;
    public int entryIndex = -1;
    private final LayoutInflater inflater;
    private final RequestBuilder<Drawable> requestBuilder;
    private final Context context;

    public BackgroundCategoryAdapter(Context context, RequestBuilder<Drawable> requestBuilder) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.requestBuilder = requestBuilder;
    }

    /** Marks entry item of category as the only selected one. */
    public void setSelection(int item, int category) {
        for (int c = 0; c < categories.size(); c++) {
            java.util.List<BackgroundItem> items = categories.get(c).items;
            for (int i = 0; items != null && i < items.size(); i++) {
                items.get(i).selected = c == category && i == item;
            }
        }
        notifyDataSetChanged();
    }

    public void refreshCategory(int category) {
        if (category >= 0 && category < categories.size()) {
            notifyItemChanged(category);
        }
    }

    /** Scrolls the list to category and its row to entry position. */
    public void scrollToSelected(RecyclerView list, int position, int category, boolean smooth) {
        if (category < 0 || category >= categories.size()) {
            return;
        }
        if (smooth) {
            list.smoothScrollToPosition(category);
        } else {
            list.scrollToPosition(category);
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(category);
        if (holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).itemsList.scrollToPosition(Math.max(0, position));
        }
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupViewHolder(inflater.inflate(R.layout.item_background_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        BackgroundCategory category = categories.get(position);
        holder.title.setText(category.title);
        holder.itemsAdapter.items.clear();
        if (category.items != null) {
            holder.itemsAdapter.items.addAll(category.items);
        }
        holder.itemsAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {
        public final BackgroundCategoryAdapter groupAdapter = BackgroundCategoryAdapter.this;
        final TextView title;
        final RecyclerView itemsList;
        final BackgroundAdapter itemsAdapter;

        GroupViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_background_category_title);
            itemsList = view.findViewById(R.id.item_background_category_list);
            itemsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            itemsAdapter = new BackgroundAdapter(context, requestBuilder);
            itemsAdapter.listener = new ItemListener(this);
            itemsList.setAdapter(itemsAdapter);
        }

        /** Lets an entry tap find its way from the row back to the panel. */
        public class ItemListener implements BackgroundAdapter.BackgroundListener {
            public final GroupViewHolder groupHolder;

            ItemListener(GroupViewHolder groupHolder) {
                this.groupHolder = groupHolder;
            }
        }
    }
}
