// Stand-in for the maker's promotion/xmlparser library: a promoted app's icon, cached under the icon
// folder by package name.
package promo;

import android.graphics.Bitmap;

import config.ConfigEntry;

public class IconLoader {

    /** Returns the cached icon at once; when there is none it loads it and hands it to callback. */
    public Bitmap loadIcon(String iconDir, ConfigEntry entry, ImageLoader.Callback callback) {
        String path = (iconDir == null ? "" : iconDir) + entry.packageName;
        Bitmap bitmap = ImageLoader.cached(path);
        if (bitmap == null) {
            ImageLoader.load(entry.iconUrl, path, callback);
        }
        return bitmap;
    }
}
