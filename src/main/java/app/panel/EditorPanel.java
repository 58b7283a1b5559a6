package app.panel;

/** What the editor's canvas has selected: the layer (a FilterHolder) the tools work on. */
public class EditorPanel {
    public Object selectedItem;
}
