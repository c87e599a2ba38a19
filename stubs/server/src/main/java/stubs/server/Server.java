// Stand-in for the inspection app's REST backend (not the real one): the JDK's HttpServer and Gson,
// with an in-memory store seeded from seed.json. Every answer is {resultCode, resultInfo, data}.
package stubs.server;

import com.google.gson.*;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves an in-memory copy of the seed over HTTP on the loopback address, one instance per JVM
 * through start. In handle, GETs under /files/ read the bytes map that reset and multipart uploads
 * fill, and calls under /api/ go to route while the server's lock is held. Route tries the calls
 * that need no login first, then resolves the token header to a staff ID (401 otherwise), then
 * exact method-and-path cases, then paths ending in an ID. A thrown Fail sets the HTTP status and
 * resultCode of the error answer. Reset rebuilds the store, turns STRING_KEYS members into JSON
 * text and derives point and ticket check items.
 */
public final class Server {
    /** Members that the app's models read as JSON text: stored as strings. */
    private static final Set<String> STRING_KEYS = Set.of("coords", "routeCoords", "pointCoords",
            "facilitiesArray", "images", "videos", "deviceList", "dicValue");
    private static final String[] STATES = {"未处理", "处理中", "已处理"};
    private static Server running;

    private final HttpServer http;
    private final int port;
    private final String filesUrl;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private JsonObject db;

    /** Starts the server on 127.0.0.1:port, or returns the one already running in this JVM. */
    public static synchronized Server start(int port) {
        try {
            if (running == null) running = new Server(port);
            return running;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 3020);
        System.out.println("stub server: http://127.0.0.1:" + s.port + "/api/ (login 13800000000 / 123456)");
    }

    private Server(int port) throws IOException {
        this.port = port;
        filesUrl = "http://inspection-server.example:" + port + "/files/";
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return port;
    }

    public synchronized void stop() {
        http.stop(0);
        synchronized (Server.class) {
            if (running == this) running = null;
        }
    }

