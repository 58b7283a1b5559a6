/*
 * Keeps two coordinate spaces: canvas pixels, in which elements draw and move, and view pixels,
 * where bounds is the canvas fitted with one uniform scale. drawCanvas maps the first onto a
 * target area, both for the screen and for render, so the saved picture matches the layout on
 * screen. A touch either goes to pickColor, which renders and samples the whole canvas, or is
 * mapped back to canvas space and moves the current element.
 */
package widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import element.Element;
import layer.BackgroundLayer;

/**
 * The editor canvas: the background layer and the elements (cut-out, stickers) of a canvas of
 * canvasWidth x canvasHeight, shown fitted into the view (bounds). It moves the current element with
 * a finger, and in colour-pick mode (touch mode 8) reports the colour under the pick point.
 */
public class CutoutView extends View {
    public interface OnColorPickListener {
        void onColorPicked(int color);
    }

    public static final int TOUCH_MOVE = 0;
    public static final int TOUCH_PICK_COLOR = 8;

    public BackgroundLayer backgroundLayer;
    public final List<Element> elements = new ArrayList<>();
    public Element currentElement;
    public int canvasWidth = 720;
    public int canvasHeight = 1280;
    /** Where the canvas is drawn in the view. */
    public final RectF bounds = new RectF();
    public int touchMode = TOUCH_MOVE;
    public boolean pickingColor;
    public float pickX;
    public float pickY;
    public int pickedColor = Color.WHITE;
    public OnColorPickListener colorPickListener;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public CutoutView(Context context) {
        this(context, null);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Sizes below 1 become 1, which keeps the divisions in drawCanvas and updateBounds off zero;
     * the background layer takes the same size.
     */
    public void setCanvasSize(int width, int height) {
        canvasWidth = Math.max(1, width);
        canvasHeight = Math.max(1, height);
        if (backgroundLayer != null) {
            backgroundLayer.width = canvasWidth;
            backgroundLayer.height = canvasHeight;
        }
        updateBounds();
        invalidate();
    }

    public void setCurrentElement(Element element) {
        currentElement = element;
        invalidate();
    }

    public void select(Element element) {
        setCurrentElement(element);
    }

    public void setTouchMode(int mode) {
        touchMode = mode;
        // Only TOUCH_PICK_COLOR turns picking on; any other mode sends touches to moving the
        // element.
        pickingColor = mode == TOUCH_PICK_COLOR;
    }

    public void resetTouch() {
        lastX = 0F;
        lastY = 0F;
        setTouchMode(TOUCH_MOVE);
    }

    /** The colour of the composed canvas under view point (x, y), also told to the listener. */
    public int pickColor(float x, float y) {
        pickX = x;
        pickY = y;
        Bitmap composed = render(canvasWidth, canvasHeight);
        // The point is made relative to bounds, scaled to canvas pixels and clamped; e.g. bounds
        // 360 wide from x 0 on a 720-wide canvas maps x 180 to cx 360.
        int cx = (int) ((x - bounds.left) / Math.max(1F, bounds.width()) * canvasWidth);
        int cy = (int) ((y - bounds.top) / Math.max(1F, bounds.height()) * canvasHeight);
        cx = Math.max(0, Math.min(canvasWidth - 1, cx));
        cy = Math.max(0, Math.min(canvasHeight - 1, cy));
        // Alpha is forced to full, so a transparent pixel gives an opaque colour from its RGB; the
        // full-size render made for each pick is recycled at once.
        pickedColor = composed.getPixel(cx, cy) | 0xFF000000;
        composed.recycle();
        if (colorPickListener != null) {
            colorPickListener.onColorPicked(pickedColor);
        }
        invalidate();
        return pickedColor;
    }

    /** The picture the cut-out element shows. */
    public Bitmap getSource() {
        for (Element element : elements) {
            if (element instanceof element.ImageElement) {
                return ((element.ImageElement) element).bitmap;
            }
        }
        return null;
    }

    /** The canvas drawn into a width x height bitmap (the saved picture). */
    public Bitmap render(int width, int height) {
        Bitmap out = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        drawCanvas(canvas, new RectF(0, 0, width, height));
        return out;
    }

    private void drawCanvas(Canvas canvas, RectF area) {
        if (backgroundLayer != null) {
            // The background draws into the target area itself, before the transform; elements
            // then draw in canvas coordinates under the translate and scale.
            backgroundLayer.draw(canvas, area);
        }
        canvas.save();
        canvas.translate(area.left, area.top);
        canvas.scale(area.width() / canvasWidth, area.height() / canvasHeight);
        for (Element element : elements) {
            element.draw(canvas);
        }
        canvas.restore();
    }

    private void updateBounds() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            // With no size yet, bounds is the canvas at scale 1 until onSizeChanged recomputes it.
            bounds.set(0, 0, canvasWidth, canvasHeight);
            return;
        }
        // The smaller ratio fits the whole canvas and centres it; e.g. a 1080x1080 view and a
        // 720x1280 canvas give scale 0.84375, an area 607.5 wide, starting at x 236.25.
        float scale = Math.min((float) w / canvasWidth, (float) h / canvasHeight);
        float dw = canvasWidth * scale;
        float dh = canvasHeight * scale;
        bounds.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCanvas(canvas, bounds);
        if (pickingColor) {
            markerPaint.setColor(pickedColor);
            // The marker ring, 24 dp in radius, is drawn in view coordinates at the pick point in
            // the picked colour.
            canvas.drawCircle(pickX, pickY, 24 * getResources().getDisplayMetrics().density, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (pickingColor) {
            pickColor(x, y);
            return true;
        }
        if (currentElement == null) {
            return false;
        }
        Matrix toCanvas = new Matrix();
        // Inverts the bounds fit, so moves are measured in canvas pixels whatever the display
        // scale.
        toCanvas.setRectToRect(bounds, new RectF(0, 0, canvasWidth, canvasHeight), Matrix.ScaleToFit.FILL);
        float[] point = {x, y};
        toCanvas.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = point[0];
                lastY = point[1];
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move adds the step since the last point, starting from where ACTION_DOWN
                // landed, so the element follows the finger.
                currentElement.bounds.offset(point[0] - lastX, point[1] - lastY);
                lastX = point[0];
                lastY = point[1];
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
