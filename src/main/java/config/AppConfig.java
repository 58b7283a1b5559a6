package config;

/**
 * App-wide switches that the download workers read.
 */
public final class AppConfig {
    /** Downloads come from the China storage host when set; nothing sets it, so the CDN and the global host serve them. */
    public static boolean isChina;

    private AppConfig() {
    }
}
