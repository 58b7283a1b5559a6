package app.editor;

import app.host.TransparencyProvider;

/** The opacity panel's handle on the editor. */
public class EditorHostBinder implements TransparencyProvider {
    public final EditorFragment outer;

    public EditorHostBinder(EditorFragment outer) {
        this.outer = outer;
    }
}
