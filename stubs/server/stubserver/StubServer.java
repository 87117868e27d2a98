// Stands in for the app's servers: the API (/pineapple/...), the key exchange, the error report
// server, the log server and the media files, on 127.0.0.1, with data in memory seeded from
// stubs/data/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Start with {@link #start(int)}; every start reads the seed again. Likes, favourites, votes,
 * comments and questions change the data, so later replies show them.
 */
public class StubServer {
    private static final String AES_KEY = "YOUR_DECRYPT_KEY";
    /** Replies of these paths are AES-encrypted before the body codec. */
    private static final List<String> ENCRYPTED = Arrays.asList(
            "/pineapple/feed/recommend", "/pineapple/feed/index", "/pineapple/feed/article");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final String baseUrl;

    private final JsonObject me;
    private final JsonArray recommend;
    private final JsonArray index;
    private final JsonObject comments;
    private final JsonObject rollComments;
    private final Map<String, JsonObject> items = new HashMap<>();
    private int lastCommentId;

    private final List<String> paths = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<String> logLines = new ArrayList<>();
    private final List<String> tokens = new ArrayList<>();
    private final List<String> sessions = new ArrayList<>();
    private final Map<String, JsonObject> failures = new HashMap<>();
    private final Set<String> nullReplies = new HashSet<>();

