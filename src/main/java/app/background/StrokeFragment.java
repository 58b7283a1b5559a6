/*
 * Lets the user give the current cut-out an outline from eight presets and colour it from a preset
 * list, a custom colour popup or an absorbed colour. onCreate takes the activity as BackgroundHost
 * and asks it for the stroke callback. onViewCreated restores the saved choice from the arguments,
 * wires both horizontal lists and starts LoadStrokeItemsTask. That task builds the presets off the
 * main thread, then fills the adapters and restores their highlights. Picks are applied straight
 * to the editor's layer through the EditorActivity reached from EditorStrokeCallback. strokeItems
 * stays empty until the task has finished, while the click handlers index into it.
 */
package app.background;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.StrokeAdapter;
import adapter.StrokeColorAdapter;
import belbenor.cutout.photoeditor.R;
import bean.StrokeItem;
import app.settings.AppSettings;
import cutout.CutoutElement;
import app.editor.EditorActivity;
import editor.EditorStrokeCallback;
import editor.StrokeColorListener;
import element.BaseElement;
import element.Element;
import item.LayerItem;
import app.host.BackgroundHost;
import listener.StrokeCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.cutoutbackgroud.view.BackgroundCircleImageView;

import java.util.ArrayList;

/**
 * Registers itself as the click listener of its four buttons and as the listener of both adapters,
 * which report taps through onColorSelected and onStrokeSelected.
 */
public class StrokeFragment extends Fragment implements View.OnClickListener, StrokeColorAdapter.OnColorSelectListener, StrokeAdapter.OnStrokeSelectListener {
    public RecyclerView strokeColorRecycler;
    public RecyclerView strokeRecycler;

    public AppCompatTextView strokeColorBorderLabel;
    public LinearLayout customColorContainer;
    public AppCompatImageView customColorButton;
    public BackgroundCircleImageView absorbColorButton;

    public StrokeColorAdapter strokeColorAdapter;

    public AppCompatImageView cancelButton;
    public AppCompatImageView okButton;

