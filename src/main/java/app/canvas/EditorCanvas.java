package app.canvas;

import app.panel.EditorPanel;
import model.RadioSelection;
import x4.CutoutResult;

/**
 * The editor's canvas: its selected layer, the cutout applied to it, the chosen output size, and its
 * mode (1 while the cut-out layer is being edited).
 */
public class EditorCanvas extends EditorPanel {
    public boolean cutoutApplied;
    public CutoutResult cutoutResult;
    public RadioSelection radioSelection;
    /** 8 for the canvas layer that carries the cut-out's filter. */
    public int layerType = 8;
    public boolean filterApplied;
    public int mode;

    public int getMode() {
        return mode;
    }
}
