package app.host;

/** The editor's handle for the save screen and the sticker panel (actions on the editor they came from). */
public interface EditorCallback {
}
