/*
 * Builds one filtered PNG from a picture and reports through a Handler. run chooses the input,
 * applies the filter class reflectively, saves next to image.path, copies the saved path into
 * holder and posts TaskExecutor.MSG_DONE, with progress messages at 10, 70 and 100 percent along
 * the way. The caller sets the public fields before run, and run writes result and savedPath
 * before the done message is posted.
 */
package app.job;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import androidx.core.util.Pair;

import com.fenvaro.cutoutfilterlib.filter.ImageFilterFx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.filter.FilterHolder;
import app.worker.TaskExecutor;
import k5.ImageSource;

/**
 * Filters a cut-out (the picture at image.path, or the given bitmap) with filterPair and saves the
 * result as a PNG next to it under saveName; holder, when set, gets the saved path and picture. The
 * result goes to listener through handler (on the main thread).
 */
public class CutoutTask implements Runnable {
    public interface Listener {
        void onProgress(CutoutTask task, int percent);

        void onTaskDone(CutoutTask task);
    }

    public final ImageSource image;
    public Bitmap source;
    public final String saveName;
    public Pair<Class<ImageFilterFx>, Object> filterPair;
    public FilterHolder holder;
    public Listener listener;
    public Listener progressListener;
    public Handler handler;
    /** The filtered picture and its file, once done. */
    public Bitmap result;
    public String savedPath;

    public CutoutTask(ImageSource image, Bitmap source) {
        this(image, source, null);
    }

    public CutoutTask(ImageSource image, Bitmap source, String saveName) {
        this.image = image;
        this.source = source;
        this.saveName = saveName;
    }

    @Override
    public void run() {
        // Progress is posted only while both progressListener and handler are set, so when no
        // handler has been given, this and the later reports send nothing.
        report(10);
        Bitmap input = source;
        // A readable file at image.path wins over source. If decoding throws, input keeps source,
        // but a file that decodes to null leaves input null, and then nothing is filtered or
        // saved.
        if (image != null && image.path != null && new File(image.path).isFile()) {
            try (InputStream in = new FileInputStream(image.path)) {
                input = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (input != null) {
            Bitmap filtered = input;
            if (filterPair != null) {
                try {
                    // The filter class is built through its no-argument constructor on each run.
                    // When that reflection fails, filtered stays the unfiltered input.
                    filtered = filterPair.first.newInstance().apply(input, filterPair.second);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }
            report(70);
            result = filtered;
            savedPath = save(filtered);
        }
        report(100);
        // holder changes only after a successful save, so a failed save leaves its path and
        // needsFilter as they were.
        if (holder != null && savedPath != null) {
            holder.savedPath = savedPath;
            holder.needsFilter = false;
        }
        if (handler == null) {
            handler = new TaskExecutor.DefaultHandler(this);
        }
        handler.sendEmptyMessage(TaskExecutor.MSG_DONE);
    }

    private String save(Bitmap bitmap) {
        File dir = image != null && image.path != null ? new File(image.path).getParentFile() : null;
        if (dir == null) {
            return null;
        }
        // A saveName of "cut" gives cut.png and "cut.png" stays cut.png. With no name, the file is
        // filtered_ plus the current milliseconds, and an existing file of that name is
        // overwritten.
        String name = (saveName == null || saveName.isEmpty() ? "filtered_" + System.currentTimeMillis() : saveName);
        File file = new File(dir, name.endsWith(".png") ? name : name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void report(int percent) {
        if (progressListener != null && handler != null) {
            handler.obtainMessage(TaskExecutor.MSG_PROGRESS, percent, 0).sendToTarget();
        }
    }
}
