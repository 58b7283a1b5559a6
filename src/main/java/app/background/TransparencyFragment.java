/*
 * Lets the user set the opacity of the editor's selected layer with a slider whose progress is the
 * alpha value and whose label shows it as a percentage. A host activity implementing
 * BackgroundHost supplies a TransparencyProvider in onCreate. onProgressChanged reaches the editor
 * canvas through that provider and applies the alpha live. The touch callbacks snap the slider
 * back when no alpha could be applied.
 */
package app.background;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.canvas.EditorCanvas;
import app.editor.EditorHostBinder;
import app.filter.FilterHolder;
import app.host.BackgroundHost;
import app.host.TransparencyProvider;
import belbenor.cutout.photoeditor.R;

public class TransparencyFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The starting alpha: 255 unless the key_transparent_value argument supplies another value.
     */
    public int transparentValue = 255;
    public AppCompatSeekBar seekBar;
    public AppCompatTextView valueText;
    public BackgroundHost listener;
    public AppCompatImageView cancelButton;
    public AppCompatImageView okButton;

    public TransparencyProvider transparencyProvider;
    /**
     * Set on each progress change to false when no eligible layer took the alpha; checked when a
     * drag ends.
     */
    public boolean canConfirm = true;
    public int startProgress = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transparent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.cancelButton = view.findViewById(R.id.iv_transparent_cancel);
        this.okButton = view.findViewById(R.id.iv_transparent_ok);
        this.seekBar = view.findViewById(R.id.transparent_seekbar);
        this.valueText = view.findViewById(R.id.transparent_value);
        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
        if (getArguments() != null) {
            this.transparentValue = getArguments().getInt("key_transparent_value", 255);
        }

        this.seekBar.setProgress(this.transparentValue);
    }

    @Override
    public void onClick(View v) {
        // Both buttons only ask the host to remove this fragment; any alpha was already applied
        // while the slider moved.
        int id = v.getId();
        if (id == R.id.iv_transparent_cancel) {
            if (this.listener != null) {
                this.listener.removeFragment(this);
            }
        } else if (id == R.id.iv_transparent_ok && this.listener != null) {
            this.listener.removeFragment(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // With no provider, canConfirm keeps its last value and only the label below is updated.
        if (transparencyProvider != null) {
            boolean backgroundChanged = false;
            // The provider is cast to EditorHostBinder to reach the editor canvas through its
            // outer field.
            EditorCanvas editorCanvas = ((EditorHostBinder) transparencyProvider).outer.editorCanvas;
            if (editorCanvas != null) {
                FilterHolder filterHolder = (FilterHolder) editorCanvas.selectedItem;
                // Alpha is applied only for the cut-out layer or canvas mode 1. In every other case
                // canConfirm becomes false.
                if (filterHolder != null && (filterHolder.type == FilterHolder.TYPE_CUTOUT || editorCanvas.getMode() == 1)) {
                    filterHolder.alpha = progress;
                    filterHolder.paint.setAlpha(progress);
                    filterHolder.refresh();
                    backgroundChanged = true;
                }
            }
            canConfirm = backgroundChanged;
        }
        // Integer percentage: 255 shows 100, 128 shows 50 (12800 / 255 = 50.19, truncated), and 0
        // shows 0.
        this.valueText.setText("" + (progress * 100 / 255));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Remembered so that a drag which could not be applied can be undone.
        this.startProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A drag that ended without reaching an eligible layer shows a tip and puts the slider and
        // label back to the value from the start of the drag.
        if (!canConfirm && getActivity() != null) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.background_select_tip), Toast.LENGTH_SHORT).show();
            this.seekBar.setProgress(startProgress);
            this.valueText.setText("" + (startProgress * 100 / 255));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof BackgroundHost) {
            // Only an activity implementing BackgroundHost becomes the listener; otherwise the
            // buttons do nothing and the provider stays null.
            listener = (BackgroundHost) activity;
        }
        if (listener != null) {
            transparencyProvider = this.listener.getTransparencyProvider();
        }
    }
}
