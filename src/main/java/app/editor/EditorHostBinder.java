package app.editor;

import app.host.TransparencyProvider;

/** The opacity panel's handle on the editor. */
public class EditorHostBinder implements TransparencyProvider {
    public final EditorActivity outer;

    public EditorHostBinder(EditorActivity outer) {
        this.outer = outer;
    }
}
