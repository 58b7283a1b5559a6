package image;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The processing service's worker: a background thread with a handler for the work and a main-thread
 * handler for the results.
 */
public final class ImageProcessor {
    public final HandlerThread workThread;
    public Handler workHandler;
    public Handler callbackHandler;

    public ImageProcessor() {
        workThread = new HandlerThread("ImageProcessor");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        callbackHandler = new Handler(Looper.getMainLooper());
    }
}
