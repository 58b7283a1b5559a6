package app.cutout.adapter;

/** Keeps the editor's controls (undo, save) in step with whether the picture changed. */
public class EditorUiController {
    public boolean changed;
    /** Updates the controls; set by the editor. */
    public Runnable onRefresh;

    public void refresh() {
        if (onRefresh != null) {
            onRefresh.run();
        }
    }
}
