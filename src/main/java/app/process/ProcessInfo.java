/*
 * Reads the process UID and PID into a string when the class loads; the constructor only reads the
 * context's package name and stores nothing.
 */
package app.process;

import android.content.Context;

public final class ProcessInfo {

    // Builds a process description string; the result is not used.
    static {
        final int uid = android.os.Process.myUid();
        final int pid = android.os.Process.myPid();

        String log = String.valueOf(
                "UID: [" + uid + "]  PID: [" + pid + "] ");
        if ("SplitInstallInfoProvider".length() != 0) {
            log.concat("SplitInstallInfoProvider");
        }
    }

    public ProcessInfo(Context context) {
        context.getPackageName();
    }
}
