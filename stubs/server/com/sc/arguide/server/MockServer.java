package com.sc.arguide.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Replacement of the app's server (its real one can't be had): the API under
 * /merchantguide-v1.0/api/ that URLContract names, routed by path whatever the host,
 * the files it serves (/files/..., /user_agreement.html) and the route services
 * (&lt;planningUrl path&gt;/solve?stops=x,y,z;x,y,z, shortest path over the seed walkways).
 * Seed data come from data.json beside this folder's files/; all state is kept in memory.
 * The verification code of getCode stands in for the SMS gateway: it is printed on stdout.
 */
public final class MockServer {
    /** Where data.json and files/ live, relative to the project folder (override: -Darguide.server.dir). */
    public static final String DEFAULT_DIR = System.getProperty("arguide.server.dir", "stubs/server");
    /** Farthest a route stop may lie from its floor's walkways (Web Mercator units). */
    private static final double MAX_SNAP = 100;

    private record Snap(int edge, double[] at) {}

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject db;
    private final File dir;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();

    private MockServer(int port, File data) throws IOException {
        db = JsonParser.parseString(Files.readString(data.toPath(), UTF_8)).getAsJsonObject();
        dir = data.getAbsoluteFile().getParentFile();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server with the default data file on the given port (0 = a free one). */
    public static MockServer start(int port) {
        return start(port, new File(DEFAULT_DIR, "data.json"));
    }

    public static MockServer start(int port, File data) {
        try {
            return new MockServer(port, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code issued for the phone, or null. */
    public synchronized String lastCode(String telephone) {
        return codes.get(telephone);
    }

    /** A copy of a stored table: users, businesses, coupons, myCoupons, activities, coordinatesLogs, feedbacks, helpFeedbacks... */
    public synchronized JsonArray table(String name) {
        return db.getAsJsonArray(name).deepCopy();
    }

    /** Args: [port (8080)] [data file (stubs/server/data.json)]. */
    public static void main(String[] args) {
        MockServer server = args.length > 1 ? start(Integer.parseInt(args[0]), new File(args[1]))
                : start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ARGuide replacement server on http://127.0.0.1:" + server.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String host = ex.getRequestHeaders().getFirst("Host");
            host = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                multipart(body, type, p, files);
            } else {
                parse(new String(body, UTF_8), p);
            }
            if (path.equals("/user_agreement.html")) {
                path = "/files/user_agreement.html";
            }
            if (path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = uploads.get(path);
                }
                File file = new File(dir, path);
                if (bytes == null && !path.contains("..") && file.isFile()) {
                    bytes = Files.readAllBytes(file.toPath());
                }
                String mime = URLConnection.guessContentTypeFromName(path);
                send(ex, bytes == null ? 404 : 200, mime == null ? "application/octet-stream" : mime + (mime.startsWith("text") ? ";charset=utf-8" : ""),
                        bytes == null ? new byte[0] : bytes);
                return;
            }
            JsonElement reply;
            synchronized (this) {
                reply = path.endsWith("/solve") ? solve(path.substring(0, path.length() - 6), p.getOrDefault("stops", ""))
                        : path.contains("/api/") ? api(path.substring(path.indexOf("/api/") + 5), p, files) : null;
                reply = reply == null ? null : absolute(reply, host);
            }
            send(ex, reply == null ? 404 : 200, "application/json;charset=utf-8", gson.toJson(reply == null ? fail("接口不存在") : reply).getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8", gson.toJson(fail("服务器错误")).getBytes(UTF_8));
        }
    }

    private JsonObject api(String route, Map<String, String> p, Map<String, byte[]> files) {
        String phone = p.getOrDefault("telephone", "");
        JsonObject user = find("users", "id", p.get("id"));
        switch (route) {
            case "code/ex/getCode": {
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("[SMS] " + phone + " 验证码 " + code);
                return ok(null, "验证码已发送");
            }
            case "user/ex/register": {
                if (find("users", "telephone", phone) != null) return fail("手机号已注册");
                if (!codeOk(p)) return fail("验证码错误");
                JsonObject u = new JsonObject();
                u.addProperty("id", db.getAsJsonArray("users").asList().stream().mapToInt(e -> e.getAsJsonObject().get("id").getAsInt()).max().orElse(0) + 1);
                u.addProperty("telephone", phone);
                u.addProperty("password", p.getOrDefault("password", ""));
                u.addProperty("username", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
                u.addProperty("headImage", "");
                u.addProperty("gender", 0);
                db.getAsJsonArray("users").add(u);
                return ok(u, "注册成功");
            }
            case "user/ex/login":
                user = find("users", "telephone", phone);
                if (user == null) return fail("手机号未注册");
                return str(user, "password").equals(p.get("password")) ? ok(user, "登录成功") : fail("密码错误");
            case "user/ex/findOne":
                return user != null && str(user, "telephone").equals(phone) && str(user, "password").equals(p.get("password"))
                        ? ok(user, "成功") : fail("登录信息已失效，请重新登录");
            case "user/ex/check":
                user = find("users", "telephone", phone);
                if (user == null) return fail("手机号未注册");
                return codeOk(p) ? ok(user, "验证成功") : fail("验证码错误");
            case "user/ex/forgetPwd":
            case "user/ex/updatePwd":
                if (user == null) return fail("用户不存在");
                if (route.endsWith("updatePwd") && !str(user, "password").equals(p.get("oldPwd"))) return fail("原密码错误");
                user.addProperty("password", p.getOrDefault("newPwd", ""));
                return ok(null, "密码修改成功");
            case "user/ex/update":
                if (user == null) return fail("用户不存在");
                if (p.containsKey("username")) user.addProperty("username", p.get("username"));
                if (p.containsKey("gender")) user.addProperty("gender", Integer.parseInt(p.get("gender")));
                return ok(user, "修改成功");
            case "user/ex/updatePhone":
                if (user == null) return fail("用户不存在");
                if (find("users", "telephone", phone) != null) return fail("手机号已注册");
                if (!codeOk(p)) return fail("验证码错误");
                user.addProperty("telephone", phone);
                return ok(user, "修改成功");
            case "user/ex/updateHead": {
                if (user == null) return fail("用户不存在");
                String name = files.keySet().stream().filter(k -> k.startsWith("image\n")).findFirst().orElse(null);
                if (name == null) return fail("请选择头像图片");
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png";
                String url = "/files/head_" + str(user, "id") + "_" + (uploads.size() + 1) + ext;
                uploads.put(url, files.get(name));
                user.addProperty("headImage", url);
                return ok(new JsonPrimitive(url), "上传成功");
            }
            case "market/ex/findAll":
                return page(rows("markets").filter(m -> str(m, "name").contains(p.getOrDefault("tip", ""))).map(m -> {
                    JsonObject row = m.deepCopy();
                    JsonArray hot = new JsonArray();
                    rows("businesses").filter(b -> same(b, "marketId", str(m, "id")) && b.get("isShow").getAsInt() == 1)
                            .sorted(Comparator.comparingInt(b -> -b.get("searchTimes").getAsInt())).limit(3)
                            .forEach(b -> hot.add(pick(b, "id", "name")));
                    row.add("businessList", hot);
                    return row;
                }), p);
            case "market/ex/findOne": {
                JsonObject m = find("markets", "id", p.get("id"));
                return m == null ? fail("商场不存在") : ok(m, "成功");
            }
            case "business/getTypeList":
                return list(rows("types").filter(t -> same(t, "placeFlag", p.get("placeFlag"))
                        && rows("businesses").anyMatch(b -> same(b, "marketId", p.get("marketId")) && same(b, "type", str(t, "code"))))
                        .map(t -> pick(t, "code", "value", "imageUrl")));
            case "business/getBy":
                return list(rows("businesses").filter(b -> same(b, "marketId", p.get("marketId"))
                        && (p.getOrDefault("type", "").isEmpty() || same(b, "type", p.get("type")))
                        && (p.get("placeFlag") == null || same(find("types", "code", str(b, "type")), "placeFlag", p.get("placeFlag")))
                        && str(b, "name").contains(p.getOrDefault("name", ""))));
            case "business/ex/findOne": {
                JsonObject b = find("businesses", "id", p.get("id"));
                return b == null ? fail("商户不存在") : ok(b, "成功");
            }
            case "business/ex/findByName":
                return page(rows("businesses").filter(b -> ("-1".equals(p.get("marketId")) || same(b, "marketId", p.get("marketId")))
                        && str(b, "name").toLowerCase().contains(p.getOrDefault("name", "").toLowerCase())).map(b -> {
                    JsonObject row = b.deepCopy();
                    row.add("floor", floor(b));
                    return row;
                }), p);
            case "business/ex/updateSearchTime": {
                JsonObject b = find("businesses", "id", p.get("id"));
                if (b == null) return fail("商户不存在");
                b.addProperty("searchTimes", b.get("searchTimes").getAsInt() + 1);
                return ok(null, "成功");
            }
            case "file/getBanner":
                return list(rows("banners").filter(b -> same(b, "remark", p.get("remark"))));
            case "parking/ex/getCarLocInfo": {
                JsonObject car = rows("cars").filter(c -> same(c, "marketId", p.get("marketId"))
                        && str(c, "plateNo").equalsIgnoreCase(p.getOrDefault("plateNo", "").trim())).findFirst().orElse(null);
                JsonObject space = car == null ? null : rows("businesses").filter(b -> same(b, "marketId", str(car, "marketId"))
                        && same(b, "name", str(car, "spaceNo"))).findFirst().orElse(null);
                // an unknown plate: found nothing, answered without a row, as the app reads it
                if (space == null) return ok(null, "未找到该车辆的停车信息");
                JsonObject row = pick(car, "plateNo", "spaceNo", "carImage");
                row.add("floorName", floor(space).get("floorName"));
                for (String k : new String[]{"xAxis", "yAxis", "zAxis"}) row.add(k, space.get(k));
                return ok(row, "成功");
            }
            case "activity/ex/findList":
                return page(rows("activities").filter(a -> (!"1".equals(p.get("type")) || same(a, "marketId", p.get("marketId")))
                        && str(a, "name").contains(p.getOrDefault("tip", ""))).map(a -> {
                    JsonObject row = a.deepCopy();
                    row.add("market", find("markets", "id", str(a, "marketId")));
                    return row;
                }), p);
            case "activity/ex/clickAdd": {
                JsonObject a = find("activities", "id", p.get("activityId"));
                if (a == null) return fail("活动不存在");
                a.addProperty("clicks", a.get("clicks").getAsInt() + 1);
                return ok(null, "成功");
            }
            case "buscou/ex/findAll":
                return page(rows("coupons").filter(c -> (str(c, "title") + str(find("businesses", "id", str(c, "businessId")), "name"))
                        .contains(p.getOrDefault("tip", ""))).map(c -> {
                    JsonObject row = pick(c, "id", "acquired");
                    row.add("business", pick(find("businesses", "id", str(c, "businessId")), "id", "name", "imageUrl"));
                    row.add("coupon", pick(c, "id", "title", "number", "endTime"));
                    return row;
                }), p);
            case "buscou/ex/getCoupon": {
                JsonObject c = find("coupons", "id", p.get("id"));
                if (c == null) return fail("优惠券不存在");
                if (find("users", "id", p.get("userId")) == null) return fail("请先登录");
                if (rows("myCoupons").anyMatch(m -> same(m, "userId", p.get("userId")) && same(m, "couponId", str(c, "id")))) {
                    return fail("您已领取过该优惠券");
                }
                if (c.get("number").getAsInt() <= 0) return fail("优惠券已领完");
                c.addProperty("number", c.get("number").getAsInt() - 1);
                c.addProperty("acquired", c.get("acquired").getAsInt() + 1);
                JsonObject mine = new JsonObject();
                mine.addProperty("id", db.getAsJsonArray("myCoupons").size() + 1);
                mine.addProperty("userId", Integer.parseInt(p.get("userId")));
                mine.addProperty("couponId", c.get("id").getAsInt());
                mine.addProperty("state", 0);
                db.getAsJsonArray("myCoupons").add(mine);
                return ok(null, "领取成功");
            }
            case "mycoupon/ex/findAll":
                return page(rows("myCoupons").filter(m -> same(m, "userId", p.get("userId"))).map(m -> {
                    JsonObject c = find("coupons", "id", str(m, "couponId"));
                    JsonObject row = pick(m, "id", "state");
                    row.addProperty("expire", LocalDate.parse(str(c, "endTime").substring(0, 10)).isBefore(LocalDate.now()) ? 3 : 1);
                    row.add("address", c.get("address"));
                    row.add("business", pick(find("businesses", "id", str(c, "businessId")), "id", "name", "imageUrl"));
                    row.add("coupon", pick(c, "id", "title", "number", "endTime"));
                    return row;
                }).filter(r -> any(r, "state", p.get("state")) && any(r, "expire", p.get("expire"))), p);
            case "coordinatesLog/ex/insertCoordinatesLog":
                return store("coordinatesLogs", p);
            case "feedback/ex/insertFeedback":
                return store("feedbacks", p);
            case "helpfeedback/ex/insert":
                return store("helpFeedbacks", p);
            case "apptype/ex/getNew": {
                JsonObject v = rows("versions").filter(a -> same(a, "type", p.getOrDefault("type", "0")))
                        .max(Comparator.comparingInt(a -> a.get("versionCode").getAsInt())).orElse(null);
                return v == null ? fail("暂无版本信息") : ok(v, "成功");
            }
            default:
                return null;
        }
    }

    /** Shortest path over the walkway network stored under the route service's path. */
    private JsonObject solve(String service, String stopsText) {
        JsonObject net = db.getAsJsonObject("walkways").getAsJsonObject(service);
        if (net == null) return null;
        List<double[]> pts = new ArrayList<>();
        List<int[]> edges = new ArrayList<>();
        JsonArray nodes = net.getAsJsonArray("nodes");
        int n = nodes.size(), floors = net.get("floors").getAsInt();
        for (int f = 0; f < floors; f++) {
            for (JsonElement e : nodes) pts.add(new double[]{e.getAsJsonArray().get(0).getAsDouble(), e.getAsJsonArray().get(1).getAsDouble(), f * 5});
            for (JsonElement e : net.getAsJsonArray("edges")) edges.add(new int[]{f * n + e.getAsJsonArray().get(0).getAsInt(), f * n + e.getAsJsonArray().get(1).getAsInt()});
            if (f > 0) for (JsonElement e : net.getAsJsonArray("lifts")) edges.add(new int[]{(f - 1) * n + e.getAsInt(), f * n + e.getAsInt()});
        }
        List<double[]> stops = new ArrayList<>();
        try {
            for (String s : stopsText.split(";")) {
                String[] xyz = s.trim().split(",");
                stops.add(new double[]{Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), xyz.length > 2 ? Double.parseDouble(xyz[2]) : 0});
            }
        } catch (RuntimeException e) {
            return fail("停靠点格式错误");
        }
        if (stops.size() < 2) return fail("至少需要起点和终点两个停靠点");
        JsonArray line = new JsonArray();
        double[] last = null;
        try {
            for (int i = 1; i < stops.size(); i++) {
                for (double[] v : leg(pts, edges, floors, stops.get(i - 1), stops.get(i))) {
                    if (last == null || !Arrays.equals(last, v)) line.add(gson.toJsonTree(v));
                    last = v;
                }
            }
        } catch (IllegalArgumentException e) {
            return fail(e.getMessage());
        }
        return ok(line, "ok");
    }

    private static List<double[]> leg(List<double[]> pts0, List<int[]> edges0, int floors, double[] a, double[] b) {
        Snap sa = snap(pts0, edges0, floors, a), sb = snap(pts0, edges0, floors, b);
        List<double[]> pts = new ArrayList<>(pts0);
        List<int[]> edges = new ArrayList<>(edges0);
        int s = pts.size(), t = s + 1;
        pts.add(sa.at());
        pts.add(sb.at());
        for (int k : edges0.get(sa.edge())) edges.add(new int[]{s, k});
        for (int k : edges0.get(sb.edge())) edges.add(new int[]{t, k});
        if (sa.edge() == sb.edge()) edges.add(new int[]{s, t});
        double[] d = new double[pts.size()];
        int[] prev = new int[pts.size()];
        Arrays.fill(d, Double.POSITIVE_INFINITY);
        d[s] = 0;
        for (int round = 0; round < pts.size(); round++) {
            for (int[] e : edges) {
                for (int k = 0; k < 2; k++) {
                    int u = e[k], v = e[1 - k];
                    double w = d[u] + dist(pts.get(u), pts.get(v));
                    if (w < d[v]) {
                        d[v] = w;
                        prev[v] = u;
                    }
                }
            }
        }
        if (d[t] == Double.POSITIVE_INFINITY) throw new IllegalArgumentException("起点与终点之间没有通路");
        LinkedList<double[]> path = new LinkedList<>(List.of(b));
        for (int v = t; v != s; v = prev[v]) path.addFirst(pts.get(v));
        path.addFirst(pts.get(s));
        path.addFirst(a);
        return path;
    }

    /** The nearest point on a walkway of the stop's floor (z / 5). */
    private static Snap snap(List<double[]> pts, List<int[]> edges, int floors, double[] p) {
        long f = Math.round(p[2] / 5);
        Snap best = null;
        double bestDist = MAX_SNAP;
        for (int i = 0; f >= 0 && f < floors && i < edges.size(); i++) {
            double[] u = pts.get(edges.get(i)[0]), v = pts.get(edges.get(i)[1]);
            if (u[2] != f * 5 || v[2] != f * 5) continue;
            double dx = v[0] - u[0], dy = v[1] - u[1];
            double k = Math.max(0, Math.min(1, ((p[0] - u[0]) * dx + (p[1] - u[1]) * dy) / (dx * dx + dy * dy)));
            double[] q = {u[0] + k * dx, u[1] + k * dy, u[2]};
            double dq = Math.hypot(p[0] - q[0], p[1] - q[1]);
            if (dq <= bestDist) {
                bestDist = dq;
                best = new Snap(i, q);
            }
        }
        if (best == null) throw new IllegalArgumentException("停靠点不在商场任何楼层上");
        return best;
    }

    private static double dist(double[] u, double[] v) {
        return Math.sqrt((u[0] - v[0]) * (u[0] - v[0]) + (u[1] - v[1]) * (u[1] - v[1]) + (u[2] - v[2]) * (u[2] - v[2]));
    }

    private boolean codeOk(Map<String, String> p) {
        String code = codes.get(p.getOrDefault("telephone", ""));
        return code != null && code.equals(p.get("code"));
    }

    private JsonObject store(String table, Map<String, String> p) {
        JsonObject row = new JsonObject();
        p.forEach(row::addProperty);
        db.getAsJsonArray(table).add(row);
        System.out.println("[" + table + "] " + row);
        return ok(null, "提交成功");
    }

    /** The floor (from its mall's floorList) a business stands on. */
    private JsonObject floor(JsonObject b) {
        return find("markets", "id", str(b, "marketId")).getAsJsonArray("floorList").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(f -> same(f, "id", str(b, "floorId"))).findFirst().orElse(new JsonObject());
    }

    private Stream<JsonObject> rows(String table) {
        return db.getAsJsonArray(table).asList().stream().map(JsonElement::getAsJsonObject);
    }

    private JsonObject find(String table, String key, String value) {
        return rows(table).filter(o -> same(o, key, value)).findFirst().orElse(null);
    }

    private static boolean same(JsonObject o, String key, String value) {
        return o != null && value != null && o.has(key) && str(o, key).equals(value.trim());
    }

    /** A filter value of -1 (or none) matches any. */
    private static boolean any(JsonObject o, String key, String value) {
        return value == null || "-1".equals(value) || same(o, key, value);
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) if (o != null && o.has(k)) r.add(k, o.get(k));
        return r;
    }

    private static JsonObject ok(JsonElement row, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 1);
        r.addProperty("msg", msg);
        if (row != null) r.add("row", row);
        return r;
    }

    private static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject list(Stream<JsonObject> rows) {
        JsonObject r = ok(null, "成功");
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        r.add("rows", a);
        return r;
    }

    /** pageIndex counts from 1 (0 is taken as the first page too). */
    private static JsonObject page(Stream<JsonObject> rows, Map<String, String> p) {
        int size = Integer.parseInt(p.getOrDefault("pageSize", "10")), index = Math.max(1, Integer.parseInt(p.getOrDefault("pageIndex", "1")));
        return list(rows.skip((long) (index - 1) * size).limit(size));
    }

    /** A copy of the reply with the data file's host-free "/files/..." paths made absolute URLs of this server. */
    private static JsonElement absolute(JsonElement e, String host) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) return new JsonPrimitive(host + e.getAsString());
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(absolute(x, host)));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> o.add(x.getKey(), absolute(x.getValue(), host)));
            return o;
        }
        return e;
    }

    private static void parse(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    /** Fields go into p; file parts into files under "name\nfilename". */
    private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.endsWith("\r\n")) continue;
            String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8), value = part.substring(h + 4, part.length() - 2);
            Matcher name = Pattern.compile(" name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (file.find()) files.put(name.group(1) + "\n" + file.group(1), value.getBytes(ISO_8859_1));
            else p.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
