/*
 * Stand-in for the image API that the wallpaper list reads, not the real service: it lists the
 * image files of one folder, in name order, on localhost.
 *   GET /api/?page=N&per_page=M  ->  {"hits":[{"previewURL":"http://localhost:PORT/images/NAME"}, ...]}
 *   GET /images/NAME             ->  the file
 * Run: java stubs/server/imageapi/ImageApiServer.java FOLDER [PORT]   (port 8089 by default)
 */
package imageapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Answers from the sorted image files of one local folder, each request rereading it, and reads
 * only page and per_page from the query, so any other parameter such as a key or search term
 * changes nothing. A page before the first or past the end gives an empty hits list, and a missing
 * or renamed file gives 404.
 */
public final class ImageApiServer {

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            int perPage = Integer.parseInt(query.getOrDefault("per_page", "20"));
            String[] names = images(folder);
            StringJoiner hits = new StringJoiner(",", "{\"hits\":[", "]}");
            for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(names.length, page * perPage); i++) {
                String name = URLEncoder.encode(names[i], "UTF-8").replace("+", "%20");
                hits.add("{\"previewURL\":\"http://localhost:" + port + "/images/" + name + "\"}");
            }
            send(exchange, 200, "application/json", hits.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/images/", exchange -> {
            String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/images/".length()), "UTF-8");
            if (Arrays.asList(images(folder)).contains(name)) {
                send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(new File(folder, name).toPath()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static String[] images(File folder) {
        String[] names = folder.list((dir, name) -> name.matches("(?i).+\\.(jpe?g|png)"));
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        return names;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        start(folder, port);
        System.out.println("Serving " + images(folder).length + " images of " + folder + " at http://localhost:" + port + "/api/");
    }
}
