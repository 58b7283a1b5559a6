package util;

import config.ServerConfig;

/**
 * The two remote folders a sticker group's files are fetched from: the CDN first, then the storage origin.
 */
public final class StickerHosts {
    private StickerHosts() {
    }

    public static String primaryUrl() {
        return ServerConfig.getBaseUrl();
    }

    public static String secondaryUrl() {
        return ServerConfig.url("https://global-storage.example/photolib/");
    }
}
