/*
 * Shows the colour strings of R.array.strokeColor as circle swatches and marks the swatch at
 * selectedPosition. The selection moves in two ways. A tap moves it and reports the position and
 * colour string to the listener. setSelectedColor matches an int colour against the presets and
 * reports nothing.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.cutoutbackgroud.view.BackgroundCircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import belbenor.cutout.photoeditor.R;

/** The preset colours of the stroke panel (R.array.strokeColor); a tap selects one and tells the listener. */
public class StrokeColorAdapter extends RecyclerView.Adapter<StrokeColorAdapter.Holder> {
    public interface OnColorSelectListener {
        void onColorSelected(int position, String color);
    }

    /**
     * The list is filled once in the constructor. Every entry must be a string Color.parseColor
     * accepts, such as #RRGGBB or #AARRGGBB, otherwise parseColor throws IllegalArgumentException
     * during binding or matching.
     */
    public final List<String> colors = new ArrayList<>();
    public OnColorSelectListener listener;
    public int previousPosition = -1;
    public int selectedPosition = -1;
    private final LayoutInflater inflater;

    public StrokeColorAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        colors.addAll(Arrays.asList(context.getResources().getStringArray(R.array.strokeColor)));
    }

    /** Selects the preset of colour (an ARGB int); none when it is not a preset. */
    public void setSelectedColor(int color) {
        previousPosition = selectedPosition;
        // The selection is cleared first, so a colour that matches no preset leaves nothing
        // selected.
        selectedPosition = -1;
        for (int i = 0; i < colors.size(); i++) {
            // OR-ing with 0xFF000000 forces full alpha on both sides, so only RGB is compared;
            // 0x80FF0000 and #FF0000 both become 0xFFFF0000 and match. The loop does not stop at
            // the first match, so when two presets share an RGB value the later index is kept.
            if ((Color.parseColor(colors.get(i)) | 0xFF000000) == (color | 0xFF000000)) {
                selectedPosition = i;
            }
        }
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_stroke_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The colour string is parsed again on every bind.
        holder.swatch.setCircleBackgroundColor(Color.parseColor(colors.get(position)));
        holder.swatch.setSelect(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final BackgroundCircleImageView swatch;

        Holder(View view) {
            super(view);
            swatch = view.findViewById(R.id.item_stroke_color_swatch);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The selection is stored before notifying so that both rebinds read the new value.
            previousPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(previousPosition);
            notifyItemChanged(position);
            if (listener != null) {
                listener.onColorSelected(position, colors.get(position));
            }
        }
    }
}
