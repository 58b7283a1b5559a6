package config;

/**
 * The app's one server setting. The hosts written in the code are placeholders; the system property
 * "resource.server" (for example http://127.0.0.1:8000/) points every one of them at the resource server,
 * keeping the path. The start and the tests set it; without it the URLs stay as written.
 */
public final class ServerConfig {
    public static final String SERVER_PROPERTY = "resource.server";

    private ServerConfig() {
    }

    /** Where thumbnails, downloadable files and the catalogue configs lie; paths are appended with no separator. */
    public static String getBaseUrl() {
        return url("https://cdn.example/photolib/");
    }

    /** The given URL with its scheme and host replaced by the resource server's, when the setting is given. */
    public static String url(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        String path = url.substring(url.indexOf('/', url.indexOf("://") + 3) + 1);
        return (server.endsWith("/") ? server : server + "/") + path;
    }
}
