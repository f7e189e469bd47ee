// Stand-in server: one small HTTP server on 127.0.0.1 that serves what the app calls of Instagram, Facebook, the
// hashtag service and Firebase Remote Config, which cannot be had here. Each part answers from the data folder stubs/data and the request.
// start() points the app's host settings (system properties read by the app, with the real hosts as defaults) at it.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static StandInServer running;

    /** The data folder; -Dstubs.data overrides it. */
    public static final File DATA = new File(System.getProperty("stubs.data", "stubs/data"));

    private final HttpServer server;

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server once per JVM and sets the host settings to it. */
    public static synchronized StandInServer start() {
        if (running != null) return running;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.setExecutor(Executors.newCachedThreadPool());
            running = new StandInServer(http);
            // each part: http.createContext("/<part>/", new <Part>Handler()) and its host setting via point(...)
            InstagramPart.register(running, http);
            HashtagPart.register(running, http);
            FacebookPart.register(running, http);
            RemoteConfigPart.register(running, http);
            http.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return running;
    }

    /** http://127.0.0.1:port/ */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Sets the host setting `property` to this server's `/part/` prefix. */
    void point(String property, String part) {
        System.setProperty(property, base() + part);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a file of the data folder, or 404. */
    static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            sendJson(ex, 404, "{\"message\":\"not found\"}");
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".json") ? "application/json" : name.endsWith(".html") ? "text/html" : "image/jpeg";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }
}
