/*
 * Lists the canvas size presets of the ratio panel as radio rows with a single selection. Each
 * RadioSpec supplies its own selected and unselected icons and a label id, and onBindViewHolder
 * chooses between the icons by comparing the row with selectedPosition. A tap records
 * previousPosition, moves selectedPosition, rebinds both rows and reports the position to
 * listener. Callers fill items, and each element must be a RadioSpec.
 */
package app.cutout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import belbenor.cutout.photoeditor.R;
import model.RadioSpec;

/** The canvas size presets of the ratio panel; a tap selects one and tells the listener. */
public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.Holder> {
    public interface RadioSelectListener {
        void onRadioSelected(int position);
    }

    public final List items = new ArrayList();
    public RadioSelectListener listener;
    public int previousPosition = -1;
    /**
     * -1 leaves every row unselected until a tap or a caller sets a position.
     */
    public int selectedPosition = -1;
    private final LayoutInflater inflater;

    public RadioAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_radio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RadioSpec spec = (RadioSpec) items.get(position);
        boolean selected = position == selectedPosition;
        // Example: with selectedPosition 2, row 2 shows its selectedIconId and rows 0 and 1 show
        // their unselectedIconId.
        holder.icon.setImageResource(selected ? spec.selectedIconId : spec.unselectedIconId);
        // labelId is passed to setText as it is.
        holder.label.setText(spec.labelId);
        holder.itemView.setSelected(selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView label;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_radio_icon);
            label = view.findViewById(R.id.item_radio_label);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // previousPosition keeps the selection from before this tap; on the first tap it is
            // -1.
            previousPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(previousPosition);
            notifyItemChanged(position);
            if (listener != null) {
                listener.onRadioSelected(position);
            }
        }
    }
}