    public StrokeAdapter strokeAdapter;
    /**
     * Given by the host in onCreate. The custom-colour and absorb handlers cast it to
     * EditorStrokeCallback to reach the editor activity, and they do nothing while it is null.
     */
    public StrokeCallback colorPickerCallback;
    /**
     * Set to the activity when it implements BackgroundHost; stays null otherwise.
     */
    public BackgroundHost callback;
    public RequestBuilder glideRequestBuilder;
    /**
     * Rebuilt by LoadStrokeItemsTask and indexed by selectedStrokePosition. StrokeAdapter receives
     * the same StrokeItem objects, so colours written here are the ones the adapter holds.
     */
    public ArrayList strokeItems = new ArrayList<>();
    public int[] strokeColors;
    /**
     * These are parallel preset tables: entry i of strokeDrawableIds, strokeStyles and
     * strokeWidths, and of the strokeColor and strokePosition resource arrays, together describe
     * preset i. All of them must have at least as many entries as strokeDrawableIds.
     */
    public int[] strokeDrawableIds;
    public Paint.Style[] strokeStyles;
    public int[] strokeWidths;
    /**
     * Comes from the arguments or from a tapped preset colour, and is used to re-highlight that
     * colour after loading.
     */
    public int selectedStrokeColor;
    /**
     * Index into strokeItems and StrokeAdapter; 0 means no outline.
     */
    public int selectedStrokePosition = 0;
    public boolean hasCustomColor = false;
    /**
     * True when the outline's colour came from the custom popup; then no preset colour is
     * highlighted and the border label is shown.
     */
    public boolean useCustomColor = false;
    public int savedColorPosition = -1;
    /**
     * It is kept when no absorbed colour is restored.
     */
    public int absorbedColor = Color.BLACK;
    /**
     * Set in onViewCreated and used as the scroll offset when the saved colour position is
     * restored.
     */
    public int scrollOffset;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Without arguments every field keeps its initial value: no outline, black absorbed colour
        // and no saved colour position.
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so when arguments exist but hold no saved
            // position, the colour list scrolls to entry 0.
            this.savedColorPosition = getArguments().getInt("key_stroke_color_position");
            this.selectedStrokeColor = getArguments().getInt("key_stroke_color");
            this.selectedStrokePosition = getArguments().getInt("key_stroke_position");
            getArguments().getInt("key_stroke_width");
            this.useCustomColor = getArguments().getBoolean("key_stroke_is_custom_color", false);
            this.absorbedColor = getArguments().getInt("key_absorb_color", this.absorbedColor);
        }

        this.strokeColorRecycler = view.findViewById(R.id.stroke_color_recycler);
        this.strokeRecycler = view.findViewById(R.id.stroke_recycler);
        AppCompatTextView titleLabel = view.findViewById(R.id.tv_stroke_title);
        this.customColorContainer = view.findViewById(R.id.ll_stroke_color);
        this.customColorButton = view.findViewById(R.id.iv_stroke_custom_color);
        this.strokeColorBorderLabel = view.findViewById(R.id.tv_stroke_color_border);
        this.absorbColorButton = view.findViewById(R.id.stroke_absorb_color);
        this.cancelButton = view.findViewById(R.id.iv_stroke_cancel);
        this.okButton = view.findViewById(R.id.iv_stroke_ok);
        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.customColorButton.setOnClickListener(this);
        this.absorbColorButton.setOnClickListener(this);
        // Half the screen width in pixels, e.g. 1080 / 2 = 540; the restored colour is scrolled to
        // sit that far from the list's start edge.
        this.scrollOffset = this.getActivity().getResources().getDisplayMetrics().widthPixels / 2;
        this.strokeColors = new int[]{Color.parseColor("#000000"), R.color.bg_stroke_1_color, R.color.bg_stroke_2_color, R.color.bg_stroke_3_color, R.color.bg_stroke_4_color, R.color.bg_stroke_5_color, R.color.bg_stroke_6_color, R.color.bg_stroke_7_color};
        this.strokeDrawableIds = new int[]{R.drawable.ic_prohibit, R.drawable.stroke_2, R.drawable.stroke_3, R.drawable.stroke_4, R.drawable.stroke_7, R.drawable.stroke_1, R.drawable.stroke_5, R.drawable.stroke_6};
        this.strokeStyles = new Paint.Style[]{Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.FILL, Paint.Style.FILL, Paint.Style.FILL};
        // Widths per preset. For example, preset 7 pairs the stroke_6 icon with FILL and width 15.
        this.strokeWidths = new int[]{1, 5, 5, 5, 5, 1, 1, 15};
        // A single Glide request builder with the shared default options, handed to StrokeAdapter
        // for its icons.
        this.glideRequestBuilder = Glide.with(this).asDrawable().apply(app.image.ImageOptions.defaultOptions());
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        this.strokeColorRecycler.setLayoutManager(colorLayoutManager);
        this.strokeColorAdapter = new StrokeColorAdapter(this.getActivity());
        this.strokeColorRecycler.setAdapter(this.strokeColorAdapter);
        // The adapter reports a tapped colour back through onColorSelected.
        this.strokeColorAdapter.listener = this;
        LinearLayoutManager strokeLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        this.strokeRecycler.setLayoutManager(strokeLayoutManager);
        this.strokeAdapter = new StrokeAdapter(this.getActivity(), this.glideRequestBuilder);
        this.strokeRecycler.setAdapter(this.strokeAdapter);
        this.strokeAdapter.listener = this;
        // Position 0 is the entry with the prohibit icon. The colour row is hidden for it and
        // shown otherwise.
        if (this.selectedStrokePosition == 0) {
            this.customColorContainer.setVisibility(View.GONE);
        } else {
            this.customColorContainer.setVisibility(View.VISIBLE);
        }

        int customColorVisibility;
        if (this.useCustomColor) {
            customColorVisibility = View.VISIBLE;
        } else {
            customColorVisibility = View.GONE;
        }

        // The border label marks that a custom colour is in use, so it shows only when one was
        // restored.
        this.strokeColorBorderLabel.setVisibility(customColorVisibility);
        // The absorb button shows the colour that will be applied, black unless one was restored.
        this.absorbColorButton.setCircleBackgroundColor(this.absorbedColor);
        (new StrokeFragment.LoadStrokeItemsTask()).execute(new String[0]);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Cancel and OK both just ask the host to close this fragment; each pick was already
        // applied to the layer when it was made.
        if (id == R.id.iv_stroke_cancel) {
            if (this.callback != null) {
                this.callback.closeFragment(this);
            }
        } else if (id == R.id.iv_stroke_ok) {
            if (this.callback != null) {
                this.callback.closeFragment(this);
            }
        } else if (id == R.id.iv_stroke_custom_color) {
            if (this.colorPickerCallback != null) {
                this.strokeColorBorderLabel.setVisibility(View.VISIBLE);
                // Flags the current preset as custom-coloured; this indexes strokeItems, so it
                // needs the preset list to have loaded.
                StrokeItem currentStroke = (StrokeItem) this.strokeItems.get(this.selectedStrokePosition);
                currentStroke.isCustomColor = true;
                EditorStrokeCallback strokeCallback = (EditorStrokeCallback) this.colorPickerCallback;
                CutoutElement element = strokeCallback.activity.currentElement;
                if (element != null) {
                    LayerItem layerItem = element.layerItem;
                    // The popup opens only when the layer is in mode 8 or the element's state is
                    // 1; otherwise a tip toast is shown.
                    if (layerItem != null && (layerItem.mode == 8 || element.getState() == 1)) {
                        // The preset's own hex colour is what Cancel hands back, and the layer's
                        // ColorInfo, when set, seeds the wheel and square.
                        ColorPopupWindow popup = new ColorPopupWindow(strokeCallback.activity, Color.parseColor(currentStroke.color), layerItem.colorInfo);
                        // StrokeColorListener receives each live pick, the OK result and the
                        // cancel colour for this layer and stroke.
                        popup.callback = new StrokeColorListener(strokeCallback, layerItem, currentStroke);
                        popup.showAtLocation(popup.contentView, Gravity.BOTTOM, 0, 0);
                    } else {
                        EditorActivity activity = strokeCallback.activity;
                        Toast.makeText(activity, activity.getResources().getString(R.string.background_select_tip), Toast.LENGTH_SHORT).show();
                    }
                    // The editor panel is hidden whether the popup opened or the toast was shown,
                    // but it stays as it is when there is no current element.
                    strokeCallback.activity.setPanelVisible(false);
                }
                // clears the selection in the preset colour list
                StrokeColorAdapter colorAdapter = this.strokeColorAdapter;
                // The old selection must be saved before selectedPosition is overwritten, because
                // it is passed to notifyItemChanged afterwards.
                colorAdapter.previousPosition = colorAdapter.selectedPosition;
                colorAdapter.selectedPosition = -1;
                colorAdapter.notifyItemChanged(-1);
                colorAdapter.notifyItemChanged(colorAdapter.previousPosition);
            }
        } else if (id == R.id.stroke_absorb_color && this.colorPickerCallback != null) {
            // The absorb button switches to its finished icon before the colour is applied.
            this.absorbColorButton.setImageResource(R.drawable.ic_stroke_color_absorption_finish);
            StrokeItem currentStroke = (StrokeItem) this.strokeItems.get(this.selectedStrokePosition);
            int color = this.absorbedColor;
            EditorStrokeCallback strokeCallback = (EditorStrokeCallback) this.colorPickerCallback;
            Element current = strokeCallback.activity.getCurrentElement();
            // A current CutoutElement becomes the activity's currentElement and is selected in
            // cutoutView, so the steps below work on it.
            if (current instanceof CutoutElement) {
                EditorActivity activity = strokeCallback.activity;
                CutoutElement selected = activity.currentElement = (CutoutElement) current;
                activity.cutoutView.select(selected);
            }
            BaseElement baseElement = strokeCallback.activity.currentElement;
            if (baseElement != null) {
                // The element is put in mode 8 before the layer check, so this holds even when the
                // toast path follows.
                baseElement.setMode(8);
                CutoutElement element = strokeCallback.activity.currentElement;
                LayerItem layerItem = element.layerItem;
                if (layerItem != null && (layerItem.mode == 8 || element.getState() == 1)) {
                    layerItem.setMode(8);
                    strokeCallback.activity.strokeEdited = true;
                    // The old stroke is cleared first. Then the current preset, recoloured with
                    // the absorbed colour as a hex string, is applied.
                    layerItem.resetStroke();
                    currentStroke.color = AppSettings.colorToHex(color);
                    layerItem.setStroke(currentStroke);
                    EditorActivity activity = strokeCallback.activity;
                    CutoutElement edited = activity.currentElement;
                    // moved is cleared, and needRedraw and strokeUpdated are set, before the
                    // editor is refreshed with false; applyStroke passes true instead.
                    edited.moved = false;
                    edited.needRedraw = true;
                    edited.strokeUpdated = true;
                    activity.refreshEditor(false);
                } else {
                    EditorActivity activity = strokeCallback.activity;
                    Toast.makeText(activity, activity.getResources().getString(R.string.background_select_tip), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentActivity activity = this.getActivity();
        // When the activity is not a BackgroundHost, callback and colorPickerCallback stay null,
        // and all four buttons do nothing.
        if (activity instanceof BackgroundHost) {
            this.callback = (BackgroundHost) activity;
        }

        if (this.callback != null) {
            this.colorPickerCallback = this.callback.getStrokeCallback();
        }

    }

    /** A preset outline: the cut-out takes it (preset 0 takes the outline away). */
    @Override
    public final void onStrokeSelected(int position, StrokeItem item) {
        // The position is stored first, so later colour picks target this preset.
        this.selectedStrokePosition = position;
        this.customColorContainer.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // Position 0 passes null, so applyStroke only clears the layer's stroke.
        applyStroke(position == 0 ? null : item);
    }

    /** A preset colour becomes the colour of the current outline. */
    @Override
    public final void onColorSelected(int position, String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, such as
        // one with neither a leading '#' nor a known colour name.
        this.selectedStrokeColor = Color.parseColor(color);
        this.useCustomColor = false;
        this.strokeColorBorderLabel.setVisibility(View.GONE);
        // Position 0 has no outline to colour, and strokeItems is empty before the presets load;
        // in both cases only selectedStrokeColor changes. E.g. with preset 3 selected, the colour
        // is written into strokeItems[3], which is then reapplied.
        if (this.selectedStrokePosition > 0 && this.selectedStrokePosition < this.strokeItems.size()) {
            StrokeItem stroke = (StrokeItem) this.strokeItems.get(this.selectedStrokePosition);
            stroke.color = color;
            applyStroke(stroke);
        }
    }

    private void applyStroke(StrokeItem stroke) {
        // Returns quietly when there is no callback or when it is another kind of StrokeCallback.
        if (!(this.colorPickerCallback instanceof EditorStrokeCallback)) {
            return;
        }
        EditorActivity activity = ((EditorStrokeCallback) this.colorPickerCallback).activity;
        // This targets the activity's cutoutLayer, not currentElement as the click handlers do;
        // when there is none, only the tip toast appears.
        CutoutElement element = activity.cutoutLayer;
        if (element == null) {
            Toast.makeText(activity, activity.getResources().getString(R.string.background_select_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        // The stroke is always reset first, so a null stroke leaves the layer with none.
        element.layerItem.resetStroke();
        if (stroke != null) {
            // The layer's stroke is now being edited (mode 8): the custom and absorbed colours apply to it.
            element.layerItem.setMode(8);
            element.layerItem.setStroke(stroke);
        }
        // strokeEdited is set whether or not a new stroke was applied, and the editor is then
        // refreshed.
        activity.strokeEdited = true;
        activity.refreshEditor(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stroke, container, false);
    }


    /**
     * Fills strokeItems on a worker thread. Then, on the main thread, it hands them to
     * StrokeAdapter and restores both highlights.
     */
    public final class LoadStrokeItemsTask extends AsyncTask<String, Void, String> {

        @Override
        public final String doInBackground(String... strings) {
            // Cleared first, so running the task again rebuilds the list instead of appending more
            // presets.
            StrokeFragment.this.strokeItems.clear();
            String[] strokeColorNames = StrokeFragment.this.getActivity().getResources().getStringArray(R.array.strokeColor);
            int[] strokePosition = StrokeFragment.this.getActivity().getResources().getIntArray(R.array.strokePosition);

            for(int index = 0; index < StrokeFragment.this.strokeDrawableIds.length; ++index) {
                StrokeItem strokeItem = new StrokeItem();
                strokeItem.iconRes = StrokeFragment.this.strokeDrawableIds[index];
                strokeItem.style = StrokeFragment.this.strokeStyles[index];
                // index records the preset's own position, which equals its place in strokeItems.
                strokeItem.index = index;
                strokeItem.isCustomColor = false;
                strokeItem.color = strokeColorNames[index];
                strokeItem.width = StrokeFragment.this.strokeWidths[index];
                strokeItem.strokePosition = strokePosition[index];
                // Only preset 2 is marked as the default.
                if (index == 2) {
                    strokeItem.isDefault = true;
                } else {
                    strokeItem.isDefault = false;
                }

                StrokeFragment.this.strokeItems.add(strokeItem);
            }

            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            StrokeAdapter adapter = StrokeFragment.this.strokeAdapter;
            ArrayList items = StrokeFragment.this.strokeItems;
            if (items != null) {
                // The adapter's list is replaced rather than extended, and then the whole list is
                // redrawn.
                adapter.items.clear();
                adapter.items.addAll(items);
                adapter.notifyDataSetChanged();
            }
            // A custom colour clears the preset highlight in the same way the custom-colour button
            // does.
            if (StrokeFragment.this.useCustomColor) {
                StrokeColorAdapter colorAdapter = StrokeFragment.this.strokeColorAdapter;
                colorAdapter.previousPosition = colorAdapter.selectedPosition;
                colorAdapter.selectedPosition = -1;
                colorAdapter.notifyItemChanged(-1);
                colorAdapter.notifyItemChanged(colorAdapter.previousPosition);
            } else {
                // Otherwise the restored colour is highlighted by its value, and the list is
                // scrolled by the saved position.
                StrokeFragment.this.strokeColorAdapter.setSelectedColor(StrokeFragment.this.selectedStrokeColor);
                // savedColorPosition stays -1 when nothing was restored, and then the list is not
                // scrolled.
                if (StrokeFragment.this.savedColorPosition >= 0) {
                    LinearLayoutManager manager = (LinearLayoutManager) StrokeFragment.this.strokeColorRecycler.getLayoutManager();
                    manager.scrollToPositionWithOffset(StrokeFragment.this.savedColorPosition, StrokeFragment.this.scrollOffset);
                }
            }

            StrokeAdapter strokeAdapter = StrokeFragment.this.strokeAdapter;
            int position = StrokeFragment.this.selectedStrokePosition;
            // The previous position is saved first so that both the old row and the new row are
            // passed to notifyItemChanged.
            strokeAdapter.previousPosition = strokeAdapter.selectedPosition;
            strokeAdapter.selectedPosition = position;
            strokeAdapter.notifyItemChanged(position);
            strokeAdapter.notifyItemChanged(strokeAdapter.previousPosition);
        }
    }
}
