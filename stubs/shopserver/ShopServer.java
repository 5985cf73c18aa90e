// A plain stand-in for the shop's API server (MyUrl's paths), which is not rebuilt: a small HTTP server on
// 127.0.0.1 that keeps its state in memory, seeds it at start and reset, and answers from that state.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Routes are the paths under /api/ (index/* open, user/* and pay/* need the token from Login); /img/NAME
 * serves a solid-colour placeholder PNG and /files/NAME an uploaded file. Answers are {"code":..,"msg":..}.
 */
public final class ShopServer {

    interface Route {
        Object answer(Req r) throws Exception;
    }

    /** A request's fields (query, form or multipart text parts), its uploaded files as URLs, and its user. */
    static final class Req {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, String> files = new HashMap<>();
        User user;

        String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v.trim();
        }

        /** The field's value, or a failure naming the field when it is empty. */
        String need(String key, String name) {
            if (get(key).isEmpty()) throw new Fail("400", "请填写" + name);
            return get(key);
        }
    }

    /** One account: its profile fields in profile and its records in named lists. */
    static final class User {
        final JSONObject profile = new JSONObject();
        final Map<String, List<JSONObject>> lists = new HashMap<>();
        double money, bond;

        List<JSONObject> list(String name) {
            return lists.computeIfAbsent(name, k -> new ArrayList<>());
        }

        String field(String key) {
            return profile.optString(key);
        }
    }

    /**
     * Thrown by a route to answer a failure code with a readable message; returned by a route whose success
     * has another code than "200" (SendSms and RemindBuyers answer "0").
     */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final int PAGE_SIZE = 5;
    static final Map<String, Route> routes = new HashMap<>();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, User> tokens = new HashMap<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static JSONArray catalogue;
    static String host;
    static int nextId;
    private static HttpServer server;

    static {
        AccountApi.register();
        OrderApi.register();
        MoneyApi.register();
    }

    private ShopServer() {
    }

    /** Starts the server once (later calls return the same URL) and gives the API base URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                // The dispatcher thread takes the daemon state of the thread that starts it, so that a
                // program that uses the server can still end.
                final IOException[] error = new IOException[1];
                Thread t = new Thread(() -> {
                    try {
                        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                        s.createContext("/", ShopServer::handle);
                        s.setExecutor(Executors.newCachedThreadPool(r -> {
                            Thread w = new Thread(r, "shopserver");
                            w.setDaemon(true);
                            return w;
                        }));
                        s.start();
                        server = s;
                    } catch (IOException e) {
                        error[0] = e;
                    }
                });
                t.setDaemon(true);
                t.start();
                t.join();
                if (error[0] != null) throw error[0];
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("shop server did not start", e);
            }
            host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            reset();
        }
        return host + "api/";
    }

    /** Drops every change and seeds the state again. */
    public static synchronized void reset() {
        users.clear();
        tokens.clear();
        codes.clear();
        files.clear();
        nextId = 1000;
        Seed.seed();
    }

    /** The last code that SendSms sent to this number, or null. */
    public static synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", png(path));
            return;
        }
        if (path.startsWith("/files/")) {
            byte[] b;
            synchronized (ShopServer.class) {
                b = files.get(path.substring(7));
            }
            send(ex, b == null ? 404 : 200, "image/jpeg", b == null ? new byte[0] : b);
            return;
        }
        Req r = parse(ex);
        String out;
        synchronized (ShopServer.class) {
            try {
                Route route = path.startsWith("/api/") ? routes.get(path.substring(5)) : null;
                if (route == null) throw new Fail("404", "接口不存在");
                if (!path.startsWith("/api/index/")) {
                    r.user = tokens.get(r.get("token"));
                    if (r.user == null) throw new Fail("401", "请重新登录");
                }
                Object msg = route.answer(r);
                if (msg instanceof Fail) throw (Fail) msg;
                out = o("code", "200", "msg", msg).toString();
            } catch (Fail f) {
                out = "{\"code\":\"" + f.code + "\",\"msg\":" + JSONObject.quote(f.getMessage()) + "}";
            } catch (Exception e) {
                e.printStackTrace();
                out = "{\"code\":\"500\",\"msg\":\"服务器错误\"}";
            }
        }
        send(ex, 200, "application/json;charset=utf-8", out.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Reads the query, then a urlencoded or multipart body; uploaded files are kept and named by URL. */
    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher n = name.matcher(h < 0 ? "" : part.substring(0, h));
                if (!n.find()) continue;
                String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                Matcher f = file.matcher(part.substring(0, h));
                if (!f.find()) {
                    r.fields.put(n.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
                } else if (!value.isEmpty()) {
                    r.files.put(n.group(1), keep(f.group(1), value.getBytes(ISO_8859_1)));
                }
            }
        } else {
            form(r, new String(body, UTF_8));
        }
        return r;
    }

    private static void form(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            r.fields.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static synchronized String keep(String fileName, byte[] bytes) {
        String key = id() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "");
        files.put(key, bytes);
        return host + "files/" + key;
    }

    /** A 64×64 PNG of one colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        int rgb = (name.hashCode() & 0x7f7f7f) + 0x303030, size = 64;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(ISO_8859_1));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // Helpers shared by the route files.

    static Fail fail(String msg) {
        return new Fail("400", msg);
    }

    static String id() {
        return String.valueOf(nextId++);
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static String img(String name) {
        return host + "img/" + name + ".png";
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** A JSON object from key/value pairs. */
    static JSONObject o(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** A copy of the given keys of a record. */
    static JSONObject pick(JSONObject from, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.opt(k));
        return o;
    }

    static JSONObject find(List<JSONObject> rows, String key, String value, String missing) {
        for (JSONObject o : rows) if (o.optString(key).equals(value)) return o;
        throw fail(missing);
    }

    /** The rows of the requested page ("page", 1-based, PAGE_SIZE a page). */
    static JSONArray page(List<JSONObject> rows, Req r) {
        int page = Math.max(1, r.get("page").isEmpty() ? 1 : Integer.parseInt(r.get("page")));
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) a.put(rows.get(i));
        return a;
    }
}
