package app.download;

/** Downloads the resources of the ratio presets; told back through a Callback. */
public final class DownloadHelper {
    /** Told about a preset's download. */
    public interface Callback {
    }

    private DownloadHelper() {
    }
}
