package k5;

import android.graphics.BitmapFactory;
import android.net.Uri;

/** A picture file (with the uri it came from) and its pixel size. */
public class ImageSource {
    public final Uri sourceUri;
    public final String path;
    public int width;
    public int height;

    public ImageSource(Uri sourceUri, String path) {
        this.sourceUri = sourceUri;
        this.path = path;
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (java.io.InputStream in = new java.io.FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (java.io.IOException e) {
                // No picture there: the size stays 0.
            }
            width = Math.max(0, options.outWidth);
            height = Math.max(0, options.outHeight);
        }
    }
}
