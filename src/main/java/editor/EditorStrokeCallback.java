package editor;

import app.editor.EditorFragment;
import listener.StrokeCallback;

/** The stroke panel's handle on the editor. */
public class EditorStrokeCallback implements StrokeCallback {
    public final EditorFragment activity;

    public EditorStrokeCallback(EditorFragment activity) {
        this.activity = activity;
    }
}
