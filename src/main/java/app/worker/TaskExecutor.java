package app.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.job.CutoutTask;

/** Runs the editor's cutout tasks one after the other off the main thread. */
public final class TaskExecutor {
    public static final int MSG_PROGRESS = 1;
    public static final int MSG_DONE = 2;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static void execute(CutoutTask task) {
        if (task.handler == null) {
            task.handler = new DefaultHandler(task);
        }
        EXECUTOR.execute(task);
    }

    /** Hands a task's progress and result to its listeners on the main thread. */
    public static class DefaultHandler extends Handler {
        private final CutoutTask task;

        public DefaultHandler(CutoutTask task) {
            super(Looper.getMainLooper());
            this.task = task;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS && task.progressListener != null) {
                task.progressListener.onProgress(task, msg.arg1);
            } else if (msg.what == MSG_DONE && task.listener != null) {
                task.listener.onTaskDone(task);
            }
        }
    }
}
