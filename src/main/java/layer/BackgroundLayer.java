/*
 * Holds the fill type and its data for the canvas background. setColor and setBitmap switch the
 * type, clear the paint's shader and then call onChanged to redraw. draw() paints the current type
 * into the area it is given. For a gradient, the layer's own width and height define the space the
 * gradient is drawn in.
 */
package layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import bean.ColorInfo;

/**
 * The background of the editor canvas: none (0, transparent), a colour (1), a picture (2) or a
 * gradient in paint's shader (3), drawn over the whole layer.
 */
public class BackgroundLayer {
    public int backgroundType;
    /**
     * This becomes true only in setBitmap, and setColor clears it again.
     */
    public boolean hasCustomImage;
    public int color = Color.WHITE;
    public ColorInfo colorInfo = new ColorInfo();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public Bitmap bitmap;
    public int width;
    public int height;
    /** Redraws the canvas the layer is on. */
    public Runnable onChanged;

    public BackgroundLayer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public float getLayerWidth() {
        return width;
    }

    public float getLayerHeight() {
        return height;
    }

    public void setColor(int color) {
        // The colour is also copied into colorInfo. The shader is cleared because a shader on the
        // paint would fill over the plain colour.
        this.color = color;
        this.colorInfo.color = color;
        backgroundType = 1;
        hasCustomImage = false;
        paint.setShader(null);
        refresh();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        backgroundType = 2;
        hasCustomImage = true;
        paint.setShader(null);
        refresh();
    }

    /**
     * Without onChanged this does nothing, so the state still changes but no redraw happens.
     */
    public void refresh() {
        if (onChanged != null) {
            onChanged.run();
        }
    }

    public void draw(Canvas canvas, RectF area) {
        switch (backgroundType) {
            case 1:
                paint.setColor(color);
                canvas.drawRect(area, paint);
                break;
            case 2:
                // Type 2 with no bitmap draws nothing.
                if (bitmap != null) {
                    // The whole bitmap is stretched into area, with no crop and no kept aspect
                    // ratio.
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), area, paint);
                }
                break;
            case 3:
                canvas.save();
                canvas.translate(area.left, area.top);
                // This maps the gradient from layer space into area. For example, width 720 and an
                // area 360 wide gives a scale of 0.5. Math.max keeps a 0 size from dividing by
                // zero, and restore() undoes the translate and scale.
                canvas.scale(area.width() / Math.max(1, width), area.height() / Math.max(1, height));
                canvas.drawRect(0, 0, width, height, paint);
                canvas.restore();
                break;
            // Type 0 and any unknown type draw nothing, so the area stays transparent.
            default:
                break;
        }
    }
}
