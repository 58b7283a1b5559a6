package app.layer;

import android.graphics.Bitmap;

/** A picture layer added with the image tools (a sticker), as an entry of the editor's timeline. */
public class ToolImage {
    public final Bitmap bitmap;
    public final String path;

    public ToolImage(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }
}
