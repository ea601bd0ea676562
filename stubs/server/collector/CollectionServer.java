/*
 * Stand-in for the SDK's collection server, which can't be had here. JDK only, loopback only.
 * It does the server's work for what the SDK sends: the init call (query init=1) answers with
 * the server time, /ip with the caller's address, /conf with the hex of the gzip of the remote
 * action config, /up with whether the reported SDK version is the latest, and /app checks an
 * upload's sign = sha256hex(sha256hex(body) + appsec) with the secret of the body's "who" and
 * keeps the accepted bodies, which GET /app lists. Replies are application/json with status, msg,
 * timestamp and data.
 *
 * Run: java stubs/server/collector/CollectionServer.java PORT LATEST_VERSION INTERVAL_MS QUEUE_SIZE
 *      appkey:appsec[:action,action...]...
 */
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class CollectionServer {

    private static final Pattern WHO = Pattern.compile("\"who\":\"([^\"]*)\"");

    private final HttpServer server;
    private final String latestVersion;
    private final int reportIntervalMs;
    private final int queueSize;
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, List<String>> actions = new LinkedHashMap<>();
    private final List<String> uploads = new ArrayList<>();

    public CollectionServer(int port, String latestVersion, int reportIntervalMs, int queueSize) throws IOException {
        this.latestVersion = latestVersion;
        this.reportIntervalMs = reportIntervalMs;
        this.queueSize = queueSize;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        CollectionServer s = new CollectionServer(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]));
        for (int i = 4; i < args.length; i++) {
            String[] app = args[i].split(":", 3);
            s.addApp(app[0], app[1], app.length > 2 ? app[2].split(",") : new String[0]);
        }
        System.out.println("collection server on http://127.0.0.1:" + s.getPort());
    }

    /**
     * Registers an appkey with its secret and the action names that its remote config lists.
     */
    public synchronized void addApp(String appkey, String appsec, String... actionNames) {
        secrets.put(appkey, appsec);
        actions.put(appkey, List.of(actionNames));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The bodies of the accepted uploads, each a JSON array of events.
     */
    public synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery() == null ? "" : URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parseParams(query);
        if (path.equals("/") && params.containsKey("init")) {
            reply(ex, 200, "ok", "\"\"");
        } else if (path.equals("/ip")) {
            reply(ex, 200, "ok", quote(ex.getRemoteAddress().getAddress().getHostAddress()));
        } else if (path.equals("/conf")) {
            reply(ex, 200, "ok", quote(hex(gzip(confJson()))));
        } else if (path.equals("/up")) {
            int isNew = latestVersion.equals(params.get("v")) ? 1 : 0;
            reply(ex, 200, "ok", "{\"isnew\":" + isNew + ",\"last\":" + quote(latestVersion) + "}");
        } else if (path.equals("/app") && ex.getRequestMethod().equals("POST")) {
            Matcher who = WHO.matcher(body);
            String secret;
            synchronized (this) {
                secret = who.find() ? secrets.get(who.group(1)) : null;
            }
            if (secret == null || !sha256(sha256(body) + secret).equals(params.get("sign"))) {
                reply(ex, 401, "bad sign", "\"\"");
                return;
            }
            synchronized (this) {
                uploads.add(body);
            }
            reply(ex, 200, "ok", "\"\"");
        } else if (path.equals("/app")) {
            reply(ex, 200, "ok", "[" + String.join(",", uploads()) + "]");
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    /**
     * Reads the query text the SDK sends, a map's text such as {c=1, sign=ab12}.
     */
    private static Map<String, String> parseParams(String query) {
        Map<String, String> params = new HashMap<>();
        String text = query.startsWith("{") && query.endsWith("}") ? query.substring(1, query.length() - 1) : query;
        for (String pair : text.split(", |&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private synchronized String confJson() {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> app : actions.entrySet()) {
            List<String> names = new ArrayList<>();
            for (String name : app.getValue()) {
                names.add(quote(name));
            }
            list.add("{\"who\":" + quote(app.getKey()) + ",\"actions\":[" + String.join(",", names) + "]}");
        }
        return "{\"hpActionConf\":{\"reportIntervalMs\":" + reportIntervalMs + ",\"queueSize\":" + queueSize
                + ",\"list\":[" + String.join(",", list) + "]}}";
    }

    private static void reply(HttpExchange ex, int status, String msg, String data) throws IOException {
        byte[] out = ("{\"status\":" + status + ",\"msg\":" + quote(msg) + ",\"timestamp\":" + System.currentTimeMillis()
                + ",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
