/*
 * Draws a bitmap scaled into the element's bounds, and only while its visibility is VISIBLE.
 */
package element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** A picture on the canvas, drawn into its bounds unless hidden. */
public class ImageElement extends BaseElement {
    public Bitmap bitmap;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public int visibility = View.VISIBLE;

    public ImageElement(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing is skipped when the bitmap is missing or recycled, because drawing a recycled
        // bitmap throws. The null source rect means the whole bitmap is stretched to fit bounds.
        if (visibility == View.VISIBLE && bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }
}
