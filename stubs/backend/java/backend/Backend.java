package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the addresses the app calls from its own data file (stubs/backend/data.json), stores
 * uploads, serves stored files and pictures, and deletes them. The app's host names stay as
 * written: start() points http.proxyHost/http.proxyPort at this server, which answers by path
 * whatever the host.
 */
public class Backend {

    /** The version key that order/Rread_bbh_handler reads. */
    private static final String VERSION_KEY = "尤溪正谊";

    private static Backend running;

    private final Path dir;
    private final JSONObject data;
    private final Path store;
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final HttpServer server;

    private Backend(Path dir) throws IOException, JSONException {
        this.dir = dir;
        data = new JSONObject(new String(Files.readAllBytes(dir.resolve("data.json")), StandardCharsets.UTF_8));
        store = Files.createTempDirectory("backend-uploads");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once and points the JVM's HTTP proxy at it. */
    public static synchronized Backend start() throws Exception {
        if (running == null) {
            running = new Backend(Path.of(System.getProperty("backend.dir", "stubs/backend")));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.server.getAddress().getPort()));
        return running;
    }

    /** The newest versionCode that the version check answers. */
    public void setVersion(int version) throws JSONException {
        data.put("version", version);
    }

    /** Where an upload served at a path such as "up/3.jpg" is stored. */
    public Path stored(String path) {
        return store.resolve(path.substring(path.lastIndexOf('/') + 1));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "/");
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else {
                form(new String(body, StandardCharsets.UTF_8), params);
            }
            JSONObject answer = answer(path, params, files);
            if (answer != null) {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/pics/") && Files.isRegularFile(dir.resolve(path.substring(1)))) {
                send(ex, 200, "image/png", Files.readAllBytes(dir.resolve(path.substring(1))));
            } else if (path.startsWith("/up/") && Files.isRegularFile(stored(path))) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(stored(path)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        switch (path) {
            case "/i/lyapp/banbeng.jsp":
                return ok().put(VERSION_KEY, data.getInt("version"));
            case "/i/ly/get_top.jsp":
                return top();
            case "/i/ly/get_msg_list.jsp":
                return msgList(p.get("id"), p.get("curpage"), p.get("t"));
            case "/i/lyapp/yexx_xx.jsp":
                return user(p.get("stel"));
            case "/school/inf_upanszy_file.jsp":
            case "/school/inf_upanszw_file.jsp":
            case "/school/inf_upface_ls.jsp":
            case "/school2/inf_upjhpic.jsp":
            case "/school2/inf_uphtpic.jsp":
            case "/school2/inf_uphtpic2.jsp":
            case "/i/fkpl_url.jsp":
                return upload(files.get("file"), p.get("file.filename"));
            case "/school2/del_pic.jsp":
                return delete(p.get("pid"));
            default:
                return null;
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("r", "0");
    }

    private JSONArray list(String id) throws JSONException {
        JSONObject lists = data.getJSONObject("lists");
        return id != null && lists.has(id) ? lists.getJSONArray(id) : null;
    }

    private static JSONObject pick(JSONObject article, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keys.length; i += 2) {
            o.put(keys[i], article.getString(keys[i + 1]));
        }
        return o;
    }

    private JSONObject top() throws JSONException {
        JSONArray banners = new JSONArray();
        for (String id : new String[] {"11", "12", "14"}) {
            banners.put(pick(list(id).getJSONObject(0), "tit", "stitle", "pic", "mainimg"));
        }
        JSONArray top2 = new JSONArray(), top3 = new JSONArray(), top4 = new JSONArray();
        for (int i = 0; i < 4; i++) {
            top2.put(pick(list("14").getJSONObject(i), "pid", "pid", "pic", "mainimg", "tit", "stitle"));
        }
        for (int i = 0; i < 2; i++) {
            top3.put(pick(list("11").getJSONObject(i), "pid", "pid", "pic", "mainimg", "tit", "stitle"));
            top4.put(pick(list("12").getJSONObject(i), "pid", "pid", "pic", "mainimg", "tit", "stitle"));
        }
        JSONArray travel = list("14");
        JSONObject last = travel.getJSONObject(travel.length() - 1);
        return ok().put("top", banners).put("top2", top2).put("top3", top3).put("top4", top4)
                .put("top5_id", last.getString("pid")).put("top5_t1", last.getString("stitle"))
                .put("top5_t2", last.getString("txt")).put("top5_p", last.getString("mainimg"));
    }

    private JSONObject msgList(String id, String curpage, String t) throws JSONException {
        JSONArray all = list(id);
        if (all == null) return new JSONObject().put("r", "栏目不存在");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (t == null || a.getString("stitle").contains(t)) found.put(a);
        }
        int size = data.getInt("page_size");
        int page = curpage == null ? 1 : Integer.parseInt(curpage);
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(found.length(), page * size); i++) {
            items.put(found.getJSONObject(i));
        }
        return ok().put("max_page", (found.length() + size - 1) / size).put("list", items);
    }

    private JSONObject user(String tel) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("tel").equals(tel)) {
                return pick(u, "SNAME", "SNAME", "money", "money", "face", "face").put("r", "0");
            }
        }
        return new JSONObject().put("r", "用户不存在");
    }

    private JSONObject upload(byte[] file, String name) throws IOException, JSONException {
        if (file == null || file.length == 0) return new JSONObject().put("r", "没有收到文件");
        int id = nextId.getAndIncrement();
        String url = "up/" + id + name.substring(Math.max(0, name.lastIndexOf('.')));
        Files.write(stored(url), file);
        return ok().put("id", String.valueOf(id)).put("mainimg", url).put("c_url", url);
    }

    private JSONObject delete(String pid) throws IOException, JSONException {
        try (java.util.stream.Stream<Path> files = Files.list(store)) {
            Path file = files.filter(f -> f.getFileName().toString().startsWith(pid + ".")).findFirst().orElse(null);
            if (file == null) return new JSONObject().put("r", "图片不存在");
            Files.delete(file);
            return ok();
        }
    }

    private static void form(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Splits a multipart/form-data body into its fields and its files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params,
            Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headStart);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            if (head.contains("filename=")) {
                files.put(name, content);
                params.put(name + ".filename", attribute(head, "filename"));
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(" " + key + "=\"") + key.length() + 3;
        return head.substring(i, head.indexOf('"', i));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
