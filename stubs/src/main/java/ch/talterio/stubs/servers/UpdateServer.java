// Server replacement for the update and news server (setting updaterurl): serves the update
// information (updateinfo.properties: product, year, version) that the updater (022 jfw.update) reads and
// the news files that 001 Start reads (<product>/<year>/news/version.txt and <product>_<language>.pdf).
// Listens on 127.0.0.1; start: java ... ch.talterio.stubs.servers.UpdateServer [port] [directory].
package ch.talterio.stubs.servers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** Serves the files of a directory by GET and HEAD (404 for what is not there); updaterurl = http://127.0.0.1:port/. */
public class UpdateServer {
    public static final int DEFAULT_PORT = 18086;

    private final File root;

    public UpdateServer(File root) {
        this.root = root;
    }

    public static HttpServer start(int port, File root) throws IOException {
        final UpdateServer handler = new UpdateServer(root);
        HttpServer server = Http.create(port);
        server.createContext("/", exchange -> handler.handle(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "update-files");
        start(port, dir);
        System.out.println("Update server: http://127.0.0.1:" + port + "/  (files of " + dir.getAbsolutePath() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            Http.status(exchange, 405);
            return;
        }
        String path = Http.decode(exchange.getRequestURI().getRawPath());
        File file = Http.inside(root, path.startsWith("/") ? path.substring(1) : path);
        if (file == null || !file.isFile()) {
            Http.status(exchange, 404);
            return;
        }
        Http.send(exchange, 200, Http.contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }
}
