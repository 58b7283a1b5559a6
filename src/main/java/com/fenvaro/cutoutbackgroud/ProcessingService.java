/*
 * Bound service that owns one ImageProcessor for its whole lifetime. onCreate builds it, onBind
 * returns an empty binder, and onDestroy quits the processor's work thread and empties both of its
 * handlers, so no queued work or result callback runs once the service is gone.
 */
package com.fenvaro.cutoutbackgroud;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import image.ImageProcessor;

public class ProcessingService extends Service {

    public ProcessingBinder binder = new ProcessingBinder();
    public ImageProcessor worker;

    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    public final void onCreate() {
        super.onCreate();
        worker = new ImageProcessor();
    }

    public final void onDestroy() {
        Log.d("ProcessingService", "onDestroy");
        super.onDestroy();
        ImageProcessor processor = this.worker;
        // The null check covers a worker that was never built; each handler is then cleared and
        // its field nulled.
        if (processor != null) {
            // Stop the worker thread and drop everything still queued on its handlers.
            processor.workThread.quit();
            Handler workHandler = processor.workHandler;
            if (workHandler != null) {
                workHandler.removeCallbacksAndMessages(null);
                processor.workHandler = null;
            }
            Handler callbackHandler = processor.callbackHandler;
            if (callbackHandler != null) {
                callbackHandler.removeCallbacksAndMessages(null);
                processor.callbackHandler = null;
            }
        }
        System.gc();
    }

    public final int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Declares no members, so a client that binds gets only what Binder itself offers.
     */
    public final class ProcessingBinder extends Binder {
    }
}
