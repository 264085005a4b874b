// Stand-in for the app's backend: HTTP server, routing, in-memory store and seed data.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

public class Backend {
    static final String ROOT = "/nortavik";
    static final int SEED_W = 480, SEED_H = 360;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Api { Object call(Req r); }

    static class ApiError extends RuntimeException {
        ApiError(String msg) { super(msg); }
    }

    static class Req {
        final Map<String, String> p;
        long timestamp = System.currentTimeMillis();
        Runnable after;
        Req(Map<String, String> p) { this.p = p; }
        String str(String k) { String v = p.get(k); return v == null || v.equals("null") ? "" : v.trim(); }
        String need(String k, String msg) { String v = str(k); if (v.isEmpty()) throw new ApiError(msg); return v; }
        long lng(String k, long def) { try { return Long.parseLong(str(k)); } catch (NumberFormatException e) { return def; } }
        int num(String k, int def) { return (int) lng(k, def); }
        Integer opt(String k) { int v = num(k, 0); return v > 0 ? v : null; }
    }

    static class User { int id; String phone, password, name, birthday = "", address = "", telephone, email, coord, type, idno, realname, description, avatar = ""; Integer sex, isapprove; Map<String, String> company; }
    static class Brand { int id; String name; List<Model> models = new ArrayList<>(); }
    static class Model { int id; Brand brand; String name; }
    static class Car { int id, userId; Model model; String carAge, imgPath = ""; Integer numberNo = 0; long time; }
    static class CarLog { int id, garageId, userId; String text, imgPath; long time; Set<Integer> praise = new HashSet<>(); }
    static class Listing { String id, title, description, type, originalCost, freight, price, address, path; int userId, comments; Integer brandId, assayId, typesId; Model model; long time; Set<Integer> fans = new HashSet<>(); }
    static class Comment { int id, userId; Integer replyUserId; Object parent; String content; long time; }
    static class Circle { int id, userId, themes; String title, des, path; long time; Set<Integer> fans = new HashSet<>(); }
    static class Theme { int id, circleId, userId, comments; String title, content, path; long time; Set<Integer> likes = new HashSet<>(); }
    static class News { int id, typeId, comments; String title, typeName, content, text; long time; Set<Integer> likes = new HashSet<>(); }
    static class Advert { int type; String title, imgPath, url; }
    static class Push { Integer userId; String content; long time; }

    final Map<String, Api> routes = new HashMap<>();
    final Set<String> lists = new HashSet<>();
    final Map<String, Integer> seq = new HashMap<>();
    final Random random = new SecureRandom();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final List<Map<String, Object>> advices = new ArrayList<>(), reports = new ArrayList<>(), reasons = new ArrayList<>();
    final List<Brand> brands = new ArrayList<>();
    final Map<Integer, Model> models = new HashMap<>();
    final List<Car> cars = new ArrayList<>();
    final List<CarLog> carLogs = new ArrayList<>();
    final Map<String, Listing> listings = new LinkedHashMap<>();
    final List<Comment> listingComments = new ArrayList<>(), themeComments = new ArrayList<>(), newsComments = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    final List<Theme> themes = new ArrayList<>();
    final List<News> news = new ArrayList<>();
    final List<Advert> adverts = new ArrayList<>();
    final List<Push> pushes = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();

    private HttpServer server;
    private ExecutorService pool;

    public static Backend start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Backend b = new Backend();
        b.seed(Paths.get(System.getProperty("garage.seed", "stubs/server/seed.json")));
        Users.register(b);
        Garage.register(b);
        Market.register(b);
        Circles.register(b);
        Newsroom.register(b);
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext(ROOT + "/", b::handle);
        b.pool = Executors.newFixedThreadPool(8, task -> {
            Thread t = new Thread(task, "backend");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.pool);
        b.server.start();
        return b;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend running at " + b.baseUrl());
    }

