/*
 * Stand-in for the walking app's backend HTTP API, which cannot be had here.
 *
 * It serves, on 127.0.0.1 only, the /api/... endpoints the Android app calls (paths, parameters and
 * JSON shapes as written down in the project's API notes): the {status,name,message} envelope on
 * the endpoints that declare it, unwrapped bodies elsewhere, list pages as items/_links/_meta.
 * State lives in memory and is seeded from data/seed.json; the placeholder images, PDF and video under
 * data/uploads/ and any uploaded file are served under /uploads/. Nothing is persisted.
 *
 * In tests: BackendServer.start(0), then baseUrl(), lastSmsCode(phone) and stop(). By hand, from the
 * project root: java -cp <classes>:<gson-2.8.9.jar> -Dserver.port=8089 walking.server.BackendServer
 * (SMS codes are printed to the log; the seeded demo account is 13800000001 / 123456).
 */
package walking.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    private static final int MAX_BODY = 30 * 1024 * 1024;

    /** Last SMS code per phone, over all instances: lets in-process tests read the "SMS". */
    private static final Map<String, String> LAST_SMS = new ConcurrentHashMap<>();

    /** The server started last and its state: in-process tests set their input on it (the hooks below). */
    private static volatile BackendServer last;
    private static volatile Store lastStore;

    private HttpServer http;
    private final ExecutorService pool;
    private final Api api;

    private BackendServer(ExecutorService pool, Api api) {
        this.pool = pool;
        this.api = api;
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            Store store = new Store();
            BackendServer server = new BackendServer(pool, new Api(store));
            server.listen(new InetSocketAddress("127.0.0.1", port));
            log("listening on " + server.baseUrl());
            last = server;
            lastStore = store;
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void listen(InetSocketAddress address) throws IOException {
        http = HttpServer.create(address, 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /**
     * For tests: the server started last stops listening, as a backend that cannot be reached, or (true) listens
     * again on its port, with its state.
     */
    public static void setReachable(boolean reachable) throws IOException {
        if (reachable) {
            last.listen(last.http.getAddress());
        } else {
            last.http.stop(0);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The code most recently "sent" to this phone by any instance, or null. */
    public static String lastSmsCode(String phone) {
        return LAST_SMS.get(phone);
    }

    /** For tests: adds a node to category cid, a copy of its first one with this title; returns its id. */
    public static long addNodeTitled(int cid, String title) {
        synchronized (last.api) {
            return lastStore.addNode(cid, title);
        }
    }

    /** For tests: the Android version the config answers with, and the APK it names, served at apkPath (none if null). */
    public static void setAndroidVersion(String version, String apkPath, byte[] apk) {
        synchronized (last.api) {
            if (apk != null) lastStore.uploads.put(apkPath, new Store.Upload("application/vnd.android.package-archive", apk));
            lastStore.version.addProperty("android", apk == null ? "" : last.baseUrl() + apkPath.substring(1));
            lastStore.version.addProperty("androidVersion", version);
        }
    }

    /** For tests: adds a node of category cid, given as in seed.json with an id not in use. */
    public static void addNode(int cid, String json) {
        JsonObject node = JsonParser.parseString(json).getAsJsonObject();
        node.addProperty("category_id", cid);
        synchronized (last.api) {
            lastStore.nodes.put(node.get("id").getAsLong(), node);
        }
    }

    /** For tests: removes a node; returns it as addNode takes it, or null if there is none. */
    public static String removeNode(long id) {
        synchronized (last.api) {
            JsonObject node = lastStore.nodes.remove(id);
            return node == null ? null : Store.GSON.toJson(node);
        }
    }

    static void recordSms(String phone, String type, String code) {
        LAST_SMS.put(phone, code);
        log("SMS to " + phone + " (" + type + "): code " + code);
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    public static void main(String[] args) throws InterruptedException {
        start(Integer.parseInt(System.getProperty("server.port", "8089")));
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ------------------------------------------------------------------------

    /** An error answer: HTTP status plus a {status:0,name,message} body. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String name;

        ApiError(int code, String name, String message) {
            super(message);
            this.code = code;
            this.name = name;
        }
    }

    /** A non-JSON answer (files, pages, the splash text). */
    record Raw(String contentType, byte[] body) { }

    /** A file part of a multipart body. */
    record Part(String name, String filename, byte[] data) { }

    /** One request, with decoded query, form/JSON body and the caller (null when anonymous). */
    static final class Request {
        final String method, path, rawQuery, host;
        final Map<String, String> query;
        final Map<String, String> form = new LinkedHashMap<>();
        final List<Part> parts = new ArrayList<>();
        JsonObject json;
        Store.User user;

        Request(String method, String path, String rawQuery, String host) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery == null ? "" : rawQuery;
            this.host = host;
            this.query = parsePairs(this.rawQuery);
        }

        String q(String name) {
            return query.getOrDefault(name, "");
        }

        /** A body field from the JSON or form body; "" if absent. */
        String f(String name) {
            if (json != null) {
                JsonElement e = json.get(name);
                return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return form.getOrDefault(name, "");
        }

        String base() {
            return "http://" + host;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        int code = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            Request r = new Request(method, URLDecoder.decode(path, StandardCharsets.UTF_8),
                    ex.getRequestURI().getRawQuery(), host == null ? "127.0.0.1:" + port() : host);
            readBody(ex, r);
            Object result;
            synchronized (api) {
                result = api.handle(r);
            }
            if (result instanceof Raw raw) {
                type = raw.contentType();
                out = raw.body();
            } else {
                out = Store.GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            code = e.code;
            out = errorBody(e.name, e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            out = errorBody("Internal Server Error", String.valueOf(e));
            e.printStackTrace();
        }
        log(method + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (var body = ex.getResponseBody()) {
            body.write(out);
        }
    }

    private static byte[] errorBody(String name, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("name", name);
        o.addProperty("message", message);
        return Store.GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void readBody(HttpExchange ex, Request r) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readNBytes(MAX_BODY + 1);
        }
        if (body.length > MAX_BODY) throw new ApiError(413, "Payload Too Large", "请求体过大");
        String header = ex.getRequestHeaders().getFirst("Content-Type");
        String type = header == null ? "" : header.toLowerCase();
        if (body.length == 0) return;
        if (type.startsWith("application/json")) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (!e.isJsonObject()) throw new ApiError(400, "Bad Request", "请求体须为 JSON 对象");
                r.json = e.getAsJsonObject();
            } catch (JsonSyntaxException e) {
                throw new ApiError(400, "Bad Request", "JSON 格式错误");
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            r.form.putAll(parsePairs(new String(body, StandardCharsets.UTF_8)));
        } else if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(header);   // boundary keeps its case
            if (!m.find()) throw new ApiError(400, "Bad Request", "multipart 缺少 boundary");
            parseMultipart(body, m.group(1), r);
        }
    }

    /** a=1&b%5Bc%5D=2 → ordered map of decoded names and values; the first of repeated names wins. */
    static Map<String, String> parsePairs(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "Bad Request", "参数编码错误: " + name);
            }
        }
        return map;
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
        Pattern filePattern = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;                                         // closing delimiter
            }
            start += 2;                                        // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            int he = indexOf(body, headerEnd, start);
            if (next < 0 || he < 0 || he > next) break;
            String headers = new String(body, start, he - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2));
            String disposition = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    disposition = line.substring(line.indexOf(':') + 1);
                }
            }
            Matcher nm = namePattern.matcher(disposition);
            Matcher fm = filePattern.matcher(disposition);
            String name = nm.find() ? nm.group(1) : "";
            if (fm.find()) {
                r.parts.add(new Part(name, fm.group(1), data));
            } else {
                r.form.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