    /** Puts the store and the served files back to the seed. Tokens of seeded staff stay valid. */
    public synchronized void reset() {
        try (InputStream in = Server.class.getResourceAsStream("/seed.json")) {
            db = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${files}", filesUrl)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        files.clear();
        db.getAsJsonObject("files").entrySet().forEach(f -> files.put(f.getKey(), makeFile(f.getKey(), f.getValue().getAsString())));
        db.entrySet().forEach(e -> flatten(e.getValue()));
        for (JsonElement p : arr("points")) {
            JsonArray list = new JsonArray();
            for (long id : ids(str(p.getAsJsonObject(), "checkItems")))
                list.add(copy(find("checkItems", "patrolCheckItemID", id), obj("patrolPointID", p.getAsJsonObject().get("patrolPointID")), "patrolCheckItemID", "patrolCheckItemName"));
            p.getAsJsonObject().add("checkItemList", list);
        }
        for (JsonElement t : arr("tickets")) fillTicket(t.getAsJsonObject(), null);
        tokens.values().removeIf(id -> find("staff", "staffID", id) == null);
    }

    // ---- HTTP ----

    private static final class Fail extends RuntimeException {
        final int status, code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static Fail fail(String message) {
        return new Fail(200, 1, message);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
                byte[] bytes = files.get(path.substring(7));
                if (bytes == null) throw new Fail(404, 404, "文件不存在");
                send(ex, 200, bytes, contentType(path));
                return;
            }
            if (!path.startsWith("/api/")) throw new Fail(404, 404, "接口不存在");
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonElement data;
            synchronized (this) {
                data = route(ex.getRequestMethod(), path.substring(5), query(ex.getRequestURI().getRawQuery()), body, ex.getRequestHeaders());
            }
            sendJson(ex, 200, envelope(0, "success", data));
        } catch (Fail f) {
            sendJson(ex, f.status, envelope(f.code, f.getMessage(), null));
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope(500, "服务器错误: " + e, null));
        } finally {
            ex.close();
        }
    }

    private JsonElement route(String method, String p, Map<String, String> q, byte[] body, Headers headers) {
        JsonObject in = method.equals("POST") && !p.startsWith("upload/") && body.length > 0
                ? flatten(JsonParser.parseString(new String(body, StandardCharsets.UTF_8))).getAsJsonObject() : new JsonObject();
        switch (method + " " + p) {
            case "POST system/staff/login": return login(str(in, "userName"), str(in, "password"));
            case "POST system/staff/mobilelogin": return login(str(in, "mobileNumber"), str(in, "password"));
            case "POST system/staff/register": return register(str(in, "mobileNumber"), str(in, "password"));
            case "POST weather/forecast15days": return forecast(str(in, "cityId"));
            case "POST weather/condition": return condition(str(in, "cityId"));
            case "GET information/news": return arr("news");
            case "GET information/notice": return arr("notices");
            case "GET information/document": return arr("documents");
        }
        Long me = tokens.get(String.valueOf(headers.getFirst("token")));
        JsonObject staff = me == null ? null : find("staff", "staffID", me);
        if (staff == null) throw new Fail(401, 401, "登录已失效，请重新登录");
        switch (method + " " + p) {
            case "POST system/staff/password": return changePassword(staff, in);
            case "GET device/camera": return page(arr("cameras"), q, "pageNum", "pageSize");
            case "GET ticket/patrol/getStaffTickets": return page(mine("tickets", "ticketStaffID", me, q), q, "page_num", "page_size").get("results");
            case "GET ticket/getStaffStatistics": return statistics(me);
            case "GET patrol/checkitem": return arr("checkItems");
            case "POST ticket/question": return question(me, in);
            case "POST ticket/event": return createEvent(me, in);
            case "POST ticket/patrol/processTag": return processTag(me, in);
            case "POST ticket/patrol": return createTicket(staff, in);
            case "GET patrol/route": return arr("routes");
            case "GET patrol/point": return arr("points");
            case "POST dictionary/findByKey": return dictionary(str(in, "dicKey"));
            case "POST upload/multi": return upload(headers, body);
            case "GET resource/statistics": return resourceStatistics();
            case "GET resource/overflow-well": return page(arr("overflowWells"), q, "pageNum", "pageSize");
            case "GET resource/waterquality/pageList": return page(arr("waterQualityPoints"), q, "pageNum", "pageSize");
            case "GET resource/camera/pageList": return page(arr("cameraPoints"), q, "pageNum", "pageSize");
            case "GET resource/outlet": return page(arr("outlets"), q, "pageNum", "pageSize");
            case "GET ticket/waterquality/app": return mine("waterQualityTickets", "staffID", me, q);
            case "POST ticket/waterquality/app/state": return waterState(me, in, false);
            case "POST ticket/waterquality/app/submit": return waterState(me, in, true);
        }
        String last = p.substring(p.lastIndexOf('/') + 1), prefix = p.substring(0, p.length() - last.length());
        if (method.equals("GET") && !last.isEmpty()) switch (prefix) {
            case "ticket/patrol/detail/": return one(ticket(me, last));
            case "ticket/event/": return filter(arr("events"), "ticketNo", ticket(me, last).get("ticketNo").getAsString());
            case "ticket/checkitem/": return ticket(me, last).get("checkItems");
            case "patrol/checkitem/": return filter(arr("checkItems"), "facilities", last);
            case "patrol/route/": return routeResources(last);
            case "patrol/point/": return one(pointResource(need(find("points", "patrolPointID", last), "巡检点不存在")));
            case "resource/waterquality/getDetail/": return filter(arr("waterQualityPoints"), "resourceID", last);
        }
        throw new Fail(404, 404, "接口不存在: " + method + " " + p);
    }

    // ---- staff ----

    private JsonElement login(String user, String password) {
        for (JsonElement e : arr("staff")) {
            JsonObject s = e.getAsJsonObject();
            if ((user.equals(str(s, "mobileNumber")) || user.equals(str(s, "staffName"))) && password.equals(str(s, "password"))) {
                if (s.get("isActive").getAsInt() != 1) throw fail("账号已停用");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, s.get("staffID").getAsLong());
                return copy(s, obj("token", token), "staffID", "departID", "staffName", "mobileNumber", "email", "headImage", "realName", "isActive");
            }
        }
        throw fail("用户名或密码错误");
    }

    private JsonElement register(String mobile, String password) {
        if (!mobile.matches("1\\d{10}") || password.isEmpty()) throw fail("手机号或密码格式不正确");
        if (find("staff", "mobileNumber", mobile) != null) throw fail("该手机号已注册");
        arr("staff").add(obj("staffID", nextId("staff", "staffID"), "departID", 1, "staffName", mobile, "mobileNumber", mobile,
                "email", null, "headImage", null, "realName", mobile, "isActive", 1, "password", password));
        return JsonNull.INSTANCE;
    }

    private JsonElement changePassword(JsonObject staff, JsonObject in) {
        if (!str(in, "oldPassword").equals(str(staff, "password"))) throw fail("原密码错误");
        String np = str(in, "newPassword");
        if (np.isEmpty() || !np.equals(str(in, "rePassword"))) throw fail("两次输入的新密码不一致");
        staff.addProperty("password", np);
        return JsonNull.INSTANCE;
    }

    // ---- inspection tickets ----

    private JsonObject ticket(long me, String ticketNo) {
        JsonObject t = need(find("tickets", "ticketNo", ticketNo), "工单不存在");
        if (t.get("ticketStaffID").getAsLong() != me) throw fail("无权操作该工单");
        return t;
    }

    /** The staff member's entries of a list, newest first, filtered by ?processTag when given. */
    private JsonArray mine(String list, String staffKey, long me, Map<String, String> q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : filter(arr(list), staffKey, me))
            if (!q.containsKey("processTag") || q.get("processTag").equals(str(e.getAsJsonObject(), "processTag"))) out.add(e);
        JsonArray reversed = new JsonArray();
        for (int i = out.size() - 1; i >= 0; i--) reversed.add(out.get(i));
        return reversed;
    }

    private JsonElement statistics(long me) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < 3; i++) {
            Map<String, String> q = Map.of("processTag", String.valueOf(i));
            out.add(obj("ticketType", "巡检工单", "processTag", STATES[i], "Amount", mine("tickets", "ticketStaffID", me, q).size()));
            out.add(obj("ticketType", "水质检测", "processTag", STATES[i], "Amount", mine("waterQualityTickets", "staffID", me, q).size()));
        }
        return out;
    }

    private JsonElement createTicket(JsonObject staff, JsonObject in) {
        if (str(in, "ticketTitle").isEmpty()) throw fail("工单标题不能为空");
        if (str(in, "routeID").isEmpty() && str(in, "pointID").isEmpty()) throw fail("请选择巡检线路或巡检点");
        long id = nextId("tickets", "ticketID");
        JsonObject t = copy(in, obj("ticketID", id, "ticketNo", "XJ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id)),
                "ticketTitle", "ticketType", "remark", "planStartTime", "planEndTime", "routeID", "pointID", "facilitiesArray");
        t.add("ticketStaffID", staff.get("staffID"));
        t.addProperty("processTag", 0);
        t.addProperty("ticketTag", str(in, "ticketTag").isEmpty() ? 2 : in.get("ticketTag").getAsInt());
        fillTicket(t, in.has("checkItemIDs") ? in.getAsJsonArray("checkItemIDs") : null);
        arr("tickets").add(t);
        return JsonNull.INSTANCE;
    }

    /** Adds the names (staff, route, point) and the check items a ticket is shown with. */
    private void fillTicket(JsonObject t, JsonArray checkItemIds) {
        for (String k : List.of("routeID", "pointID", "remark", "startTime", "endTime", "journey", "consuming", "coords", "facilitiesArray"))
            if (!t.has(k)) t.add(k, JsonNull.INSTANCE);
        JsonObject staff = find("staff", "staffID", t.get("ticketStaffID"));
        JsonObject route = t.get("routeID").isJsonNull() ? null : need(find("routes", "patrolRouteID", t.get("routeID")), "巡检线路不存在");
        JsonObject point = t.get("pointID").isJsonNull() ? null : need(find("points", "patrolPointID", t.get("pointID")), "巡检点不存在");
        t.add("ticketStaffName", staff == null ? null : staff.get("realName"));
        t.add("patrolRouteName", route == null ? null : route.get("patrolRouteName"));
        t.add("patrolPointName", point == null ? null : point.get("patrolPointName"));
        Set<Long> ids = new LinkedHashSet<>();
        if (checkItemIds != null) checkItemIds.forEach(e -> ids.add(e.getAsLong()));
        else if (point != null) ids.addAll(ids(str(point, "checkItems")));
        for (long f : ids(str(t, "facilitiesArray")))
            filter(arr("checkItems"), "facilities", f).forEach(e -> ids.add(e.getAsJsonObject().get("patrolCheckItemID").getAsLong()));
        Map<Long, JsonObject> given = new HashMap<>(); // the seed may give a ticket's check items with their results
        if (t.has("checkItems")) t.getAsJsonArray("checkItems").forEach(e -> {
            given.put(e.getAsJsonObject().get("checkItemID").getAsLong(), e.getAsJsonObject());
            ids.add(e.getAsJsonObject().get("checkItemID").getAsLong());
        });
        JsonArray items = new JsonArray();
        for (long id : ids) {
            JsonObject def = need(find("checkItems", "patrolCheckItemID", id), "检查项不存在: " + id);
            JsonObject c = copy(t, given.getOrDefault(id, obj("checkItemState", 0, "remark", def.get("remark"), "updateTime", null, "inputdesc", "", "questions", new JsonArray())),
                    "ticketNo", "routeID", "pointID");
            c.addProperty("checkItemID", id);
            c.add("patrolCheckItemName", def.get("patrolCheckItemName"));
            c.add("content", def.get("remark"));
            items.add(c);
        }
        t.add("checkItems", items);
    }

    private JsonElement processTag(long me, JsonObject in) {
        JsonObject t = ticket(me, str(in, "ticketNo"));
        int tag = need(in.get("processTag"), "缺少 processTag").getAsInt(), now = t.get("processTag").getAsInt();
        if (tag < now || tag > 2 || now == 2) throw fail("工单状态不允许此操作");
        t.addProperty("processTag", tag);
        if (tag >= 1 && t.get("startTime").isJsonNull()) t.addProperty("startTime", now());
        if (tag == 2) {
            t.addProperty("endTime", now());
            for (String k : List.of("consuming", "journey", "coords")) if (in.has(k)) t.add(k, in.get(k));
        }
        return JsonNull.INSTANCE;
    }

    private JsonElement question(long me, JsonObject in) {
        JsonObject t = ticket(me, str(in, "ticketNo"));
        JsonArray found = filter(t.getAsJsonArray("checkItems"), "checkItemID", str(in, "checkItemID"));
        JsonObject item = need(found.size() == 0 ? null : found.get(0).getAsJsonObject(), "该工单没有此检查项");
        item.add("checkItemState", in.get("checkItemState"));
        item.addProperty("remark", str(in, "remark"));
        item.addProperty("inputdesc", str(in, "remark"));
        item.addProperty("updateTime", now());
        if (str(in, "checkItemState").equals("2")) {
            long qid = 0;
            for (JsonElement te : arr("tickets"))
                for (JsonElement ce : te.getAsJsonObject().getAsJsonArray("checkItems"))
                    for (JsonElement qe : ce.getAsJsonObject().getAsJsonArray("questions")) qid = Math.max(qid, qe.getAsJsonObject().get("questionID").getAsLong());
            item.getAsJsonArray("questions").add(obj("images", strOr(in, "images", "[]"), "videos", strOr(in, "videos", "[]"),
                    "questions", strOr(in, "questions", "[]"), "remark", str(in, "remark"), "questionID", qid + 1));
        }
        return JsonNull.INSTANCE;
    }

    private JsonElement createEvent(long me, JsonObject in) {
        ticket(me, str(in, "ticketNo"));
        if (str(in, "eventDesc").isEmpty()) throw fail("问题描述不能为空");
        arr("events").add(obj("eventID", nextId("events", "eventID"), "ticketNo", in.get("ticketNo"), "eventDesc", in.get("eventDesc"),
                "remark", str(in, "remark"), "images", strOr(in, "images", "[]"), "videos", strOr(in, "videos", "[]"), "createTime", now(), "updateTime", now()));
        return JsonNull.INSTANCE;
    }

    // ---- routes and points as map resources ----

    /** The route (child empty) followed by its points. */
    private JsonElement routeResources(String id) {
        JsonObject route = need(find("routes", "patrolRouteID", id), "巡检线路不存在");
        JsonArray out = one(copy(route, obj("routeCoords", route.get("coords"), "points", route.get("points").toString(), "type", "LineString", "child", new JsonArray()),
                "patrolRouteID", "patrolRouteName", "remark"));
        for (JsonElement pid : route.getAsJsonArray("points")) out.add(pointResource(need(find("points", "patrolPointID", pid), "巡检点不存在")));
        return out;
    }

    private static JsonObject pointResource(JsonObject point) {
        return copy(point, obj("pointCoords", point.get("coords"), "type", "Point"), "patrolPointID", "patrolPointName", "remark");
    }

    private JsonElement resourceStatistics() {
        JsonArray out = new JsonArray();
        for (String k : List.of("outlets", "overflowWells", "cameraPoints", "waterQualityPoints")) out.add(obj("type", k, "count", arr(k).size()));
        return out;
    }

    // ---- water quality ----

    private JsonElement waterState(long me, JsonObject in, boolean submit) {
        JsonObject t = need(find("waterQualityTickets", "ticketNo", str(in, "ticketNo")), "工单不存在");
        if (t.get("staffID").getAsLong() != me) throw fail("无权操作该工单");
        int tag = need(in.get("processTag"), "缺少 processTag").getAsInt(), now = t.get("processTag").getAsInt();
        if (tag < now || tag > 2 || now == 2) throw fail("工单状态不允许此操作");
        if (submit) for (String k : List.of("PH", "ZS", "COD", "NH4", "ORP", "COND", "TEMP", "DOVAL")) {
            try {
                t.addProperty(k, Double.parseDouble(str(in, k)));
            } catch (NumberFormatException e) {
                throw fail("检测数据无效: " + k);
            }
        }
        t.addProperty("processTag", tag);
        t.addProperty("processRemark", str(in, "processRemark"));
        return JsonNull.INSTANCE;
    }

    // ---- other ----

    private JsonElement dictionary(String key) {
        return obj("dicValue", need(db.getAsJsonObject("dictionary").get(key), "字典不存在: " + key).toString());
    }

    private JsonObject weather(String cityId) {
        return need(db.getAsJsonObject("weather").getAsJsonObject(cityId), "城市不存在: " + cityId);
    }

    /** Weather answers carry their own envelope inside data. */
    private JsonElement forecast(String cityId) {
        JsonObject w = weather(cityId);
        JsonArray keys = w.getAsJsonArray("dayKeys"), days = new JsonArray();
        Calendar day = Calendar.getInstance();
        for (JsonElement d : w.getAsJsonArray("days")) {
            JsonObject info = w.getAsJsonObject("dayDefaults").deepCopy();
            for (int i = 0; i < keys.size(); i++) info.add(keys.get(i).getAsString(), d.getAsJsonArray().get(i));
            info.addProperty("predictDate", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
            info.addProperty("updatetime", now());
            days.add(info);
            day.add(Calendar.DATE, 1);
        }
        return envelope(0, "success", obj("city", w.get("city"), "forecast", days));
    }

    private JsonElement condition(String cityId) {
        JsonObject w = weather(cityId);
        return envelope(0, "success", obj("city", w.get("city"), "condition", w.get("condition")));
    }

    /** Stores each multipart file and answers the list of URLs it is served at. */
    private JsonArray upload(Headers headers, byte[] body) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(headers.getFirst("Content-Type")));
        if (!b.find()) throw fail("需要 multipart/form-data");
        byte[] sep = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        JsonArray urls = new JsonArray();
        for (int at = indexOf(body, sep, 0), next; at >= 0 && (next = indexOf(body, sep, at + sep.length)) > 0; at = next) {
            int headEnd = indexOf(body, crlf2, at);
            if (headEnd < 0 || headEnd > next) continue;
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(body, at, headEnd - at, StandardCharsets.UTF_8));
            if (!fn.find()) continue;
            String base = fn.group(1).replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.\\-]", "_"), name = base.isEmpty() ? "upload" : base;
            for (int n = 1; files.containsKey(name); n++) name = n + "_" + base;
            files.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
            urls.add(filesUrl + name);
        }
        if (urls.size() == 0) throw fail("没有上传文件");
        return urls;
    }

    // ---- helpers ----

    private JsonArray arr(String key) {
        return db.getAsJsonArray(key);
    }

    /** Entries whose member key equals value (compared as text). */
    private static JsonArray filter(JsonArray list, String key, Object value) {
        JsonArray out = new JsonArray();
        String v = value instanceof JsonElement ? ((JsonElement) value).getAsString() : String.valueOf(value);
        for (JsonElement e : list) if (v.equals(str(e.getAsJsonObject(), key))) out.add(e);
        return out;
    }

    private JsonObject find(String list, String key, Object value) {
        JsonArray a = filter(arr(list), key, value);
        return a.size() == 0 ? null : a.get(0).getAsJsonObject();
    }

    private static <T> T need(T value, String message) {
        if (value == null) throw new Fail(200, 1, message);
        return value;
    }

    private long nextId(String list, String key) {
        long max = 0;
        for (JsonElement e : arr(list)) max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
        return max + 1;
    }

    /** Numbers in a text such as "1,2" or "[1,2]". */
    private static List<Long> ids(String text) {
        List<Long> out = new ArrayList<>();
        for (String s : text.replaceAll("[\\[\\]\\s]", "").split(",")) if (!s.isEmpty()) out.add(Long.parseLong(s));
        return out;
    }

    private static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /** Builds an object from key/value pairs (JsonElement, Number, text or null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** Copies the given members of from into to (null where missing). */
    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) to.add(k, from.has(k) ? from.get(k) : JsonNull.INSTANCE);
        return to;
    }

    private static JsonObject page(JsonArray all, Map<String, String> q, String numKey, String sizeKey) {
        int num = Math.max(1, Integer.parseInt(q.getOrDefault(numKey, "1"))), size = Math.max(1, Integer.parseInt(q.getOrDefault(sizeKey, "10000")));
        JsonArray results = new JsonArray();
        for (long i = (long) (num - 1) * size; i < Math.min(all.size(), (long) num * size); i++) results.add(all.get((int) i));
        return obj("total", all.size(), "results", results);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String strOr(JsonObject o, String key, String otherwise) {
        return o.has(key) ? str(o, key) : otherwise;
    }

    /** Turns the members the app reads as JSON text into strings, recursively. */
    private static JsonElement flatten(JsonElement e) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(Server::flatten);
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
            if (STRING_KEYS.contains(m.getKey()) && (m.getValue().isJsonArray() || m.getValue().isJsonObject()))
                m.setValue(new JsonPrimitive(m.getValue().toString()));
            else flatten(m.getValue());
        }
        return e;
    }

    private static JsonObject envelope(int code, String info, JsonElement data) {
        return obj("resultCode", code, "resultInfo", info, "data", data);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return Map.of("pdf", "application/pdf", "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "mp4", "video/mp4",
                "html", "text/html; charset=utf-8").getOrDefault(ext, "application/octet-stream");
    }

    // ---- seed files made in code ----

    private static byte[] makeFile(String name, String text) {
        if (name.endsWith(".pdf")) return pdf(text);
        if (name.endsWith(".png")) return png(name.hashCode());
        if (name.endsWith(".mp4")) return mp4();
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** A one-page PDF showing the (ASCII) text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 12 Tf 30 400 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A 160x120 RGB PNG: a coloured frame around a light panel. */
    static byte[] png(int seed) {
        int w = 160, h = 120;
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean inner = x > 20 && x < w - 20 && y > 20 && y < h - 20;
                raw.writeBytes(inner ? new byte[]{(byte) 240, (byte) 240, (byte) 230}
                        : new byte[]{(byte) (60 + (seed & 0x7f)), (byte) (90 + (seed >> 8 & 0x7f)), (byte) (120 + (seed >> 16 & 0x7f))});
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes(StandardCharsets.ISO_8859_1)).array());
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** An MP4 container with a movie header and no tracks (a placeholder clip). */
    static byte[] mp4() {
        ByteBuffer b = ByteBuffer.allocate(140);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.ISO_8859_1)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.ISO_8859_1));
        b.putInt(116).put("moov".getBytes(StandardCharsets.ISO_8859_1)).putInt(108).put("mvhd".getBytes(StandardCharsets.ISO_8859_1));
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(0).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int v : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) b.putInt(v);
        b.put(new byte[24]).putInt(1);
        return b.array();
    }
}