    void on(String path, Api api) { routes.put(path, api); }
    void list(String path, Api api) { routes.put(path, api); lists.add(path); }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring(ROOT.length());
            if (path.equals("/servlet/UploadHandleServlet")) Media.upload(this, ex);
            else if (path.equals("/img/getImg.do") || path.equals("/img/getCut.do")) Media.image(this, ex, path.endsWith("Cut.do"));
            else call(ex, path);
        } catch (Throwable t) {
            t.printStackTrace();
            try { send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private void call(HttpExchange ex, String path) throws IOException {
        Api api = routes.get(path);
        if (api == null) {
            send(ex, 404, "application/json;charset=UTF-8", json("1", "Unknown path " + path, System.currentTimeMillis(), null));
            return;
        }
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery(), new HashMap<>());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded"))
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Req r = new Req(p);
        String code = "0", msg = "success";
        Object data;
        synchronized (this) {
            try {
                data = api.call(r);
            } catch (ApiError e) {
                code = "1";
                msg = e.getMessage();
                data = lists.contains(path) ? List.of() : null;
            }
        }
        if (r.after != null) r.after.run();
        send(ex, 200, "application/json;charset=UTF-8", json(code, msg, r.timestamp, data));
    }

    static byte[] json(String code, String msg, long timestamp, Object data) {
        return GSON.toJson(map("errorcode", code, "msg", msg, "timestamp", timestamp, "data", data)).getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, String> parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return into;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.putIfAbsent(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return into;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    int next(String kind) { return seq.merge(kind, 1, Integer::sum); }

    User me(Req r) {
        User u = users.get(r.num("userId", 0));
        if (u == null) throw new ApiError("Please log in first");
        return u;
    }

    String nameOf(Integer id) { User u = id == null ? null : users.get(id); return u == null ? "" : u.name; }
    String avatarOf(Integer id) { User u = id == null ? null : users.get(id); return u == null ? "" : u.avatar; }

    // items created at or before the request's timestamp (0 = now), newest first, then pageNumber * pageSize
    <T> List<T> page(Req r, List<T> items, ToLongFunction<T> time, Predicate<T> keep, boolean newestFirst) {
        long ts = r.lng("timestamp", 0);
        long anchor = ts > 0 ? ts : System.currentTimeMillis();
        r.timestamp = anchor;
        List<T> in = new ArrayList<>();
        for (T t : items) if (keep.test(t) && time.applyAsLong(t) <= anchor) in.add(t);
        if (newestFirst) Collections.reverse(in);
        int size = r.num("pageSize", 10);
        if (size <= 0) size = 10;
        int from = Math.min(in.size(), Math.max(0, r.num("pageNumber", 0)) * size);
        return new ArrayList<>(in.subList(from, Math.min(in.size(), from + size)));
    }

    <T> List<T> page(Req r, List<T> createdOrder, ToLongFunction<T> time, Predicate<T> keep) {
        return page(r, createdOrder, time, keep, true);
    }

    Map<String, Object> commentView(Comment c, String prefix, String parentKey) {
        return map(prefix + "Id", c.id, parentKey, c.parent, prefix + "Createtime", c.time, "userId", c.userId,
                "userName", nameOf(c.userId), "headPath", avatarOf(c.userId), prefix + "Content", c.content,
                "replyUserId", c.replyUserId, "replyUserName", c.replyUserId == null ? null : nameOf(c.replyUserId));
    }

    Comment comment(Req r, List<Comment> into, String kind, Object parent, boolean replies) {
        Comment c = new Comment();
        c.userId = me(r).id;
        c.content = r.need("content", "Please enter a comment");
        Integer reply = replies ? r.opt("replyUserId") : null;
        c.replyUserId = reply != null && users.containsKey(reply) ? reply : null;
        c.parent = parent;
        c.time = System.currentTimeMillis();
        c.id = next(kind);
        into.add(c);
        return c;
    }

    static String imageList(String... paths) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String p : paths) l.add(map("number", l.size(), "path", p));
        return GSON.toJson(l);
    }

    static void createChatAccount(int userId) {
        ConnectionConfiguration cfg = new ConnectionConfiguration(System.getProperty("garage.xmpp.host", "127.0.0.1"), 5222, "im.example");
        cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        cfg.setReconnectionAllowed(false);
        cfg.setSendPresence(false);
        XMPPConnection c = new XMPPConnection(cfg);
        try {
            c.connect();
            try {
                c.getAccountManager().createAccount(String.valueOf(userId), "nortavik" + userId);
            } catch (XMPPException e) {
                // it may exist from an earlier run: the login below checks it
            }
            c.login(String.valueOf(userId), "nortavik" + userId);
        } catch (Exception e) {
            System.err.println("backend: chat account " + userId + " not created: " + e.getMessage());
        } finally {
            if (c.isConnected()) c.disconnect();
        }
    }

    private void seed(java.nio.file.Path file) throws IOException {
        JsonObject s;
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) { s = GSON.fromJson(in, JsonObject.class); }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("images").entrySet()) {
            BufferedImage img = new BufferedImage(SEED_W, SEED_H, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(e.getValue().getAsString()));
            g.fillRect(0, 0, SEED_W, SEED_H);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            files.put("seed/" + e.getKey(), out.toByteArray());
        }
        for (JsonElement e : s.getAsJsonArray("brands")) {
            Brand b = new Brand();
            b.id = next("brand");
            b.name = e.getAsJsonObject().get("name").getAsString();
            for (JsonElement m : e.getAsJsonObject().getAsJsonArray("models")) {
                Model model = new Model();
                model.id = next("model");
                model.brand = b;
                model.name = m.getAsString();
                b.models.add(model);
                models.put(model.id, model);
            }
            brands.add(b);
        }
        for (JsonElement e : s.getAsJsonArray("news")) {
            JsonObject o = e.getAsJsonObject();
            News n = new News();
            n.title = o.get("title").getAsString();
            n.typeId = o.get("typeId").getAsInt();
            n.typeName = o.get("typeName").getAsString();
            n.time = now - (long) (o.get("hoursAgo").getAsDouble() * 3600000L);
            List<Map<String, Object>> blocks = new ArrayList<>();
            StringBuilder text = new StringBuilder();
            for (JsonElement be : o.getAsJsonArray("blocks")) {
                JsonObject bo = be.getAsJsonObject();
                String content = bo.has("content") ? bo.get("content").getAsString() : "";
                boolean img = bo.has("image");
                blocks.add(map("content", content, "path", img ? "seed/" + bo.get("image").getAsString() : "", "width", img ? SEED_W : 0, "height", img ? SEED_H : 0));
                text.append(content).append('\n');
            }
            n.content = GSON.toJson(blocks);
            n.text = text.toString();
            news.add(n);
        }
        news.sort(Comparator.comparingLong(n -> n.time));
        for (News n : news) n.id = next("news");
        for (JsonElement e : s.getAsJsonArray("adverts")) {
            JsonObject o = e.getAsJsonObject();
            Advert a = new Advert();
            a.type = o.get("type").getAsInt();
            a.title = o.get("title").getAsString();
            a.imgPath = imageList("seed/" + o.get("image").getAsString());
            a.url = o.get("url").getAsString();
            adverts.add(a);
        }
        for (JsonElement e : s.getAsJsonArray("reportReasons")) reasons.add(map("id", reasons.size() + 1, "name", e.getAsString()));
        for (JsonElement e : s.getAsJsonArray("pushMessages")) {
            JsonObject o = e.getAsJsonObject();
            Push p = new Push();
            p.userId = o.has("userId") ? o.get("userId").getAsInt() : null;
            p.content = o.get("content").getAsString();
            p.time = now - (long) (o.get("hoursAgo").getAsDouble() * 3600000L);
            pushes.add(p);
        }
        pushes.sort(Comparator.comparingLong(p -> p.time));
    }
}
