// Stand-in for the app's REST backend (WebService.Base, https://app-backend.example/) and for FCM's
// legacy send call (POST https://fcm.googleapis.com/fcm/send): one small HTTPS server, state in memory.
// This file: start-up, HTTP plumbing (query, form and multipart bodies), the uploads/ files and FCM.
// Api.java: the endpoints under service/.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Main {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();

    /** A file sent in a multipart body. */
    record FilePart(String field, String filename, byte[] data) {}

    /** One request: query and body parameters merged (body wins), uploaded files, the auth token. */
    static final class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final List<FilePart> files = new ArrayList<>();
        String authToken;

        /** The first of the names that was sent, trimmed; null when none was. */
        String p(String... names) {
            for (String n : names) if (params.containsKey(n)) return params.get(n).trim();
            return null;
        }
    }

    /**
     * Arguments are name=value (keystore, host, port, data, uploads, base); each can also be given as
     * the system property backend.&lt;name&gt;.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (String a : args) {
            int i = a.indexOf('=');
            if (i > 0) opt.put(a.substring(0, i).replaceFirst("^--", ""), a.substring(i + 1));
        }
        String keystore = opt(opt, "keystore", null);
        if (keystore == null) throw new IllegalArgumentException("keystore=<PKCS12 file> is required");
        String host = opt(opt, "host", "127.0.0.1");
        int port = Integer.parseInt(opt(opt, "port", "443"));
        Path data = Paths.get(opt(opt, "data", "stubs/backend/data"));
        Path uploads = Paths.get(opt(opt, "uploads", System.getProperty("java.io.tmpdir") + "/backend-uploads"));
        Files.createDirectories(uploads);
        Api api = new Api(opt(opt, "base", "https://app-backend.example/"), data, uploads);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", ex -> {
            try {
                serve(ex, api, data, uploads);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.start();
        System.out.println("backend up on https://" + host + ":" + port + "/ data=" + data + " uploads=" + uploads);
    }

    static String opt(Map<String, String> opt, String name, String def) {
        return opt.getOrDefault(name, System.getProperty("backend." + name, def));
    }

    static void serve(HttpExchange ex, Api api, Path data, Path uploads) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        System.out.println(ex.getRequestMethod() + " /" + path);
        if (path.startsWith("uploads/")) {
            serveFile(ex, path.substring("uploads/".length()), uploads, data.resolve("uploads"));
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.equals("fcm/send")) {
            fcmSend(ex, body);
            return;
        }
        if (path.equals("fcm/sent")) { // not FCM's: the messages the stand-in accepted, for the tests to read
            synchronized (FCM_SENT) { send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(FCM_SENT).getBytes(StandardCharsets.UTF_8)); }
            return;
        }
        Req r = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) parseMultipart(body, type, r);
        else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        r.authToken = ex.getRequestHeaders().getFirst("authToken");
        Api.Result res = api.handle(path, r);
        send(ex, res.code(), "application/json; charset=utf-8", GSON.toJson(res.body()).getBytes(StandardCharsets.UTF_8));
    }

    /** uploads/… : files written at run time first, then the shipped ones; "thumb/" falls back to the image. */
    static void serveFile(HttpExchange ex, String rel, Path... roots) throws IOException {
        if (rel.contains("..")) { send(ex, 404, "text/plain", new byte[0]); return; }
        for (String name : new String[] {rel, rel.replace("thumb/", "")}) {
            for (Path root : roots) {
                Path f = root.resolve(name);
                if (Files.isRegularFile(f)) {
                    send(ex, 200, contentType(name), Files.readAllBytes(f));
                    return;
                }
            }
        }
        send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    /** Every message fcmSend accepted, in order. */
    static final List<JsonObject> FCM_SENT = new ArrayList<>();

    /** FCM's legacy HTTP API: {"to": token} or {"registration_ids": [...]}, answered per token. */
    static void fcmSend(HttpExchange ex, byte[] body) throws IOException {
        // Only the header's presence is checked here; real FCM also answers 401 when the server
        // key in it is not valid.
        if (ex.getRequestHeaders().getFirst("Authorization") == null) {
            send(ex, 401, "text/html", "<HTML><BODY>Unauthorized</BODY></HTML>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject msg;
        try {
            msg = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", "JSON_PARSING_ERROR: Unexpected token".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // This stub accepts any number of registration_ids, whereas real FCM refuses a request
        // that lists more than 1000.
        List<String> tokens = new ArrayList<>();
        // A "to" value is always treated as one device token here; real FCM also accepts a topic
        // there and then answers with a bare message_id instead of per-token results.
        if (msg.has("to")) tokens.add(msg.get("to").isJsonNull() ? "" : msg.get("to").getAsString());
        else if (msg.has("registration_ids")) for (JsonElement t : msg.getAsJsonArray("registration_ids")) tokens.add(t.getAsString());
        else {
            send(ex, 400, "text/plain", "Missing \"registration_ids\" field".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<Map<String, String>> results = new ArrayList<>();
        int ok = 0;
        for (String t : tokens) {
            // Any token that is not blank and is not the text "null" counts as delivered; real FCM
            // checks tokens against registered app instances and answers unknown ones with errors
            // such as NotRegistered.
            if (t.isBlank() || t.equals("null")) results.add(Map.of("error", "InvalidRegistration"));
            else {
                ok++;
                results.add(Map.of("message_id", "0:" + System.currentTimeMillis() + "%" + Long.toHexString(RANDOM.nextLong())));
            }
        }
        System.out.println("fcm send to " + tokens + ": " + msg.get("data") + " " + msg.get("notification"));
        synchronized (FCM_SENT) { FCM_SENT.add(msg); }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("multicast_id", RANDOM.nextLong() & Long.MAX_VALUE);
        res.put("success", ok);
        res.put("failure", tokens.size() - ok);
        // canonical_ids is fixed at 0 and no result carries registration_id, whereas real FCM
        // reports a device's newer token there.
        res.put("canonical_ids", 0);
        res.put("results", results);
        send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data; tolerates a body that ends without the closing "--boundary--". */
    static void parseMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            int end = next < 0 ? body.length : next;
            if (start + 2 <= end && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd >= 0 && headEnd <= end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = headerParam(head, "name");
                String filename = headerParam(head, "filename");
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                if (name != null) {
                    if (filename != null) r.files.add(new FilePart(name, filename, content));
                    else r.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
