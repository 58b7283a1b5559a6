/*
 * Connects the colour popup to the cut-out's stroke. Each colour, whether picked, confirmed or
 * restored on cancel, goes through onColorSelected. That method writes the colour as hex into the
 * shared StrokeItem, sets the StrokeItem on the layer, marks the stroke as edited and redraws the
 * editor. OK and cancel both show the panel again afterwards.
 */
package editor;

import app.background.ColorPopupWindow;
import app.settings.AppSettings;
import bean.ColorInfo;
import bean.StrokeItem;
import item.LayerItem;

/** The colour popup of the stroke panel: a colour becomes the cut-out's stroke colour, cancel restores the first. */
public class StrokeColorListener implements ColorPopupWindow.ColorPopupCallback {
    public final EditorStrokeCallback callback;
    public final LayerItem layerItem;
    public final StrokeItem stroke;

    public StrokeColorListener(EditorStrokeCallback callback, LayerItem layerItem, StrokeItem stroke) {
        this.callback = callback;
        this.layerItem = layerItem;
        this.stroke = stroke;
    }

    @Override
    public void onOk(ColorInfo color) {
        // When OK comes with a null colour, the stroke and colorInfo are left unchanged, but the
        // panel is still shown again.
        if (color != null) {
            layerItem.colorInfo = color;
            onColorSelected(color.color);
        }
        callback.activity.setPanelVisible(true);
    }

    @Override
    public void onColorSelected(int color) {
        stroke.color = AppSettings.colorToHex(color);
        stroke.isCustomColor = true;
        layerItem.setStroke(stroke);
        callback.activity.strokeEdited = true;
        callback.activity.refreshEditor(true);
    }

    @Override
    public void onCancel(int color) {
        onColorSelected(color);
        callback.activity.setPanelVisible(true);
    }
}
