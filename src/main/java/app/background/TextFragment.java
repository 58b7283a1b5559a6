package app.background;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.cutout.adapter.FontAdapter;
import app.editor.EditorActivity;
import app.sticker.db.StickerViewModel;
import belbenor.cutout.photoeditor.R;
import model.FontItem;

/**
 * The text tool: the text to add and the font list (fonts that ship with the app, then the
 * downloadable ones, downloaded when picked). OK puts the text on the canvas with the chosen font.
 */
public class TextFragment extends Fragment implements FontAdapter.FontSelectListener {
    /** Told which font (index in the list, file) became current. */
    public interface FontListener {
        void onFontChanged(int index, String path);
    }

    /** A list of drawable ids (text backgrounds, stencil frames). */
    public static class IdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<Integer> items = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageResource(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public boolean isSingleFontUpdate;
    /** The font list shown: the bundled fonts, then the downloadable ones. */
    public final List<FontItem> fontsList = new ArrayList<>();
    public final List<FontItem> shownFontItems = new ArrayList<>();
    public final List<FontItem> fontsBackup = new ArrayList<>();
    public final List<FontItem> fontsSingle = new ArrayList<>();
    public int singleIndex;
    public FontListener fontListener;
    public FontAdapter fontAdapter;
    public final List<Integer> ids = new ArrayList<>();
    public final List<Integer> stencilIds = new ArrayList<>();
    public IdAdapter backgroundAdapter = new IdAdapter();
    public IdAdapter stencilAdapter = new IdAdapter();
    public int downloadProgress;
    public boolean isDownloading;
    private EditText textInput;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        textInput = view.findViewById(R.id.text_input);
        RecyclerView fontRecycler = view.findViewById(R.id.text_font_recycler);
        fontRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        fontAdapter = new FontAdapter(requireActivity());
        fontAdapter.listener = this;
        fontRecycler.setAdapter(fontAdapter);
        FontItem defaultFont = new FontItem(0, "font", "default");
        defaultFont.fontName = getString(R.string.text_font_default);
        defaultFont.fontType = 2;
        defaultFont.previewResId = R.drawable.ic_background_text_font_default_loading;
        fontsBackup.clear();
        fontsBackup.add(defaultFont);
        fontListener = (index, path) -> {
            // The row of a font that just downloaded keeps its file, for the next tap.
            if (index < fontsList.size()) {
                fontsList.get(index).localPath = path;
            }
            applyFont(path);
        };
        view.findViewById(R.id.text_ok).setOnClickListener(v -> addText());
        view.findViewById(R.id.text_cancel).setOnClickListener(v -> close());
        new ViewModelProvider(requireActivity(), ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication()))
                .get(StickerViewModel.class).getFonts().observe(getViewLifecycleOwner(), new FontListObserver(this));
    }

    /** A picked font that still needs its file is downloaded first; a ready one becomes current. */
    @Override
    public void onFontSelected(FontItem item, int position) {
        fontAdapter.selectedPosition = position;
        fontAdapter.notifyDataSetChanged();
        if (item.fontType == 1) {
            // Once its file is in the database the list applies this font (single-font update).
            singleIndex = position;
            isSingleFontUpdate = true;
            downloadFont(item);
        } else if (fontListener != null) {
            fontListener.onFontChanged(position, item.localPath);
        }
    }

    /** Downloads item's file, with its progress on its row. */
    public void downloadFont(FontItem item) {
        if (getContext() == null || getView() == null) {
            return;
        }
        item.downloadState = 1;
        DownLoadSingleFileWork.enqueueDownload(requireContext(), item)
                .observe(getViewLifecycleOwner(), new DownloadProgressObserver(item, this, fontsList.indexOf(item)));
    }

    private void applyFont(String path) {
        if (getActivity() instanceof EditorActivity) {
            ((EditorActivity) getActivity()).textStylePanel.typeface =
                    !TextUtils.isEmpty(path) && new File(path).isFile() ? Typeface.createFromFile(path) : Typeface.DEFAULT;
        }
    }

    private void addText() {
        if (getActivity() instanceof EditorActivity) {
            EditorActivity editor = (EditorActivity) getActivity();
            ((EditText) editor.inputLayout).setText(textInput.getText());
            editor.finishTextInput();
        }
        close();
    }

    private void close() {
        if (getActivity() instanceof EditorActivity) {
            ((EditorActivity) getActivity()).removeFragment(this);
        }
    }
}
