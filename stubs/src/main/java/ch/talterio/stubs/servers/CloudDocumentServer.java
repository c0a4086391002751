// Server replacement for the cloud document service (REST) that 003 pub/vs/nat/cloud/*
// (setting jastine.pub.attachments.cloud.url) signs in to, lists and downloads documents from, with a
// plain stand-in for its OAuth sign-in page (003 cloud/login/LoginDialog). Listens on 127.0.0.1; start:
// java ... ch.talterio.stubs.servers.CloudDocumentServer [port] [directory].
package ch.talterio.stubs.servers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The documents are the PDF files of {@code <directory>/<user name>/<user id>/}; users sign in with a line
 * {@code <username>=<password>} of {@code <directory>/accounts.properties}. Two spaces: "Metadata" (id
 * {@value #METADATA_SPACE}; per document a folder named like it, holding {@code preview.0.jpg}, the first page
 * rendered, and {@code meta.json}) and "Documents" (id {@value #DOCUMENTS_SPACE}; the PDF files).
 * <ul>
 * <li>POST api/login {"username","password"} (or {"username":"code","password":<a code the sign-in page issued>}):
 * 200 with a session cookie, 400 for wrong credentials or an unknown or used code;</li>
 * <li>GET api/getLoginInformation: {"isLoginRequired": "true"|"false"} for the cookie sent;</li>
 * <li>GET api/getSpaces, api/getFullFolderContent?spaceId=&amp;filePath=/user/id&amp;trashed=false,
 * files/{space}/{user}/{id}/{name}: 401 without a valid session;</li>
 * <li>GET/POST oauth/authorize?redirect_uri=&amp;state=: a plain sign-in form; on success a redirect to
 * redirect_uri?code=...&amp;state=... (oauth/done is a page such a redirect may point to; it sets the window status, which a sign-in web view watches).</li>
 * </ul>
 */
public class CloudDocumentServer {
    public static final int DEFAULT_PORT = 18085;
    static final long METADATA_SPACE = 1;
    static final long DOCUMENTS_SPACE = 2;
    static final String COOKIE = "CLOUDSESSION";

    private final File root;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** Codes issued by the sign-in page, each good for one api/login as {"username":"code","password":code}. */
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    public CloudDocumentServer(File root) {
        this.root = root;
    }

    public static HttpServer start(int port, File root) throws IOException {
        final CloudDocumentServer handler = new CloudDocumentServer(root);
        HttpServer server = Http.create(port);
        server.createContext("/", exchange -> handler.handle(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "cloud-files");
        start(port, dir);
        System.out.println("Cloud document service: http://127.0.0.1:" + port + "  (documents of " + dir.getAbsolutePath()
                + ", sign-in page /oauth/authorize)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().substring(1);
            String method = exchange.getRequestMethod();
            if (path.equals("api/login") && method.equals("POST")) {
                login(exchange);
            } else if (path.equals("oauth/authorize")) {
                authorize(exchange);
            } else if (path.equals("oauth/done")) {
                Http.send(exchange, 200, "text/html; charset=UTF-8", "<html><body onload=\"window.status='Angemeldet'\"><p>Angemeldet.</p></body></html>");
            } else if (path.equals("api/getLoginInformation")) {
                JSONObject json = new JSONObject();
                json.put("isLoginRequired", signedIn(exchange) ? "false" : "true");
                Http.send(exchange, 200, "application/json", json.toJSONString());
            } else if (!signedIn(exchange)) {
                Http.status(exchange, 401);
            } else if (path.equals("api/getSpaces")) {
                spaces(exchange);
            } else if (path.equals("api/getFullFolderContent")) {
                folder(exchange);
            } else if (path.startsWith("files/") && method.equals("GET")) {
                file(exchange, path.substring("files/".length()).split("/", 4));
            } else {
                Http.status(exchange, 404);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.status(exchange, 500);
        }
    }

    private boolean checkPassword(String username, String password) throws IOException {
        if (username == null || password == null) {
            return false;
        }
        Properties accounts = new Properties();
        File f = new File(root, "accounts.properties");
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                accounts.load(in);
            }
        }
        String expected = accounts.getProperty(username);
        return expected != null && expected.equals(password);
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private void login(HttpExchange exchange) throws IOException {
        JSONObject request;
        try {
            request = (JSONObject) new JSONParser().parse(new String(Http.body(exchange), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Http.status(exchange, 400);
            return;
        }
        boolean byCode = "code".equals(request.get("username")) && codes.remove(request.get("password"));
        if (!byCode && !checkPassword((String) request.get("username"), (String) request.get("password"))) {
            Http.status(exchange, 400);
            return;
        }
        String session = token();
        sessions.add(session);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/; HttpOnly");
        Http.send(exchange, 200, "application/json", "{}");
    }

    private boolean signedIn(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(COOKIE + "=") && sessions.contains(p.substring(COOKIE.length() + 1))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The plain sign-in page; a correct sign-in redirects to redirect_uri with a code and the state. */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(Http.params(new String(Http.body(exchange), StandardCharsets.UTF_8)));
        }
        String redirect = params.getOrDefault("redirect_uri", "");
        String state = params.getOrDefault("state", "");
        boolean failed = false;
        if ("POST".equals(exchange.getRequestMethod())) {
            if (checkPassword(params.get("username"), params.get("password")) && !redirect.isEmpty()) {
                String code = token();
                codes.add(code);
                String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state="
                        + java.net.URLEncoder.encode(state, "UTF-8");
                exchange.getResponseHeaders().set("Location", location);
                Http.send(exchange, 302, "text/plain; charset=UTF-8", location);
                return;
            }
            failed = true;
        }
        String page = "<html><head><title>Anmeldung</title></head><body><h3>Anmeldung</h3>"
                + (failed ? "<p>Benutzername oder Passwort falsch.</p>" : "")
                + "<form method=\"post\" action=\"/oauth/authorize\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + html(redirect) + "\">"
                + "<input type=\"hidden\" name=\"state\" value=\"" + html(state) + "\">"
                + "<p>Benutzername <input name=\"username\"></p><p>Passwort <input type=\"password\" name=\"password\"></p>"
                + "<p><input type=\"submit\" value=\"Anmelden\"></p></form></body></html>";
        Http.send(exchange, 200, "text/html; charset=UTF-8", page);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @SuppressWarnings("unchecked")
    private void spaces(HttpExchange exchange) throws IOException {
        JSONArray array = new JSONArray();
        array.add(space(METADATA_SPACE, "Metadata"));
        array.add(space(DOCUMENTS_SPACE, "Documents"));
        Http.send(exchange, 200, "application/json", array.toJSONString());
    }

    @SuppressWarnings("unchecked")
    private static JSONObject space(long id, String name) {
        JSONObject json = new JSONObject();
        json.put("id", Long.valueOf(id));
        json.put("name", name);
        return json;
    }

    /** The user folder (filePath=/user/id): in Metadata one folder per PDF, in Documents the PDF files. */
    @SuppressWarnings("unchecked")
    private void folder(HttpExchange exchange) throws IOException {
        Map<String, String> params = Http.params(exchange.getRequestURI().getRawQuery());
        long space;
        try {
            space = Long.parseLong(params.getOrDefault("spaceId", ""));
        } catch (NumberFormatException e) {
            Http.status(exchange, 400);
            return;
        }
        File dir = Http.inside(root, params.getOrDefault("filePath", ""));
        if ((space != METADATA_SPACE && space != DOCUMENTS_SPACE) || dir == null) {
            Http.status(exchange, 400);
            return;
        }
        JSONArray array = new JSONArray();
        File[] files = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".pdf"));
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                JSONObject entry = new JSONObject();
                entry.put("name", f.getName());
                entry.put("isDir", Boolean.valueOf(space == METADATA_SPACE));
                entry.put("size", Long.valueOf(f.length()));
                entry.put("modified", Long.valueOf(f.lastModified()));
                array.add(entry);
            }
        }
        Http.send(exchange, 200, "application/json", array.toJSONString());
    }

    /** files/{space}/{user}/{id}/{name}; in Metadata name is {@code <document>/preview.0.jpg} or {@code <document>/meta.json}. */
    @SuppressWarnings("unchecked")
    private void file(HttpExchange exchange, String[] parts) throws IOException {
        if (parts.length < 4) {
            Http.status(exchange, 404);
            return;
        }
        String user = Http.decode(parts[1]);
        String id = Http.decode(parts[2]);
        String name = Http.decode(parts[3]);
        if (parts[0].equals(String.valueOf(DOCUMENTS_SPACE))) {
            File pdf = Http.inside(root, user + "/" + id + "/" + name);
            if (pdf == null || !pdf.isFile()) {
                Http.status(exchange, 404);
                return;
            }
            Http.send(exchange, 200, "application/pdf", Files.readAllBytes(pdf.toPath()));
            return;
        }
        int slash = name.lastIndexOf('/');
        File pdf = slash < 0 ? null : Http.inside(root, user + "/" + id + "/" + name.substring(0, slash));
        if (!parts[0].equals(String.valueOf(METADATA_SPACE)) || pdf == null || !pdf.isFile()) {
            Http.status(exchange, 404);
            return;
        }
        String entry = name.substring(slash + 1);
        try (PDDocument doc = PDDocument.load(pdf)) {
            if (entry.equals("preview.0.jpg")) {
                BufferedImage image = new PDFRenderer(doc).renderImage(0, 0.5f);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", out);
                Http.send(exchange, 200, "image/jpeg", out.toByteArray());
            } else if (entry.equals("meta.json")) {
                JSONObject meta = new JSONObject();
                meta.put("name", pdf.getName());
                meta.put("size", Long.valueOf(pdf.length()));
                meta.put("pages", Long.valueOf(doc.getNumberOfPages()));
                meta.put("modified", Long.valueOf(pdf.lastModified()));
                String title = doc.getDocumentInformation().getTitle();
                meta.put("title", title == null ? pdf.getName() : title);
                Http.send(exchange, 200, "application/json", meta.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else {
                Http.status(exchange, 404);
            }
        }
    }
}
