/*
 * Inflates an item_stroke row for each StrokeItem and loads its icon through the Glide request
 * builder the caller supplies. The row at selectedPosition is given the view's selected state. A
 * tap handled in Holder moves the selection from previousPosition to the tapped row, rebinds both
 * rows and passes the position and item to the listener.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import bean.StrokeItem;
import belbenor.cutout.photoeditor.R;

/** The preset outlines of the stroke panel; a tap selects one and tells the listener. */
public class StrokeAdapter extends RecyclerView.Adapter<StrokeAdapter.Holder> {
    public interface OnStrokeSelectListener {
        void onStrokeSelected(int position, StrokeItem item);
    }

    /**
     * The list is untyped, and each element is cast to StrokeItem when it is bound or tapped.
     */
    public final List items = new ArrayList();
    public OnStrokeSelectListener listener;
    /**
     * Both fields start at -1. previousPosition names the row whose selected state must be cleared
     * on the next rebind.
     */
    public int previousPosition = -1;
    public int selectedPosition = -1;
    private final LayoutInflater inflater;
    private final RequestBuilder<Drawable> requestBuilder;

    public StrokeAdapter(Context context, RequestBuilder<Drawable> requestBuilder) {
        this.inflater = LayoutInflater.from(context);
        this.requestBuilder = requestBuilder;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_stroke, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        StrokeItem item = (StrokeItem) items.get(position);
        // The shared builder carries the caller's request options. Each bind starts a new load
        // into this icon, which replaces any load still pending for the view.
        requestBuilder.load(item.iconRes).into(holder.icon);
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_stroke_icon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time. NO_POSITION means the row has no current place,
            // and the tap then ends with nothing changed.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The selection is stored before the notifications so that both rebinds read the new
            // value.
            previousPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(previousPosition);
            notifyItemChanged(position);
            if (listener != null) {
                listener.onStrokeSelected(position, (StrokeItem) items.get(position));
            }
        }
    }
}
