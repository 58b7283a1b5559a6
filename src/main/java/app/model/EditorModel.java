package app.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import bean.ColorInfo;
import layer.BackgroundLayer;

/**
 * The editor's picture state: the photo background (path, picture and blur), the colour of the
 * background, whether a save is running.
 */
public class EditorModel {
    public String backgroundPath;
    public Bitmap backgroundSource;
    /** Blur of the photo background, 0..100. */
    public int blurValue;
    public ColorInfo colorItem;
    public boolean saving;
    public BackgroundLayer backgroundLayer;
    /** Redraws the editor; set by the editor. */
    public Runnable onRefresh;

    /** A picture background of source, blurred by blurValue, of the current layer's size. */
    public BackgroundLayer createBackgroundLayer(Bitmap source) {
        int width = backgroundLayer != null ? backgroundLayer.width : 720;
        int height = backgroundLayer != null ? backgroundLayer.height : 1280;
        BackgroundLayer layer = new BackgroundLayer(width, height);
        if (source != null) {
            layer.setBitmap(blur(source, blurValue));
        }
        return layer;
    }

    /** The background takes color. */
    public void setColor(int color) {
        if (backgroundLayer != null) {
            backgroundLayer.setColor(color);
        }
    }

    public void refresh() {
        if (onRefresh != null) {
            onRefresh.run();
        }
    }

    /** A box blur by downscaling: 0 keeps the picture, 100 is about 1/26 of its size. */
    static Bitmap blur(Bitmap source, int value) {
        if (value <= 0) {
            return source;
        }
        float factor = 1F + value / 4F;
        int w = Math.max(1, Math.round(source.getWidth() / factor));
        int h = Math.max(1, Math.round(source.getHeight() / factor));
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(small, null, new android.graphics.Rect(0, 0, out.getWidth(), out.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
