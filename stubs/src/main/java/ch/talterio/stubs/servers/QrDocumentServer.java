// Server replacement for the QR document server (REST) that 001
// pub/gr/nat/attachments/capture/QrDocumentCapture (setting jastine.pub.attachments.qr.server.url) and the
// QR attachment download of 003 use: a document is created, the scanning device uploads it AES-encrypted
// with the key from the QR code, and the program downloads it. Listens on 127.0.0.1; start:
// java ... ch.talterio.stubs.servers.QrDocumentServer [port] [minutes a document is kept].
package ch.talterio.stubs.servers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Below {@value #BASE}:
 * <ul>
 * <li>POST documents: creates a document slot, answers {@code {"uuid","created","expires"}};</li>
 * <li>PUT documents/{uuid}: stores the (encrypted) document; 404 unknown, 410 expired, 400 empty;</li>
 * <li>GET documents/{uuid}: the stored bytes; 404 while nothing was uploaded;</li>
 * <li>POST capture?param=...: the scanning device's side for a try by hand: the QR code's parameter
 * (base64 JSON with uuid, key, host, created, expires, hash) and a PDF as body; the hash is checked, the
 * PDF wrapped as {@code {"document": base64}} and AES-encrypted with the key, as a device does, then
 * stored.</li>
 * </ul>
 */
public class QrDocumentServer {
    public static final int DEFAULT_PORT = 18084;
    public static final String BASE = "/esoftax/esoftaxqr/1.0/";

    private static final class Slot {
        final String created;
        final String expires;
        final long expiresAt;
        volatile byte[] document;

        Slot(String created, String expires, long expiresAt) {
            this.created = created;
            this.expires = expires;
            this.expiresAt = expiresAt;
        }
    }

    private final long keepMillis;
    private final Map<String, Slot> slots = new ConcurrentHashMap<String, Slot>();

    public QrDocumentServer(int keepMinutes) {
        this.keepMillis = keepMinutes * 60L * 1000L;
    }

    public static HttpServer start(int port, int keepMinutes) throws IOException {
        final QrDocumentServer handler = new QrDocumentServer(keepMinutes);
        HttpServer server = Http.create(port);
        server.createContext(BASE, exchange -> handler.handle(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        int minutes = args.length > 1 ? Integer.parseInt(args[1]) : 60;
        start(port, minutes);
        System.out.println("QR document server: http://127.0.0.1:" + port + "  (documents " + BASE + "documents, device upload "
                + BASE + "capture)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(BASE.length());
            String method = exchange.getRequestMethod();
            if (path.equals("documents") && method.equals("POST")) {
                create(exchange);
            } else if (path.startsWith("documents/") && method.equals("PUT")) {
                upload(exchange, path.substring("documents/".length()), Http.body(exchange));
            } else if (path.startsWith("documents/") && method.equals("GET")) {
                download(exchange, path.substring("documents/".length()));
            } else if (path.equals("capture") && method.equals("POST")) {
                capture(exchange);
            } else {
                Http.status(exchange, 404);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Http.status(exchange, 500);
        }
    }

    @SuppressWarnings("unchecked")
    private void create(HttpExchange exchange) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        long now = System.currentTimeMillis();
        Slot slot = new Slot(format.format(new Date(now)), format.format(new Date(now + keepMillis)), now + keepMillis);
        String uuid = UUID.randomUUID().toString();
        slots.put(uuid, slot);
        JSONObject json = new JSONObject();
        json.put("uuid", uuid);
        json.put("created", slot.created);
        json.put("expires", slot.expires);
        Http.send(exchange, 200, "application/json", json.toJSONString());
    }

    private Slot live(String uuid) {
        Slot slot = slots.get(uuid);
        if (slot != null && System.currentTimeMillis() > slot.expiresAt) {
            slots.remove(uuid);
            return null;
        }
        return slot;
    }

    private void upload(HttpExchange exchange, String uuid, byte[] data) throws IOException {
        if (!slots.containsKey(uuid)) {
            Http.status(exchange, 404);
            return;
        }
        Slot slot = live(uuid);
        if (slot == null) {
            Http.status(exchange, 410);
            return;
        }
        if (data.length == 0) {
            Http.status(exchange, 400);
            return;
        }
        slot.document = data;
        Http.status(exchange, 200);
    }

    private void download(HttpExchange exchange, String uuid) throws IOException {
        Slot slot = live(uuid);
        if (slot == null || slot.document == null) {
            Http.status(exchange, 404);
            return;
        }
        Http.send(exchange, 200, "application/octet-stream", slot.document);
    }

    @SuppressWarnings("unchecked")
    private void capture(HttpExchange exchange) throws IOException {
        byte[] pdf = Http.body(exchange);
        // the device sends the base64 text as it stands, so a '+' in it is no space
        String raw = exchange.getRequestURI().getRawQuery();
        String param = Http.params(raw == null ? null : raw.replace("+", "%2B")).get("param");
        JSONObject request;
        try {
            request = (JSONObject) new JSONParser().parse(new String(Base64.getMimeDecoder().decode(param), StandardCharsets.UTF_8));
            String check = "" + request.get("uuid") + request.get("key") + request.get("host") + request.get("created") + request.get("expires");
            String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(check.getBytes(StandardCharsets.UTF_8)));
            if (!hash.equals(request.get("hash"))) {
                Http.status(exchange, 400);
                return;
            }
            JSONObject wrapped = new JSONObject();
            wrapped.put("document", Base64.getEncoder().encodeToString(pdf));
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getMimeDecoder().decode((String) request.get("key")), "AES"));
            upload(exchange, (String) request.get("uuid"), cipher.doFinal(wrapped.toJSONString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Http.status(exchange, 400);
        }
    }
}
