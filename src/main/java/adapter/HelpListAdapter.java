/*
 * Shows one numbered square for each help item and colours the square at selectedPosition with the
 * theme colour. A tap only reports its position to the listener and does not change
 * selectedPosition. The host sets selectedPosition and rebinds the rows to move the highlight.
 */
package adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import belbenor.cutout.photoeditor.R;
import model.HelpItem;

/**
 * The page index strip under the help pages; a tap asks the listener to show that page.
 */
public class HelpListAdapter extends RecyclerView.Adapter<HelpListAdapter.Holder> {

    public interface Listener {
        void onItemClick(int position);
    }

    /**
     * Only the size of items is read here, and each row shows its 1-based position rather than any
     * item content.
     */
    public final ArrayList<HelpItem> items = new ArrayList<>();
    public Listener listener;
    public int selectedPosition;

    public HelpListAdapter(Context context) {
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final AppCompatTextView index;

        Holder(AppCompatTextView index) {
            super(index);
            this.index = index;
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AppCompatTextView index = new AppCompatTextView(parent.getContext());
        // Converts 40 dp to pixels, dropping any fraction in the cast; at density 2.625 the side
        // is 105 px.
        int size = (int) (parent.getResources().getDisplayMetrics().density * 40);
        index.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        index.setGravity(Gravity.CENTER);
        Holder holder = new Holder(index);
        index.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at creation, because the
            // holder is reused for other rows. A tap is dropped when the holder has no bound
            // position or no listener is set.
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Position 0 shows 1.
        holder.index.setText(String.valueOf(position + 1));
        holder.index.setTextColor(ContextCompat.getColor(holder.index.getContext(),
                position == selectedPosition ? R.color.ai_theme_color : R.color.cutout2_bar_navigation_color));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
