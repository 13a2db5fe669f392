// Stand-in for Flickr's feed and photo hosts (not compiled into the app): serves the files in
// stubs/flickr/files/ by the last segment of the request path, to clients that reach it as their
// HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
// Run: java stubs/flickr/FlickrStandIn.java [port, default 8089] [files dir]
package flickr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FlickrStandIn {
    /** Starts a server on 127.0.0.1 (port 0 picks a free one) serving filesDir; returns it started. */
    public static HttpServer start(int port, Path filesDir) throws IOException {
        final Path dir = filesDir.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange, dir);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, Path dir) throws IOException {
        // A proxied request line carries an absolute URI; its path is what names the file.
        String path = exchange.getRequestURI().getPath();
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        Path redirect = dir.resolve(name + ".redirect");
        Path file = dir.resolve(name);
        String type = name.equals("photos_public.gne") ? "application/rss+xml; charset=utf-8"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".png") ? "image/png" : null;
        if (!name.isEmpty() && !name.startsWith(".") && Files.isRegularFile(redirect)) {
            String location = new String(Files.readAllBytes(redirect), StandardCharsets.UTF_8).trim();
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(302, -1);
        } else if (type != null && !name.startsWith(".") && Files.isRegularFile(file)) {
            send(exchange, 200, type, Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "Not Found\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dir = args.length > 1 ? Paths.get(args[1]) : null;
        for (String candidate : new String[] {"stubs/flickr/files", "flickr/files", "files"}) {
            if (dir == null && Files.isDirectory(Paths.get(candidate))) dir = Paths.get(candidate);
        }
        if (dir == null) throw new IOException("no files folder found; pass it as the second argument");
        HttpServer server = start(port, dir);
        System.out.println("FlickrStandIn listening on 127.0.0.1:" + server.getAddress().getPort()
                + " serving " + dir.toAbsolutePath().normalize());
    }
}
