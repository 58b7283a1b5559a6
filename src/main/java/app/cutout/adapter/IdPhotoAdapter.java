/*
 * Lists the ID-photo sizes of the ratio panel as radio rows with a single selection.
 * onBindViewHolder picks the filled or empty radio drawable by comparing each row's position with
 * selectedPosition. A tap stores the old selection in previousPosition, moves selectedPosition,
 * rebinds both rows and passes the new position to listener. Callers fill the final items list
 * with IdPhotoSpec entries; any other element type fails the cast in onBindViewHolder.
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
import model.IdPhotoSpec;

/** The ID-photo sizes of the ratio panel; a tap selects one and tells the listener. */
public class IdPhotoAdapter extends RecyclerView.Adapter<IdPhotoAdapter.Holder> {
    public interface IdPhotoSelectListener {
        void onIdPhotoSelected(int position);
    }

    public final List items = new ArrayList();
    public IdPhotoSelectListener listener;
    public int previousPosition = -1;
    /**
     * -1 means nothing is selected, so no row matches during binding until the first tap.
     */
    public int selectedPosition = -1;
    private final LayoutInflater inflater;

    public IdPhotoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_radio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        IdPhotoSpec spec = (IdPhotoSpec) items.get(position);
        boolean selected = position == selectedPosition;
        // The radio drawables are the same for every size, whereas RadioAdapter takes its icons
        // from each spec.
        holder.icon.setImageResource(selected ? R.drawable.ic_radio_item_selected : R.drawable.ic_radio_item);
        holder.label.setText(spec.label);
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
            // On the first tap previousPosition becomes -1, because selectedPosition starts there.
            previousPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(previousPosition);
            notifyItemChanged(position);
            if (listener != null) {
                // The listener receives only the position, so it must read the spec from the same
                // items list.
                listener.onIdPhotoSelected(position);
            }
        }
    }
}
