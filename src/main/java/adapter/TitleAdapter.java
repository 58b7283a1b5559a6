/*
 * Binds each TitleItem's string resource to an item_shop_title row. The row at selectedPosition is
 * coloured with bg_theme_color and the others grey. Taps and host calls both go through
 * selectItem, which rebinds the old and new rows. Only a tap goes on to ask the listener to
 * scroll, so a host call moves the highlight without reaching the listener.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import belbenor.cutout.photoeditor.R;
import shop.TitleItem;

/** The category titles of a shop; a tap selects a title and asks the host to show its page. */
public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.Holder> {
    public interface OnTitleClickListener {
        void onAutoScrollRequested(int position);
    }

    public final ArrayList<TitleItem> items = new ArrayList<>();
    public OnTitleClickListener listener;
    /**
     * Defaults to 0, so the first title is coloured as selected before any call.
     */
    public int selectedPosition;
    private final LayoutInflater inflater;
    private final int textColor;
    private final int selectedColor;

    /** styleType "white" draws dark titles on white, otherwise light titles on dark. */
    public TitleAdapter(Context context, String styleType, String titleStyle) {
        inflater = LayoutInflater.from(context);
        // Any value other than "white", including null, picks light grey.
        textColor = "white".equals(styleType) ? Color.DKGRAY : Color.LTGRAY;
        // getColor(int) reads the colour without a theme. The colour is read once here and reused
        // in every bind.
        selectedColor = context.getResources().getColor(R.color.bg_theme_color);
    }

    public void selectItem(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // The previous row is rebound so it loses the selected colour. When position equals
        // previous, the same row is notified twice.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_shop_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // setText with an int treats the value as a string resource id, so resId must name a
        // string.
        holder.title.setText(items.get(position).resId);
        holder.title.setTextColor(position == selectedPosition ? selectedColor : textColor);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.item_shop_title_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row with no current position ignores the tap.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                selectItem(position);
                if (listener != null) {
                    listener.onAutoScrollRequested(position);
                }
            }
        }
    }
}
