package cutout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import app.filter.FilterHolder;
import element.ImageElement;
import item.LayerItem;
import widget.CutoutView;

/**
 * The cut-out on the editor canvas: drawn with its layer's paint (alpha) and, when the layer has a
 * stroke, with an outline of the stroke's colour and width around its opaque pixels.
 */
public class CutoutElement extends ImageElement {
    public LayerItem layerItem = new LayerItem();
    public FilterHolder holder;
    public CutoutView cutoutView;
    public boolean moved;
    public boolean needRedraw;
    public boolean strokeUpdated;
    public boolean editable = true;
    public boolean colorPickMode;
    public boolean showMagnifier;
    /** 1 while the element is selected for editing. */
    public int state;

    public CutoutElement(Bitmap bitmap, FilterHolder holder) {
        super(bitmap);
        this.holder = holder;
    }

    public int getState() {
        return state;
    }

    /** Hidden from the canvas while a colour is picked from it, it is still drawn for the pick (with the magnifier). */
    @Override
    public void draw(Canvas canvas) {
        boolean picking = cutoutView != null && cutoutView.pickingColor;
        if ((visibility != View.VISIBLE && !picking) || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Paint layerPaint = holder != null ? holder.paint : paint;
        if (layerItem != null && layerItem.stroke != null && layerItem.stroke.width > 0 && layerItem.stroke.color != null) {
            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            strokePaint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(layerItem.stroke.color), PorterDuff.Mode.SRC_IN));
            strokePaint.setAlpha(layerPaint.getAlpha());
            float scale = bounds.width() / bitmap.getWidth();
            float radius = layerItem.stroke.width * 2 * scale;
            for (int i = 0; i < 16; i++) {
                double angle = Math.PI * 2 * i / 16;
                canvas.save();
                canvas.translate((float) (Math.cos(angle) * radius), (float) (Math.sin(angle) * radius));
                canvas.drawBitmap(bitmap, null, bounds, strokePaint);
                canvas.restore();
            }
        }
        canvas.drawBitmap(bitmap, null, bounds, layerPaint);
    }
}
