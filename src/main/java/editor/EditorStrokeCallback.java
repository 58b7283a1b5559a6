package editor;

import app.editor.EditorActivity;
import listener.StrokeCallback;

/** The stroke panel's handle on the editor. */
public class EditorStrokeCallback implements StrokeCallback {
    public final EditorActivity activity;

    public EditorStrokeCallback(EditorActivity activity) {
        this.activity = activity;
    }
}
