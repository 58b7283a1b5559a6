/*
 * Stand-in for the app's resource server (catalogue configs, backgrounds, stencils, stickers, fonts, images):
 * a small HTTP server that answers GET with the files of a folder as they are on disk, 404 for what is not there.
 * Start it with  java stubs/server/ResourceServer.java [port] [folder]  (defaults 8000 and stubs/server/files),
 * then run the app with the system property resource.server=http://127.0.0.1:<port>/ (see config.ServerConfig).
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class ResourceServer {
    private final HttpServer server;

    private ResourceServer(HttpServer server) {
        this.server = server;
    }

    /** Serves the folder on this machine's loopback address; port 0 takes a free port. */
    public static ResourceServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                File file = new File(folder, exchange.getRequestURI().getPath());
                if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
                    exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                    return;
                }
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, file.length());
                try (OutputStream body = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), body);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return new ResourceServer(server);
    }

    /** The server's root URL, ending in "/": the value for the app's resource.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server/files");
        ResourceServer server = start(port, folder);
        System.out.println("Serving " + folder + " at " + server.url());
    }
}
