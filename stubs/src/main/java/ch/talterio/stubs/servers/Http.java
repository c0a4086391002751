// Part of the server replacements: small helpers the REST replacements share (on the JDK's
// com.sun.net.httpserver).
package ch.talterio.stubs.servers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

final class Http {
    private Http() {
    }

    /** A server on 127.0.0.1:port with a small thread pool (not yet started). */
    static HttpServer create(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        return server;
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        return UploadStore.readAll(exchange.getRequestBody());
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
        exchange.close();
    }

    static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    static void status(HttpExchange exchange, int status) throws IOException {
        send(exchange, status, "text/plain; charset=UTF-8", String.valueOf(status));
    }

    /** The parameters of a query or form body (name=value&...), decoded. */
    static Map<String, String> params(String query) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return result;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(decode(name), decode(value));
        }
        return result;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** The file under root that a relative path names, or null when it would leave root. */
    static File inside(File root, String relative) throws IOException {
        File base = root.getCanonicalFile();
        File file = new File(base, relative).getCanonicalFile();
        return file.getPath().startsWith(base.getPath() + File.separator) || file.equals(base) ? file : null;
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (n.endsWith(".properties") || n.endsWith(".txt")) {
            return "text/plain; charset=ISO-8859-1";
        }
        if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html; charset=UTF-8";
        }
        if (n.endsWith(".json")) {
            return "application/json";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".xml")) {
            return "application/xml";
        }
        return "application/octet-stream";
    }
}
