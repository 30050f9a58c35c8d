// Stand-in for the SDK's server (outside, can't be had): local HTTP on 127.0.0.1, a free port, answering from memory.
package sdkserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The setting: system property {@value #PROPERTY} = "http://127.0.0.1:&lt;port&gt;/" (ends with '/').
 * When it is set, ServiceManager maps all its base URLs (release and debug alike) onto this one base,
 * keeping their paths: member, guest, task and pay bases = &lt;base&gt;v2/ (the code adds "gameCode/"),
 * resource and sdk bases = &lt;base&gt;, pay log = &lt;base&gt;pay/log. The paths don't collide: the API
 * lives under v2/, polls under upload/poll/, the sdk files under version/, popup/, game-ad-banners(-test)/,
 * game-point-products(-test)/ and game-tasks(-test)/; the four API bases share v2/ as in debug mode.
 * A run calls {@link #shared()} (starts one server once and sets the property) before WGSDK inits.
 */
public class SdkServer {
    public static final String PROPERTY = "wgsdk.server";

    private static SdkServer shared;

    private HttpServer http;
    private SdkApi api = new SdkApi(this);
    private final Map<String, String> content = new HashMap<>();
    private final List<Recorded> requests = new ArrayList<>();

    /** One request as it came: method, path, query + form + multipart text fields under the names sent. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        /** Whether the request carried wg_sig (the signature is not checked). */
        public final boolean signed;
        final List<SdkApi.Upload> files = new ArrayList<>();

        Recorded(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.signed = params.containsKey("wg_sig");
        }

        /** The value sent as "wg_name" or "name", "" when absent. */
        public String param(String name) {
            String value = params.get("wg_" + name);
            if (value == null) value = params.get(name);
            return value == null ? "" : value;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** Starts one server for the whole run (once) and points the setting at it. */
    public static synchronized SdkServer shared() {
        if (shared == null) {
            try {
                shared = new SdkServer().start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty(PROPERTY, shared.baseUrl());
        }
        return shared;
    }

    public synchronized SdkServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
        if (shared == this) shared = null;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** While set, every API call fails with code 503, as when the server is down for a while. */
    public volatile boolean unavailable;

    /** The state kept from what was posted (accounts, tokens, guests, payments ...). */
    public synchronized SdkApi api() {
        return api;
    }

    /** Forgets all state, put content and the request log. */
    public synchronized void reset() {
        api = new SdkApi(this);
        unavailable = false;
        content.clear();
        requests.clear();
    }

    /**
     * Sets the game operator's data at a path, e.g. "version/G1/kr.and.1.0.0.json", "game-tasks/G1.json",
     * "upload/poll/G1.json", or the data of an endpoint: "game/get-servers", "service/get-categories", "sms/get-config".
     */
    public synchronized void put(String path, String body) {
        content.put(strip(path), body);
    }

    public synchronized List<Recorded> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request whose path ends with the suffix, or null. */
    public synchronized Recorded lastRequest(String pathSuffix) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.endsWith(pathSuffix)) return requests.get(i);
        }
        return null;
    }

    /** Content at a path: what was put, else the "-test" path's plain one, else a plain default; null if none. */
    synchronized String content(String path) {
        String body = content.get(path);
        String[] seg = path.split("/", 2);
        String first = seg[0].endsWith("-test") ? seg[0].substring(0, seg[0].length() - 5) : seg[0];
        if (body == null && seg.length > 1) body = content.get(first + "/" + seg[1]);
        return body != null ? body : defaultContent(first, path);
    }

    JsonElement json(String path) {
        String body = content(path);
        return body == null ? null : JsonParser.parseString(body);
    }

    private static String defaultContent(String first, String path) {
        switch (first) {
            case "version":
                return "{\"cache\":{\"purchase\":0,\"role_id_map\":0},\"policy_version\":1,\"bulletin\":false,"
                        + "\"bulletin_version\":0,\"log\":false,\"menu\":[1,1,1,1,1,1,1,1,1,1],\"multi_role\":false,"
                        + "\"facebook_share_url\":\"https://share.example/game\"}";
            case "popup":
                return "";
            case "game-ad-banners":
                return "{\"banners\":[]}";
            case "game-point-products":
                return "{\"game_shop_url\":\"\",\"products\":[]}";
            case "game-tasks":
                return "{\"game_task_url\":\"\",\"tasks\":[]}";
            case "upload":
                return path.startsWith("upload/poll/") ? "{\"data\":{}}" : null;
            case "game":
                return "{\"servers\":{\"1\":{\"1\":\"Server 1\"}},\"groups\":{\"1\":\"Server 1\"}}";
            case "service":
                return "{\"categories_v2\":[{\"id\":\"1\",\"title\":\"General\",\"ordering\":1}],"
                        + "\"types\":{\"1\":{\"1\":{\"id\":\"1\",\"title\":\"Other\",\"content\":\"\"}}}}";
            case "sms":
                return "{\"expired\":300,\"interval_time\":60,\"limit_per_day\":10,\"try_limit\":5}";
            default:
                return null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String out;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            List<SdkApi.Upload> files = new ArrayList<>();
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            } else if (contentType != null && contentType.startsWith("multipart/")) {
                parseMultipart(body, contentType, params, files);
            }
            String path = strip(ex.getRequestURI().getPath());
            Recorded rec = new Recorded(ex.getRequestMethod(), "/" + path, params);
            rec.files.addAll(files);
            synchronized (this) {
                requests.add(rec);
                if (path.startsWith("v2/")) {
                    String[] seg = path.split("/", 3);
                    out = unavailable ? SdkApi.failure(503, "service unavailable")
                            : api.call(seg[1], seg.length > 2 ? seg[2] : "", rec);
                    if (out == null) {
                        status = 404;
                        out = SdkApi.failure(404, "unknown endpoint: " + path);
                    }
                } else {
                    out = content(path);
                    if (!path.endsWith(".json")) type = "text/plain; charset=utf-8";
                    if (out == null) {
                        status = 404;
                        out = "not found: " + path;
                    }
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            out = SdkApi.failure(500, String.valueOf(e));
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String strip(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text parts go to params, file parts (with a filename) to files. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
                                       List<SdkApi.Upload> files) {
        String boundary = contentType.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) break;
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            String head = text.substring(start, headEnd);
            String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] part = new byte[next - headEnd - 4];
            System.arraycopy(body, headEnd + 4, part, 0, part.length);
            if (head.contains("filename=\"")) {
                String fileName = head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                files.add(new SdkApi.Upload(name, fileName, part));
                params.put(name, fileName);
            } else {
                params.put(name, new String(part, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }
}