    private StubServer(int port) throws IOException {
        dataDir = new File(System.getProperty("stub.data", "stubs/data"));
        JsonObject seed;
        try (Reader reader = new InputStreamReader(
                Files.newInputStream(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        me = seed.getAsJsonObject("me");
        recommend = seed.getAsJsonArray("recommend");
        index = seed.getAsJsonArray("index");
        comments = seed.getAsJsonObject("comments");
        rollComments = seed.getAsJsonObject("roll_comments");
        for (JsonArray list : Arrays.asList(recommend, index)) {
            for (JsonElement item : list) {
                items.put(item.getAsJsonObject().get("id").getAsString(), item.getAsJsonObject());
            }
        }
        for (Map.Entry<String, JsonElement> post : comments.entrySet()) {
            for (JsonElement c : post.getValue().getAsJsonArray()) {
                lastCommentId = Math.max(lastCommentId, c.getAsJsonObject().get("id").getAsInt());
            }
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on the port (0 = any free port), bound to 127.0.0.1 only. */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on " + stub.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Request paths seen, in order. */
    public synchronized List<String> paths() {
        return new ArrayList<>(paths);
    }

    /** Form fields of each error report (network_error.osp). */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** JSON lines of the gzip log uploads. */
    public synchronized List<String> logLines() {
        return new ArrayList<>(logLines);
    }

    /** Tokens handed out to log config heartbeats. */
    public synchronized List<String> tokens() {
        return new ArrayList<>(tokens);
    }

    /** Sessions handed out by the key exchange. */
    public synchronized List<String> sessions() {
        return new ArrayList<>(sessions);
    }

    /** Number of key exchanges. */
    public synchronized int exchanges() {
        return sessions.size();
    }

    /** The next request to this API path is answered with this result and msg instead. */
    public synchronized void failNext(String path, int result, String msg) {
        failures.put(path, result(result, msg));
    }

    /** The next request to this API path is answered with the JSON literal null. */
    public synchronized void answerNullNext(String path) {
        nullReplies.add(path);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        synchronized (this) {
            paths.add(path);
        }
        try {
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            // The handshake reply does not depend on the request body: each call gets a fresh
            // random session and an expiry seven days from now, in seconds.
            if (path.equals("/api/handshake")) {
                JsonObject data = new JsonObject();
                data.addProperty("e", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
                data.addProperty("s", newSession());
                JsonObject reply = result(10000, "ok");
                reply.add("data", data);
                send(ex, 200, "application/json", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/can_send.osp")) {
                send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/network_error.osp")) {
                synchronized (this) {
                    reports.add(parseForm(body));
                }
                send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/log/report")) {
                send(ex, 200, "application/json", logReport(ex, body).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/pineapple/")) {
                send(ex, 200, "text/plain", Base64.getEncoder().encode(api(path, parseForm(body))));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized String newSession() {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.add(session);
        return session;
    }

    /** Heartbeat (plain JSON) gets a new token; a gzip upload is inflated and its lines kept. */
    private synchronized String logReport(HttpExchange ex, byte[] body) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("msg", "ok");
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            String text = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), StandardCharsets.UTF_8);
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    logLines.add(line.trim());
                }
            }
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            reply.addProperty("token", token);
        }
        return GSON.toJson(reply);
    }

    /** The reply bytes before the body codec: JSON, AES and Base64 text for the feed paths. */
    private byte[] api(String path, Map<String, String> form) throws Exception {
        String json;
        synchronized (this) {
            JsonObject reply = failures.remove(path);
            // Only the presence of _secdata is checked; its value is never read, and the other
            // form fields are taken as plain text.
            if (reply == null && !form.containsKey("_secdata")) {
                reply = result(0, "缺少 _secdata");
            }
            if (reply == null) {
                try {
                    JsonElement data = answer(path, form);
                    reply = result(1, "ok");
                    reply.add("data", data);
                } catch (IllegalArgumentException e) {
                    reply = result(0, e.getMessage());
                }
            }
            json = nullReplies.remove(path) ? "null" : GSON.toJson(reply).replace("{base}", baseUrl);
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        if (ENCRYPTED.contains(path)) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            bytes = Base64.getEncoder().encode(cipher.doFinal(bytes));
        }
        return bytes;
    }

    private JsonElement answer(String path, Map<String, String> form) {
        switch (path) {
            case "/pineapple/feed/recommend":
                return page(recommend, form, true);
            case "/pineapple/feed/index":
                return page(index, form, true);
            case "/pineapple/feed/article":
                return item(form.get("id"));
            case "/pineapple/feed/like": {
                JsonObject item = item(form.get("id"));
                int like = number(form.get("like"));
                if (like != item.get("like").getAsInt()) {
                    item.addProperty("like_num", item.get("like_num").getAsInt() + (like == 1 ? 1 : -1));
                }
                item.addProperty("like", like);
                return null;
            }
            case "/pineapple/feed/favorites":
                item(form.get("id")).addProperty("favorites", number(form.get("favorites")));
                return null;
            case "/pineapple/hfl_comment/get_post_comment":
                return page(postComments(form.get("post_id")), form, false);
            case "/pineapple/hfl_comment/get_post_roll_comment": {
                JsonObject data = new JsonObject();
                JsonElement list = rollComments.get(String.valueOf(form.get("post_id")));
                data.add("list", list != null ? list : new JsonArray());
                return data;
            }
            case "/pineapple/hfl_comment/vote":
                vote(form.get("post_id"), form.get("comment_id"), number(form.get("vote")));
                return null;
            case "/pineapple/hfl_comment/create_comment": {
                JsonObject c = addComment(form.get("post_id"), number(form.get("fid")), number(form.get("depth")),
                        form.get("content"));
                c.addProperty("type", form.get("type"));
                return new JsonPrimitive(c.get("id").getAsInt());
            }
            case "/pineapple/hfl_comment/create_question": {
                JsonObject c = addComment(form.get("post_id"), 0, 0, form.get("question"));
                JsonObject god = new JsonObject();
                god.addProperty("type", 1);
                god.add("content", c);
                item(form.get("post_id")).add("comment", god);
                return null;
            }
            default:
                throw new IllegalArgumentException("unknown api " + path);
        }
    }

    /** One page (1-based) of the list: {"list":[...]} and, for feeds, "total". */
    private static JsonObject page(JsonArray all, Map<String, String> form, boolean withTotal) {
        int page = form.containsKey("page") ? number(form.get("page")) : 1;
        int limit = form.containsKey("limit") ? number(form.get("limit")) : 20;
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, (page - 1) * limit); i < all.size() && i < page * limit; i++) {
            list.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        if (withTotal) {
            data.addProperty("total", all.size());
        }
        return data;
    }

    private JsonObject item(String id) {
        JsonObject item = items.get(id);
        if (item == null) {
            throw new IllegalArgumentException("内容不存在: " + id);
        }
        return item;
    }

    private JsonArray postComments(String postId) {
        JsonElement list = comments.get(String.valueOf(postId));
        return list != null ? list.getAsJsonArray() : new JsonArray();
    }

    /** Appends a comment by the stub's user to the post and raises the post's comment_num. */
    private JsonObject addComment(String postId, int fid, int depth, String content) {
        JsonObject item = item(postId);
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(++lastCommentId));
        c.addProperty("post_id", postId);
        c.addProperty("fid", String.valueOf(fid));
        c.addProperty("depth", String.valueOf(depth));
        c.addProperty("memberid", me.get("member_id").getAsString());
        c.addProperty("content", content);
        c.addProperty("ups", "0");
        c.addProperty("downs", "0");
        c.addProperty("vote", 0);
        c.addProperty("is_sup", 0);
        c.addProperty("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        c.add("member_info", me);
        if (!comments.has(postId)) {
            comments.add(postId, new JsonArray());
        }
        comments.getAsJsonArray(postId).add(c);
        item.addProperty("comment_num", item.get("comment_num").getAsInt() + 1);
        return c;
    }

    /** vote 1 / 2 sets up / down, -1 / -2 takes it back. */
    private void vote(String postId, String commentId, int vote) {
        for (JsonElement e : postComments(postId)) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("id").getAsString().equals(commentId)) {
                continue;
            }
            if (vote != 1 && vote != 2 && vote != -1 && vote != -2) {
                throw new IllegalArgumentException("bad vote " + vote);
            }
            String field = Math.abs(vote) == 1 ? "ups" : "downs";
            c.addProperty(field, String.valueOf(number(c.get(field).getAsString()) + (vote > 0 ? 1 : -1)));
            c.addProperty("vote", vote > 0 ? vote : 0);
            return;
        }
        throw new IllegalArgumentException("评论不存在: " + commentId);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(dataDir, "files/" + name);
        if (name.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = "application/octet-stream";
        if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (name.endsWith(".gif")) {
            type = "image/gif";
        } else if (name.endsWith(".mp4")) {
            type = "video/mp4";
        } else if (name.endsWith(".html")) {
            type = "text/html; charset=utf-8";
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        if (!m.matches()) {
            send(ex, 200, type, bytes);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        send(ex, 206, type, Arrays.copyOfRange(bytes, from, to + 1));
    }

    private static JsonObject result(int result, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad number: " + value);
        }
    }

    private static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }
}
