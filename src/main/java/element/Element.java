package element;

import android.graphics.Canvas;
import android.graphics.RectF;

/** Something drawn on the editor canvas, in canvas coordinates. */
public abstract class Element {
    public final RectF bounds = new RectF();

    public abstract void draw(Canvas canvas);

    public boolean contains(float x, float y) {
        return bounds.contains(x, y);
    }
}
