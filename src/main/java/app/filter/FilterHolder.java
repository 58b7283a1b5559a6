package app.filter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import app.model.TextStyle;
import app.view.FilterDetail;
import bean.ColorInfo;
import k5.FilterConfig;
import x4.CutoutResult;

/**
 * A layer of the editor canvas (type 8: the cut-out): its picture, the paint it is drawn with (alpha),
 * the cutout it came from and the files of the cut-out (resultPath) and of the filtered copy (savedPath).
 */
public class FilterHolder extends FilterDetail {
    public static final int TYPE_CUTOUT = 8;

    public int type = TYPE_CUTOUT;
    /** The filter level applied to the layer (8: the canvas filter). */
    public int level;
    public int alpha = 255;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public ColorInfo colorItem;
    public CutoutResult cutoutResult;
    public String resultPath;
    public String savedPath;
    public FilterConfig filterConfig = new FilterConfig();
    public boolean needsFilter;
    public Bitmap bitmap;
    public Uri sourceUri;
    /** Redraws the canvas the layer is on. */
    public Runnable onChanged;

    public void setCutoutResult(CutoutResult result) {
        this.cutoutResult = result;
        if (result != null && !TextUtils.isEmpty(result.path)) {
            sourceUri = result.isUri ? Uri.parse(result.path) : Uri.fromFile(new java.io.File(result.path));
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        refresh();
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    /** Text layers take the style's colour. */
    public void applyTextStyle(TextStyle style) {
        if (style != null && !TextUtils.isEmpty(style.color)) {
            paint.setColor(Color.parseColor(style.color));
            refresh();
        }
    }

    public void refresh() {
        if (onChanged != null) {
            onChanged.run();
        }
    }
}
