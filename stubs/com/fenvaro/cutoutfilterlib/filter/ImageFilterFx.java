// Stand-in for the maker's filter library (cutoutfilterlib): the edge filter, which draws an edge of
// the options' colour and size around the opaque pixels of a cut-out.
package com.fenvaro.cutoutfilterlib.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class ImageFilterFx {

    public Bitmap apply(Bitmap source, Object parameter) {
        EdgeOptions options = parameter instanceof EdgeOptions ? (EdgeOptions) parameter : new EdgeOptions();
        int edge = Math.max(0, options.size);
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setColorFilter(new PorterDuffColorFilter(options.color, PorterDuff.Mode.SRC_IN));
        for (int i = 0; edge > 0 && i < 12; i++) {
            double angle = Math.PI * 2 * i / 12;
            canvas.drawBitmap(source, (float) (Math.cos(angle) * edge), (float) (Math.sin(angle) * edge), edgePaint);
        }
        canvas.drawBitmap(source, 0, 0, null);
        return out;
    }
}
