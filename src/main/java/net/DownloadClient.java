package net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import config.ServerConfig;

/**
 * The HTTP client of the download and config workers: plain GET requests with timeouts.
 */
public class DownloadClient {
    /**
     * Opens a GET of the URL, on the resource server when the setting gives one (ServerConfig); the caller reads
     * the body and disconnects. An answer other than 200 throws.
     */
    public HttpURLConnection get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerConfig.url(url)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection;
    }
}
