/*
 * Lists fonts in a RecyclerView, each row with a preview image, a selection frame and a download
 * state. Rows are drawn from items and selectedPosition. A tap passes the row's item and position
 * to FontSelectListener. Download progress comes back through updateItem, which copies the
 * download fields onto the stored item and rebinds that row.
 */
package app.cutout.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import config.ServerConfig;
import model.FontItem;

import belbenor.cutout.photoeditor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

/**
 * Raw adapter: each holder is cast to FontViewHolder and each item to FontItem when bound.
 */
public final class FontAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public Context context;
    /**
     * A null list counts as empty in getItemCount, and updateItem ignores calls while it is null.
     */
    public ArrayList items = new ArrayList<>();
    public FontSelectListener listener;
    /**
     * Starts at 0, so the first row is framed as selected. This class never changes the value.
     */
    public int selectedPosition = 0;

    public interface FontSelectListener {
        void onFontSelected(FontItem item, int position);
    }

    public FontAdapter(FragmentActivity activity) {
        this.context = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontViewHolder fontViewHolder = (FontViewHolder) holder;
        FontItem item = (FontItem) this.items.get(position);
        if (position != RecyclerView.NO_POSITION) {
            fontViewHolder.nameText.setText(item.fontName);
            // Only the row equal to selectedPosition gets the select shape, so moving the
            // selection needs both the old and the new row rebound.
            if (position == this.selectedPosition) {
                fontViewHolder.fontImage.setBackgroundResource(R.drawable.background_text_font_bg_select_shape);
            } else {
                fontViewHolder.fontImage.setBackgroundResource(R.drawable.background_text_font_bg_shape);
            }
            // A bundled preview resource is used first. A previewResId of 0 means the server
            // thumbnail at the base URL plus thumbPath.
            if (item.previewResId != 0) {
                RequestBuilder request = (RequestBuilder) ((RequestBuilder) Glide.with(this.context).load(item.previewResId).placeholder(R.drawable.ic_background_text_font_default_loading)).error(R.drawable.ic_background_text_font_default_loading);
                request.into(fontViewHolder.fontImage);
            } else {
                String fontUrl = ServerConfig.getBaseUrl() + item.thumbPath;
                RequestBuilder request = (RequestBuilder) ((RequestBuilder) Glide.with(this.context).load(fontUrl).placeholder(R.drawable.ic_background_text_font_default_loading)).error(R.drawable.ic_background_text_font_default_loading);
                request.into(fontViewHolder.fontImage);
            }
            // The percentage text is always updated for items needing a download. It is shown only
            // while downloadState is 1, and the download icon is shown otherwise.
            if (item.fontType == 1) {
                fontViewHolder.valueText.setText(item.progress + "%");
                if (item.downloadState == 1) {
                    fontViewHolder.valueText.setVisibility(View.VISIBLE);
                    fontViewHolder.downloadIcon.setVisibility(View.GONE);
                    return;
                }
                fontViewHolder.valueText.setVisibility(View.GONE);
                fontViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                return;
            }
            // Fonts of any other type show neither overlay. Both are set because rows are
            // recycled.
            fontViewHolder.downloadIcon.setVisibility(View.GONE);
            fontViewHolder.valueText.setVisibility(View.GONE);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup viewGroup, int viewType) {
        View view = this.inflater.inflate(R.layout.bg_adapter_font_item, viewGroup, false);
        return new FontViewHolder(view);
    }

    public final class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView fontImage;
        public AppCompatTextView nameText;
        public AppCompatTextView valueText;
        public AppCompatImageView downloadIcon;

        public FontViewHolder(View itemView) {
            super(itemView);
            this.fontImage = itemView.findViewById(R.id.iv_text_adapter_font);
            this.nameText = itemView.findViewById(R.id.tv_text_adapter_font_name);
            this.downloadIcon = itemView.findViewById(R.id.iv_text_adapter_font_download);
            this.valueText = itemView.findViewById(R.id.tv_text_adapter_font_value);
            ConstraintLayout mainLayout = itemView.findViewById(R.id.bg_text_adapter_font_main);
            // Only the main layout takes clicks, not the whole item view.
            mainLayout.setOnClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // The item is looked up at click time and passed with its position to the listener.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                FontSelectListener fontSelectListener = FontAdapter.this.listener;
                if (fontSelectListener != null) {
                    fontSelectListener.onFontSelected((FontItem) FontAdapter.this.items.get(position), position);
                }
            }
        }
    }

    public void updateItem(FontItem item, int position) {
        // Returns without change for null input, a null list or a position at or past the end. For
        // example, with 4 items, position 4 is ignored.
        if (item == null || this.items == null || position >= this.items.size()) {
            return;
        }
        // Only the download fields are copied, so the list keeps its own instance and that item's
        // name, preview and thumbPath.
        FontItem fontItem = (FontItem) this.items.get(position);
        fontItem.progress = item.progress;
        fontItem.downloadState = item.downloadState;
        fontItem.localPath = item.localPath;
        fontItem.fontType = item.fontType;
        // The id is passed as a payload. The payload-aware onBindViewHolder, not overridden here,
        // calls the two-argument version, so the whole row is rebound.
        notifyItemChanged(position, R.id.tv_text_adapter_font_value);
    }
}
