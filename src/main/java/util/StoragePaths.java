package util;

import config.ServerConfig;

/**
 * The two remote folders a sticker group's files are fetched from: the CDN first, then the storage origin.
 */
public final class StoragePaths {
    private StoragePaths() {
    }

    public static String primaryDir() {
        return ServerConfig.getBaseUrl();
    }

    public static String secondaryDir() {
        return ServerConfig.url("https://global-storage.example/photolib/");
    }
}
