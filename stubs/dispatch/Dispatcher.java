// Stand-in for the maker's promotion/xmlparser library: the statistics dispatcher. The statistics
// server cannot be had, so each event is appended as a line to files/statistics/events.log.
package dispatch;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Dispatcher {
    /** Runs the statistics work off the main thread, one task after another. */
    public final Executor executor = Executors.newSingleThreadExecutor();

    public static void dispatch(Dispatcher dispatcher, Context context, String event) {
        File dir = new File(context.getFilesDir(), "statistics");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        synchronized (dispatcher) {
            try (FileWriter writer = new FileWriter(new File(dir, "events.log"), true)) {
                writer.write(System.currentTimeMillis() + " " + event + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
