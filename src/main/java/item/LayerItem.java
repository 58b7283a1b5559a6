package item;

import bean.ColorInfo;
import bean.StrokeItem;

/** Edit state of the cut-out layer: its mode (8: stroke edit), the stroke and the colour chosen in the popup. */
public class LayerItem {
    public int mode;
    public ColorInfo colorInfo = new ColorInfo();
    public StrokeItem stroke;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void resetStroke() {
        stroke = null;
    }

    public void setStroke(StrokeItem stroke) {
        this.stroke = stroke;
    }
}
