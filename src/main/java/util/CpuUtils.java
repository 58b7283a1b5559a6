package util;

import java.io.FileInputStream;
import java.io.FileFilter;
import java.io.IOException;
import java.util.regex.Pattern;

public final class CpuUtils {

    /** Matches the per-core directories cpu0, cpu1, ... */
    public static final FileFilter cpuFilter = file -> Pattern.matches("cpu[0-9]+", file.getName());

    private CpuUtils() {
    }

    /**
     * Reads a core list such as "0-7" (as in /sys/devices/system/cpu/possible) and returns the count, or -1.
     */
    public static int getCoresFromFile(String file) {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buff = new byte[128];
            int count = in.read(buff);
            String text = count > 0 ? new String(buff, 0, count).trim() : "";
            if (!text.matches("0-[\\d]+$")) {
                return -1;
            }
            return Integer.parseInt(text.substring(2)) + 1;
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    /**
     * The number that follows position index on the same line, or -1.
     */
    public static int extractValue(int index, byte[] buffer) {
        while (index < buffer.length && buffer[index] != '\n') {
            if (Character.isDigit(buffer[index])) {
                int start = index;
                while (index < buffer.length && Character.isDigit(buffer[index])) {
                    index++;
                }
                return Integer.parseInt(new String(buffer, start, index - start));
            }
            index++;
        }
        return -1;
    }
}
