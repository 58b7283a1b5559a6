// Stand-in for the maker's promotion/xmlparser library: loads a promoted app's icon or banner,
// from its cache file if present, else from the resource server into that cache file.
package promo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import config.XmlLoadTask;

public final class ImageLoader {

    /** Gets the bitmap on the main thread. */
    public interface Callback {
        void onImageLoaded(Bitmap bitmap);
    }

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    /** The cached bitmap at cachePath, or null. */
    public static Bitmap cached(String cachePath) {
        File file = new File(cachePath);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** Loads url (cached at cachePath) off the main thread; callback may be null (cache only). */
    public static void load(final String url, final String cachePath, final Callback callback) {
        EXECUTOR.execute(() -> {
            Bitmap bitmap = cached(cachePath);
            if (bitmap == null && url != null && XmlLoadTask.download(url, new File(cachePath))) {
                bitmap = cached(cachePath);
            }
            final Bitmap result = bitmap;
            if (result != null && callback != null) {
                MAIN.post(() -> callback.onImageLoaded(result));
            }
        });
    }
}
