/*
 * Lets the user pick either an aspect-ratio preset or an ID-photo size for the editor. Fragment
 * arguments restore the screen size, earlier positions, active tab, device level and a custom
 * width and height. RadioLoadTask builds the preset and ID-photo lists on a worker thread, hands
 * them to two horizontal adapters on the main thread, and restores selection and scroll. Adapter
 * taps only update radioPosition and radioIdPosition; OK, cancel or the view's destruction writes
 * them through saveSelection into the editor. The host activity must implement BackgroundHost, or
 * nothing is saved and no one is told the picker closed.
 */
package app.background;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cutout.adapter.IdPhotoAdapter;
import app.cutout.adapter.RadioAdapter;
import app.editor.EditorActivity;

import belbenor.cutout.photoeditor.R;

import app.canvas.EditorCanvas;

import data.RadioConstants;

import app.host.BackgroundHost;
import host.RadioSession;

import app.image.ImageOptions;

import model.IdPhotoSpec;
import model.RadioSelection;
import model.RadioSpec;

import java.util.ArrayList;

public class RadioFragment extends androidx.fragment.app.Fragment implements View.OnClickListener,
        RadioAdapter.RadioSelectListener, IdPhotoAdapter.IdPhotoSelectListener {
    public RecyclerView radioRecycler;

    public AppCompatImageView cancelButton;
    public AppCompatImageView okButton;
    public RadioAdapter radioAdapter;
    public IdPhotoAdapter idPhotoAdapter;

    public RadioSession radioSession;
    public BackgroundHost radioListener;

    /**
     * These defaults apply only when the fragment has no arguments bundle.
     */
    public int screenWidth = 720;
    public int screenHeight = 1280;
    public float radioWidth, radioHeight;
    public ArrayList radioItems = new ArrayList();
    public ArrayList idPhotoItems = new ArrayList();
    public int radioPosition = 0;
    /**
     * -1 means no ID-photo size; saveSelection then leaves the selection's idPhotoSpec null.
     */
    public int radioIdPosition = -1;
    /**
     * Set by OK or cancel, which have already saved, so onDestroyView does not save again.
     */
    public boolean finished = false;
    /**
     * 0 shows the scale list; any other value shows the ID-photo list.
     */
    public int radioStyle = 0;
    /**
     * Copied into every saved selection; only the custom-preset branch in saveSelection can
     * replace it.
     */
    public float ratio = 9f / 16f;
    public int targetWidth = 1920;
    public int deviceLevel = 1;

    public AppCompatTextView scaleTab, idPhotoTab;
    public RecyclerView radioIdRecycler;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Bundle.getInt returns 0 for an absent key, so a bundle lacking key_radio_id_position
        // selects ID item 0 instead of keeping -1; absent float keys likewise give 0.
        if (getArguments() != null) {
            screenWidth = getArguments().getInt("key_screen_width");
            screenHeight = getArguments().getInt("key_screen_height");
            radioPosition = getArguments().getInt("key_radio_position");
            radioIdPosition = getArguments().getInt("key_radio_id_position");
            radioStyle = getArguments().getInt("key_radio_style");
            deviceLevel = getArguments().getInt("key_device_level");
            radioWidth = getArguments().getFloat("key_radio_width");
            radioHeight = getArguments().getFloat("key_radio_height");
        }

        radioRecycler = view.findViewById(R.id.radio_recycler);
        cancelButton = view.findViewById(R.id.iv_radio_cancel);
        okButton = view.findViewById(R.id.iv_radio_ok);
        scaleTab = view.findViewById(R.id.tv_radio_scale);
        idPhotoTab = view.findViewById(R.id.tv_radio_id_photo);
        radioIdRecycler = view.findViewById(R.id.radio_id_recycler);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        scaleTab.setOnClickListener(this);
        idPhotoTab.setOnClickListener(this);
        com.bumptech.glide.Glide.with(this).asDrawable().apply(ImageOptions.defaultOptions());

        // Set final width according to the specified resolution
        targetWidth = deviceLevel == 2 ? 3000
                : (deviceLevel == 1 ? 2560 : 1920);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        radioRecycler.setLayoutManager(layoutManager);
        radioAdapter = new RadioAdapter(getActivity());
        radioRecycler.setAdapter(radioAdapter);
        // Assigned after construction, so taps in this list reach onRadioSelected; the ID list
        // below is wired to onIdPhotoSelected the same way.
        radioAdapter.listener = this;

        LinearLayoutManager idLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        radioIdRecycler.setLayoutManager(idLayoutManager);
        idPhotoAdapter = new IdPhotoAdapter(getActivity());
        radioIdRecycler.setAdapter(idPhotoAdapter);
        idPhotoAdapter.listener = this;

        // Mirrors the tab branches of onClick; keep the colours and visibilities in step with
        // them.
        if (radioStyle == 0) {
            // Scale style
            scaleTab.setTextColor(getResources().getColor(R.color.bg_theme_color));
            idPhotoTab.setTextColor(getResources().getColor(R.color.bg_radio_title_default_color));
            radioRecycler.setVisibility(View.VISIBLE);
            radioIdRecycler.setVisibility(View.GONE);
        } else {
            // ID Photo style
            scaleTab.setTextColor(getResources().getColor(R.color.bg_radio_title_default_color));
            idPhotoTab.setTextColor(getResources().getColor(R.color.bg_theme_color));
            radioRecycler.setVisibility(View.GONE);
            radioIdRecycler.setVisibility(View.VISIBLE);
        }

        // Both lists are built off the main thread, so the recyclers stay empty until the task
        // posts its results. The ID-photo labels are read here, while the fragment is attached.
        new RadioLoadTask().execute(getResources().getStringArray(R.array.backgroundIdRadio));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the activity is not a BackgroundHost, radioListener and radioSession stay null:
        // saveSelection returns at once and OK or cancel notify no one.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof BackgroundHost) {
            radioListener = (BackgroundHost) activity;
        }
        if (radioListener != null) {
            radioSession = radioListener.getRadioSession();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_radio, container, false);
    }

    /**
     * Non-static inner task: doInBackground refills the fragment's radioItems and idPhotoItems on
     * a worker thread, then onPostExecute copies them into the adapters on the main thread, so the
     * adapters are only touched there.
     */
    public final class RadioLoadTask extends AsyncTask<String, String, String> {

        @Override
        public final String doInBackground(String... params) {

            // Radio list
            radioItems.clear();
            float[] ratioWidth = RadioConstants.ratioNumerators;
            float[] ratioHeight = RadioConstants.ratioDenominators;
            // Exactly 24 presets are built, so each RadioConstants icon, label, numerator and
            // denominator array needs at least 24 entries, or this throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < 24; i++) {
                RadioSpec radioSpec = new RadioSpec();
                radioSpec.unselectedIconId = RadioConstants.unselectedIconIds[i];
                radioSpec.selectedIconId = RadioConstants.selectedIconIds[i];
                radioSpec.labelId = RadioConstants.radioLabelIds[i];

                // Item 0 is fixed at 720x1280 with ratio 9/16 = 0.5625; item 1 takes its width and
                // height from the arguments and sets no ratio here; item 2 follows the screen; the
                // rest come from the constant tables.
                if (i == 0) {
                    radioSpec.kind = 0;
                    radioSpec.width = 720f;
                    radioSpec.height = 1280f;
                    radioSpec.ratio = 9f / 16f;
                } else if (i == 1) {
                    radioSpec.kind = 1;
                    // The default size is read here but not applied
                    if (radioHeight == 0 || radioWidth == 0) {
                        float defaultWidth = ratioWidth[i];
                        float defaultHeight = ratioHeight[i];
                    }
                    radioSpec.width = radioWidth;
                    radioSpec.height = radioHeight;
                } else if (i == 2) {
                    radioSpec.ratio = 1f * ratioWidth[i] / ratioHeight[i];
                    radioSpec.kind = 2;
                    radioSpec.width = screenWidth;
                    radioSpec.height = screenHeight;
                    // Item 2's final ratio comes from the screen size, e.g. 1080x2340 gives about
                    // 0.4615; a height of 0 yields an infinite or NaN float, not an exception.
                    radioSpec.ratio = 1f * radioSpec.width / radioSpec.height;
                } else {
                    radioSpec.kind = 3;
                    radioSpec.width = ratioWidth[i];
                    radioSpec.height = ratioHeight[i];
                    // A table pair of 4 and 3 gives a ratio of about 1.333.
                    radioSpec.ratio = 1f * radioSpec.width / radioSpec.height;
                }

                radioItems.add(radioSpec);
            }

            float[] previewWidths = RadioConstants.previewWidths;
            float[] previewHeights = RadioConstants.previewHeights;
            idPhotoItems.clear();
            String[] idSpecs = params;
            // One ID-photo item is made per label passed to execute; previewWidths and
            // previewHeights must be at least as long as that label array.
            for (int i = 0; i < idSpecs.length; i++) {
                IdPhotoSpec item = new IdPhotoSpec();
                item.label = idSpecs[i];
                item.width = previewWidths[i];
                item.height = previewHeights[i];
                item.ratio = 1f * item.width / item.height;
                idPhotoItems.add(item);
            }

            // The result carries nothing; both lists are read from the fragment's fields in
            // onPostExecute.
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);

            if (radioItems != null) {
                radioAdapter.items.clear();
                radioAdapter.items.addAll(radioItems);
                radioAdapter.notifyDataSetChanged();
            }
            // Saving the old selection as previous lets both rows rebind: with selection 0 and
            // radioPosition 5, rows 5 and 0 are refreshed.
            radioAdapter.previousPosition = radioAdapter.selectedPosition;
            radioAdapter.selectedPosition = radioPosition;
            radioAdapter.notifyItemChanged(radioPosition);
            radioAdapter.notifyItemChanged(radioAdapter.previousPosition);
            if (idPhotoItems != null) {
                idPhotoAdapter.items.clear();
                idPhotoAdapter.items.addAll(idPhotoItems);
                idPhotoAdapter.notifyDataSetChanged();
            }
            // Same restore for the ID-photo list, using radioIdPosition.
            idPhotoAdapter.previousPosition = idPhotoAdapter.selectedPosition;
            idPhotoAdapter.selectedPosition = radioIdPosition;
            idPhotoAdapter.notifyItemChanged(radioIdPosition);
            idPhotoAdapter.notifyItemChanged(idPhotoAdapter.previousPosition);
            // Scrolls each list so the restored choice is on screen.
            radioRecycler.scrollToPosition(radioPosition);
            radioIdRecycler.scrollToPosition(radioIdPosition);
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Saves when the view is destroyed without OK or cancel having been tapped.
        if (!finished) {
            saveSelection(radioPosition, radioIdPosition);
        }
    }

    @Override
    public final void onClick(View view) {
        int viewId = view.getId();
        // Cancel and OK run identical steps: both save the current positions when a session
        // exists, then ask the host to close the picker.
        if (viewId == R.id.iv_radio_cancel) {
            finished = true;
            if (radioSession != null) {
                saveSelection(radioPosition, radioIdPosition);
            }
            if (radioListener != null) {
                radioListener.onRadioDone(this);
            }
        } else if (viewId == R.id.iv_radio_ok) {
            finished = true;
            if (radioSession != null) {
                saveSelection(radioPosition, radioIdPosition);
            }
            if (radioListener != null) {
                radioListener.onRadioDone(this);
            }
        } else if (viewId == R.id.tv_radio_scale) {
            // Switching tabs changes only radioStyle and which list is shown; both chosen
            // positions are kept and both are saved.
            radioStyle = 0;
            scaleTab.setTextColor(getResources().getColor(R.color.bg_theme_color));
            idPhotoTab.setTextColor(getResources().getColor(R.color.bg_radio_title_default_color));
            radioRecycler.setVisibility(View.VISIBLE);
            radioIdRecycler.setVisibility(View.GONE);
        } else if (viewId == R.id.tv_radio_id_photo) {
            radioStyle = 1;
            scaleTab.setTextColor(getResources().getColor(R.color.bg_radio_title_default_color));
            idPhotoTab.setTextColor(getResources().getColor(R.color.bg_theme_color));
            radioRecycler.setVisibility(View.GONE);
            radioIdRecycler.setVisibility(View.VISIBLE);
        }
    }

    /** A scale preset was tapped: it is the choice OK saves. */
    @Override
    public final void onRadioSelected(int position) {
        radioPosition = position;
    }

    /** An ID-photo size was tapped: it is the choice OK saves. */
    @Override
    public final void onIdPhotoSelected(int position) {
        radioIdPosition = position;
    }

    /**
     * Packs the chosen preset and ID-photo spec into a RadioSelection and stores it on the editor
     * canvas (when present) and on the editor's selection holder. A negative index leaves its spec
     * null; an index past the list end throws. It reads the adapters' lists, which only the main
     * thread fills; until the task has filled them the user has chosen nothing and nothing is saved.
     */
    public final void saveSelection(int position, int idPosition) {
        if (radioSession == null || radioAdapter.items.isEmpty()) {
            return;
        }
        RadioSelection selection = new RadioSelection();
        if (idPosition >= 0) {
            // A valid index assumes the ID list has loaded; the early return above only checks the
            // preset list.
            IdPhotoSpec idPhotoSpec = (IdPhotoSpec) idPhotoAdapter.items.get(idPosition);
            selection.idPhotoSpec = idPhotoSpec;
        }

        selection.radioStyle = radioStyle;
        selection.radioPosition = position;
        selection.radioIdPosition = idPosition;

        selection.ratio = ratio;
        if (position >= 0) {
            RadioSpec radioSpec = (RadioSpec) radioAdapter.items.get(position);
            // Only the custom preset (index 1) on the scale tab with a positive argument height
            // can repair its size. If the stored spec has no usable width, height or ratio, it
            // takes the argument size, e.g. 1200x1600 gives ratio 0.75, and that ratio replaces
            // the default. This changes the spec object held by the adapter.
            if (radioStyle == 0 && position == 1 && radioHeight > 0) {
                if (radioSpec.width <= 0 || radioSpec.height <= 0 || radioSpec.ratio == 0) {
                    radioSpec.width = radioWidth;
                    radioSpec.height = radioHeight;
                    radioSpec.ratio = radioSpec.width * 1f / radioSpec.height;
                    selection.ratio = radioSpec.ratio;
                }
            }
            selection.radioSpec = radioSpec;
        }

        // radioSession must be an EditorActivity.EditorHost; any other implementation throws
        // ClassCastException here.
        EditorActivity editor = ((EditorActivity.EditorHost) radioSession).editor;
        // The canvas gets the selection only when it exists; the holder always gets it.
        EditorCanvas editorCanvas = editor.editorCanvas;
        if (editorCanvas != null) {
            editorCanvas.radioSelection = selection;
        }
        editor.radioSelectionHolder.selection = selection;
    }
}
