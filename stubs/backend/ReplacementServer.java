/*
 * handle serves files/ paths as raw bytes. Any other path has its JSON body parsed, or the info
 * part of a multipart body, and is then answered by answer under the class lock, which passes
 * lock/ paths on to lock. Replies are built from the static collections that reset() fills, and
 * calls gets a path only after answer has returned for it.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on loopback that
 * answers every call of network.RetrofitNetwork from in-memory state with the server's rules
 * (accounts and passwords, SMS codes, owners and buildings, doors, temporary passwords, locks
 * with their users, passwords and logs, family members, notices, feedback, versions, the
 * firmware download and the pictures it names). It prints each SMS code instead of sending it.
 * A call whose body is neither multipart nor declared application/json is refused with 415.
 * reset() puts back the seed that the README lists.
 */
public class ReplacementServer {

    public static final String OWNER_PHONE = "13800000001";
    public static final String RESIDENT_PHONE = "13800000002";
    public static final String PASSWORD = "123456";
    /**
     * A lock's device id: 20 characters, as the lock reports it.
     */
    public static final String LOCK = "RC3QGY00000000000001";
    public static final int PAGE_SIZE = 10;

    private static HttpServer server;
    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // state
    public static final Map<String, String> passwords = new HashMap<>();
    public static final List<JsonObject> accounts = new ArrayList<>();
    public static final Map<String, JsonObject> admins = new HashMap<>();
    public static final Map<String, String> smsCodes = new HashMap<>();
    public static final Map<String, Boolean> smsVerified = new HashMap<>();
    public static final Map<String, Integer> faceStates = new HashMap<>();
    public static final Map<String, byte[]> faces = new HashMap<>();
    public static JsonObject community;
    public static final List<JsonObject> doors = new ArrayList<>();
    public static final Map<String, JsonObject> tempPasswords = new HashMap<>();
    /**
     * Pictures served under files/ by name: the seed's banners and repair pictures, members' faces.
     */
    public static final Map<String, byte[]> pictures = new java.util.concurrent.ConcurrentHashMap<>();
    public static final List<JsonObject> unlockLogs = new ArrayList<>();
    public static final List<JsonObject> members = new ArrayList<>();
    public static final List<JsonObject> feedback = new ArrayList<>();
    public static final List<JsonObject> banners = new ArrayList<>();
    public static final List<JsonObject> notices = new ArrayList<>();
    public static final Map<String, JsonObject> locks = new LinkedHashMap<>();
    public static int firmwareVersion;
    public static byte[] firmware;
    public static int appVersion;
    public static final List<String> loggedOut = new ArrayList<>();
    public static final List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static int nextId;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("replacement server on 127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts the server on loopback once, with the seed.
     */
    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", ReplacementServer::handle);
            server.start();
        }
        reset();
    }

    /**
     * Stops the server, as a server that goes down; start() brings it back with the seed.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Puts back the seed: one community with two buildings, its owner (role 0), a resident
     * (role 1) of room 1栋 3层 2房, an online and an offline door, a smart lock, banners and notices.
     */
    public static synchronized void reset() {
        passwords.clear(); accounts.clear(); admins.clear(); smsCodes.clear(); smsVerified.clear();
        faceStates.clear(); faces.clear(); doors.clear(); tempPasswords.clear(); unlockLogs.clear();
        members.clear(); feedback.clear(); banners.clear(); notices.clear(); locks.clear(); loggedOut.clear(); calls.clear();
        pictures.clear();
        nextId = 1;
        community = obj("community_id", 1, "org_id", 7, "community_name", "阳光花园",
                "property_manage", "阳光物业", "contact_addr", "阳光路1号", "contact_tel", "02088886666");
        JsonArray buildings = new JsonArray();
        buildings.add(obj("building_id", "11", "building_name", "1栋", "floor_count", 6, "room_count", 4));
        buildings.add(obj("building_id", "12", "building_name", "2栋", "floor_count", 3, "room_count", 2));
        community.add("buildings", buildings);
        passwords.put(OWNER_PHONE, PASSWORD);
        passwords.put(RESIDENT_PHONE, PASSWORD);
        addAccount(OWNER_PHONE, 0, 1, "业主", "1栋", "1", "1");
        addAccount(RESIDENT_PHONE, 1, 1, "住户", "1栋", "3", "2");
        doors.add(obj("dev_id", "D0001", "door_name", "1栋大门", "online", 1));
        doors.add(obj("dev_id", "D0002", "door_name", "2栋大门", "online", 0));
        locks.put(LOCK, obj("dev_id", LOCK, "key_remark", "我家门锁"));
        locks.get(LOCK).add("users", new JsonArray());
        locks.get(LOCK).add("passwords", new JsonArray());
        locks.get(LOCK).add("logs", new JsonArray());
        for (int i = 0; i < 15; i++) {
            JsonObject log = obj("phone_num", RESIDENT_PHONE, "key_remark", "我家门锁",
                    "unlock_time", (i < 8 ? "2026-12-12 " : "2026-12-11 ") + String.format("%02d:00:00", 20 - i),
                    "access_model", i % 2 == 0 ? "蓝牙开锁" : "数字键盘开锁");
            locks.get(LOCK).getAsJsonArray("logs").add(log);
        }
        pictures.put("banner1.png", png(0x0000FF));
        pictures.put("banner2.png", png(0x00FF00));
        pictures.put("a.png", png(0xFF0000));
        pictures.put("b.png", png(0xFF00FF));
        banners.add(obj("pic", fileUrl("banner1.png"), "link", "http://127.0.0.1/notice.html"));
        banners.add(obj("pic", fileUrl("banner2.png"), "link", ""));
        notices.add(obj("title", "停水通知", "content", "周六上午停水", "date_time", "2026-12-10"));
        notices.add(obj("title", "电梯检修", "content", "1栋电梯检修", "date_time", "2026-12-11"));
        feedback.add(obj("mobile", RESIDENT_PHONE, "event_type", 0, "event_title", "水管漏水",
                "event_content", "厨房水管漏水", "event_time", "2026-12-01", "event_reply", "已处理"));
        feedback.get(0).add("event_img", array(fileUrl("a.png"), fileUrl("b.png")));
        feedback.add(obj("mobile", RESIDENT_PHONE, "event_type", 1, "event_title", "建议",
                "event_content", "增加路灯", "event_time", "2026-12-02", "event_reply", ""));
        feedback.get(1).add("event_img", new JsonArray());
        firmwareVersion = 3;
        firmware = new byte[300];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        appVersion = 1;
    }

    public static JsonObject addAccount(String phone, int role, int state, String nick, String building, String floor, String room) {
        JsonObject account = obj("user_id", nextId++, "user_mobile", phone, "user_role", role, "user_states", state,
                "nick_name", nick, "building_name", building, "floor_num", floor, "room_num", room,
                "token", "token-" + phone + "-" + nextId);
        accounts.add(account);
        return account;
    }

    // ---- HTTP plumbing

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        byte[] body = readAll(exchange.getRequestBody());
        byte[] reply;
        int status = 200;
        String type = "application/json; charset=utf-8";
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        try {
            if (path.startsWith("files/")) {
                reply = path.equals("files/RC3QGY.bin") ? firmware : pictures.getOrDefault(path.substring(6), new byte[]{'A', 'P', 'K'});
                type = "application/octet-stream";
            } else if (body.length > 0 && !contentType.startsWith("multipart/") && !contentType.startsWith("application/json")) {
                status = 415;
                reply = GSON.toJson(result(415, "Content-Type must be application/json")).getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, byte[]> parts = new HashMap<>();
                JsonObject request;
                if (contentType.startsWith("multipart/")) {
                    parts = multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
                    request = JsonParser.parseString(new String(parts.get("info"), StandardCharsets.UTF_8)).getAsJsonObject();
                } else {
                    request = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                synchronized (ReplacementServer.class) {
                    reply = GSON.toJson(answer(path, request, parts)).getBytes(StandardCharsets.UTF_8);
                    calls.add(path);
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, reply.length);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = ("{\"code\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, reply.length);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Splits a multipart/form-data body into its parts, by the name of each.
     */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int headerStart = start + mark.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, mark, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            byte[] content = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            parts.put(name, content);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- helpers

    public static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) keysAndValues[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) keysAndValues[i], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) keysAndValues[i], (Boolean) v);
            } else {
                o.addProperty((String) keysAndValues[i], v == null ? null : v.toString());
            }
        }
        return o;
    }

    private static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    /**
     * The address of a file this server serves.
     */
    private static String fileUrl(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    /**
     * A plain 64x32 PNG of one colour.
     */
    public static byte[] png(int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static JsonObject result(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    public static JsonObject accountById(int id) {
        for (JsonObject a : accounts) {
            if (a.get("user_id").getAsInt() == id) {
                return a;
            }
        }
        return null;
    }

    public static JsonObject accountByPhone(String phone) {
        for (JsonObject a : accounts) {
            if (str(a, "user_mobile").equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private static JsonObject door(String devId) {
        for (JsonObject d : doors) {
            if (str(d, "dev_id").equals(devId)) {
                return d;
            }
        }
        return null;
    }

    private static JsonObject userInfo(JsonObject account) {
        JsonObject info = account.deepCopy();
        info.addProperty("org_id", community.get("org_id").getAsInt());
        info.addProperty("org_name", str(community, "property_manage"));
        info.addProperty("community_id", community.get("community_id").getAsInt());
        info.addProperty("community_name", str(community, "community_name"));
        JsonObject reply = result(0, "success");
        reply.add("user_info", info);
        return reply;
    }

    private static JsonArray page(List<JsonObject> all, int page) {
        JsonArray a = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++) {
            a.add(all.get(i));
        }
        return a;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : array) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    private static void logUnlock(String phone, String doorName, String type) {
        unlockLogs.add(0, obj("phone_num", phone, "door_name", doorName, "unlock_time", TIME.format(new Date()), "unlock_type", type));
    }

    // ---- the calls

    private static JsonObject answer(String path, JsonObject r, Map<String, byte[]> parts) {
        String phone = str(r, "phone_num");
        switch (path) {
            case "login": {
                JsonObject account = accountByPhone(phone);
                if (account == null) {
                    return result(2, "用户不存在");
                }
                if (!str(r, "password").equals(passwords.get(phone))) {
                    return result(1, "密码错误");
                }
                return userInfo(account);
            }
            case "getSMS": {
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                smsCodes.put(phone, code);
                smsVerified.remove(phone);
                System.out.println("SMS code for " + phone + ": " + code);
                return result(0, "success");
            }
            case "verifySMS":
                if (smsCodes.containsKey(phone) && smsCodes.get(phone).equals(str(r, "sms_code"))) {
                    smsVerified.put(phone, true);
                    return result(0, "验证成功");
                }
                return result(1, "验证码错误");
            case "forgetPassword":
                if (!Boolean.TRUE.equals(smsVerified.remove(phone))) {
                    return result(1, "请先验证手机号");
                }
                if (accountByPhone(phone) == null) {
                    return result(2, "用户不存在");
                }
                passwords.put(phone, str(r, "password"));
                return result(0, "修改成功");
            case "modifyPassword":
                if (!str(r, "password").equals(passwords.get(phone))) {
                    return result(1, "原密码错误");
                }
                passwords.put(phone, str(r, "new_password"));
                return result(0, "修改成功");
            case "getAccounts": {
                JsonArray list = new JsonArray();
                for (JsonObject a : accounts) {
                    if (str(a, "user_mobile").equals(phone)) {
                        list.add(obj("user_id", a.get("user_id"), "user_role", a.get("user_role"),
                                "building_name", a.get("building_name"), "user_floor", a.get("floor_num"),
                                "user_room", a.get("room_num"), "community_name", str(community, "community_name")));
                    }
                }
                if (list.size() == 0) {
                    return result(103, "用户不存在");
                }
                JsonObject reply = result(0, "success");
                reply.add("accounts", list);
                if (admins.containsKey(phone)) {
                    reply.add("admin", admins.get(phone));
                }
                return reply;
            }
            case "changeAccount": {
                JsonObject account = accountById(num(r, "user_id"));
                if (account == null || !str(account, "user_mobile").equals(phone)) {
                    return result(1, "账号不存在");
                }
                return userInfo(account);
            }
            case "logout":
                if (accountByPhone(phone) == null) {
                    return result(1, "用户不存在");
                }
                loggedOut.add(phone);
                return result(0, "success");
            case "getHomeInfo": {
                if (num(r, "community_id") != community.get("community_id").getAsInt()) {
                    return result(103, "用户未注册");
                }
                JsonObject reply = result(0, "success");
                reply.add("banner", GSON.toJsonTree(banners));
                reply.add("notice", GSON.toJsonTree(notices));
                return reply;
            }
            case "getCommunityInfo": {
                if (num(r, "community_id") != community.get("community_id").getAsInt()) {
                    return result(1, "小区不存在");
                }
                JsonObject reply = result(0, "success");
                reply.add("community_info", community);
                return reply;
            }
            case "getUserAllinfo": {
                JsonObject a = accountById(num(r, "user_id"));
                if (a == null) {
                    return result(101, "用户不存在");
                }
                JsonObject info = obj("user_status", a.get("user_states"), "org_id", community.get("org_id"),
                        "community_id", community.get("community_id"), "user_id", a.get("user_id"),
                        "user_role", a.get("user_role"), "user_name", a.get("nick_name"),
                        "community_name", community.get("community_name"), "building_name", a.get("building_name"),
                        "user_room", a.get("room_num"), "user_floor", a.get("floor_num"));
                JsonObject reply = result(0, "success");
                reply.add("user_info", info);
                return reply;
            }
            case "getRoomOwner": {
                JsonObject owner = accountByPhone(str(r, "owner_phone_num"));
                if (owner == null || owner.get("user_role").getAsInt() != 0) {
                    return result(1, "该手机号不是业主");
                }
                JsonObject reply = result(0, "success");
                reply.add("ower_info", obj("org_id", community.get("org_id").getAsString(),
                        "community_id", community.get("community_id").getAsString(),
                        "community_name", community.get("community_name"), "buildings", community.get("buildings")));
                return reply;
            }
            case "doRegister":
            case "addAccount": {
                JsonObject user = r.getAsJsonObject("user_info");
                String newPhone = str(user, "phone_num");
                if (accountByPhone(str(r, "phone_num")) == null) {
                    return result(1, "业主不存在");
                }
                if (parts.get("face_file") == null || parts.get("face_file").length == 0) {
                    return result(2, "请上传人脸照片");
                }
                String building = null;
                for (JsonElement b : community.getAsJsonArray("buildings")) {
                    if (str(b.getAsJsonObject(), "building_id").equals(str(r, "target_building_id"))) {
                        building = str(b.getAsJsonObject(), "building_name");
                    }
                }
                if (building == null) {
                    return result(3, "楼栋不存在");
                }
                if (path.equals("doRegister")) {
                    if (parts.get("id_file") == null || parts.get("id_file").length == 0) {
                        return result(6, "请上传身份证照片");
                    }
                    if (accountByPhone(newPhone) != null) {
                        return result(4, "该手机号已注册");
                    }
                    passwords.put(newPhone, str(user, "password"));
                } else if (accountByPhone(newPhone) == null) {
                    return result(5, "用户不存在");
                }
                String nick = path.equals("addAccount") ? str(accountByPhone(newPhone), "nick_name") : str(user, "nick_name");
                JsonObject account = addAccount(newPhone, 1, 3, nick,
                        building, String.valueOf(num(r, "target_floor")), String.valueOf(num(r, "target_room")));
                faces.put(account.get("user_id").getAsString(), parts.get("face_file"));
                return result(0, "success");
            }
            case "uploadFace": {
                JsonObject a = accountById(num(r, "user_id"));
                byte[] face = parts.get("face_file");
                if (a == null || face == null || face.length == 0) {
                    return result(1, "上传失败");
                }
                faces.put(a.get("user_id").getAsString(), face);
                faceStates.put(str(a, "user_mobile"), 0);
                return result(0, "上传成功");
            }
            case "getDeviceStatus": {
                if (accountByPhone(phone) == null) {
                    return result(103, "用户未注册");
                }
                JsonArray list = new JsonArray();
                for (JsonObject d : doors) {
                    JsonObject row = d.deepCopy();
                    row.addProperty("face_state", faceStates.containsKey(phone) ? faceStates.get(phone) : 1);
                    list.add(row);
                }
                JsonObject reply = result(0, "success");
                reply.add("doors", list);
                return reply;
            }
            case "unLock": {
                JsonObject account = accountByPhone(phone);
                JsonObject d = door(str(r, "dev_id"));
                if (account == null) {
                    return result(104, "用户未注册");
                }
                if (d == null) {
                    return result(1, "门禁不存在");
                }
                if (d.get("online").getAsInt() == 0) {
                    return result(2, "设备离线");
                }
                if (account.get("user_states").getAsInt() != 1) {
                    return result(3, "用户未授权");
                }
                logUnlock(phone, str(d, "door_name"), "远程开门");
                return result(0, "success");
            }
            case "getTempUnlockPassword": {
                JsonObject d = door(str(r, "dev_id"));
                if (accountByPhone(phone) == null) {
                    return result(104, "用户未注册");
                }
                if (d == null) {
                    return result(1, "门禁不存在");
                }
                JsonObject pwd = obj("unlock_password", String.format("%06d", RANDOM.nextInt(1000000)),
                        "expired_time", System.currentTimeMillis() + 24 * 3600 * 1000L);
                tempPasswords.put(phone + "/" + str(r, "dev_id"), pwd);
                JsonObject reply = pwd.deepCopy();
                reply.addProperty("code", 0);
                reply.addProperty("msg", "success");
                return reply;
            }
            case "delUnlockPassword": {
                if (accountByPhone(phone) == null) {
                    return result(104, "用户未注册");
                }
                JsonObject pwd = tempPasswords.get(phone + "/" + str(r, "dev_id"));
                if (pwd == null || !str(pwd, "unlock_password").equals(str(r, "unlock_password"))) {
                    return result(1, "密码不存在");
                }
                tempPasswords.remove(phone + "/" + str(r, "dev_id"));
                return result(0, "success");
            }
            case "getUnlockLogs": {
                if (accountByPhone(phone) == null) {
                    return result(103, "用户未注册");
                }
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject log : unlockLogs) {
                    if (str(log, "phone_num").equals(phone)) {
                        mine.add(log);
                    }
                }
                JsonObject reply = result(0, "success");
                reply.add("unlock_log", page(mine, num(r, "page")));
                return reply;
            }
            case "getFeedback": {
                JsonArray list = new JsonArray();
                for (JsonObject f : feedback) {
                    if (str(f, "mobile").equals(str(r, "mobile")) && num(f, "event_type") == num(r, "event_type")) {
                        list.add(f);
                    }
                }
                JsonObject reply = result(0, "success");
                reply.add("res", list);
                return reply;
            }
            case "addFamilyUser": {
                JsonObject owner = accountById(num(r, "owner_id"));
                JsonObject user = r.getAsJsonObject("user_info");
                if (owner == null) {
                    return result(1, "用户不存在");
                }
                if (str(user, "truename").length() < 2 || parts.get("face_file") == null) {
                    return result(2, "信息不完整");
                }
                int id = nextId++;
                pictures.put("face" + id, parts.get("face_file"));
                members.add(obj("owner_id", owner.get("user_id"), "user_id", id, "user_truename", str(user, "truename"),
                        "user_status", 3, "user_face_img", fileUrl("face" + id), "user_time_start", user.get("time_start"),
                        "user_time_out", user.get("time_out"), "level", user.get("level"), "job", str(user, "job"),
                        "passport", str(user, "passport"), "sex", user.get("sex")));
                return result(0, "success");
            }
            case "getFamilyUser": {
                JsonArray list = new JsonArray();
                for (JsonObject m : members) {
                    if (num(m, "owner_id") == num(r, "user_id")) {
                        list.add(m);
                    }
                }
                JsonObject reply = result(0, "success");
                reply.add("res", list);
                return reply;
            }
            case "delUser": {
                JsonArray ids = JsonParser.parseString(str(r, "user_id")).getAsJsonArray();
                int removed = 0;
                for (JsonElement id : ids) {
                    for (Iterator<JsonObject> it = members.iterator(); it.hasNext(); ) {
                        if (it.next().get("user_id").getAsInt() == id.getAsInt()) {
                            it.remove();
                            removed++;
                        }
                    }
                }
                return removed == 0 ? result(1, "删除失败") : result(0, "success");
            }
            case "binUpdate": {
                boolean app = !"mcu".equals(str(r, "os_type"));
                int latest = app ? appVersion : firmwareVersion;
                if (num(r, "version_code") >= latest) {
                    return result(101, "当前已经是最新版本！");
                }
                JsonObject reply = result(0, "success");
                reply.addProperty("latest_version", latest);
                reply.addProperty("apk_url", fileUrl(app ? "app.apk" : "RC3QGY.bin"));
                return reply;
            }
            default:
                if (path.startsWith("lock/")) {
                    return lock(path.substring(5), r, phone);
                }
                return result(404, "unknown call " + path);
        }
    }

    private static JsonObject lock(String call, JsonObject r, String phone) {
        JsonObject lock = locks.get(str(r, "dev_id"));
        if (lock == null) {
            return result(1, "设备不存在");
        }
        switch (call) {
            case "userlist": {
                JsonObject reply = result(0, "success");
                reply.add("users", lock.get("users"));
                return reply;
            }
            case "setUser": {
                JsonArray users = lock.getAsJsonArray("users");
                String mobile = str(r, "user_mobile");
                for (int i = 0; i < users.size(); i++) {
                    if (str(users.get(i).getAsJsonObject(), "user_mobile").equals(mobile)) {
                        if (num(r, "op") == 3) {
                            users.remove(i);
                            return result(0, "success");
                        }
                        return result(2, "用户已存在");
                    }
                }
                if (num(r, "op") != 1) {
                    return result(3, "用户不存在");
                }
                users.add(r);
                return result(0, "success");
            }
            case "addPassword": {
                JsonArray list = lock.getAsJsonArray("passwords");
                for (JsonElement p : list) {
                    if (str(p.getAsJsonObject(), "password").equals(str(r, "password"))
                            && str(p.getAsJsonObject(), "phone_num").equals(str(r, "phone_num"))) {
                        return result(2, "密码已存在");
                    }
                }
                list.add(r);
                return result(0, "success");
            }
            case "passwordList": {
                JsonObject reply = result(0, "success");
                reply.add("passwordList", lock.get("passwords"));
                return reply;
            }
            case "delPassword": {
                JsonArray list = lock.getAsJsonArray("passwords");
                for (int i = 0; i < list.size(); i++) {
                    if (str(list.get(i).getAsJsonObject(), "password").equals(str(r, "password"))) {
                        list.remove(i);
                        return result(0, "success");
                    }
                }
                return result(3, "密码不存在");
            }
            case "lockLogs": {
                JsonObject reply = result(0, "success");
                reply.add("lockLogs", page(list(lock.getAsJsonArray("logs")), num(r, "page")));
                return reply;
            }
            case "delLock":
                locks.remove(str(r, "dev_id"));
                return result(0, "success");
            case "unlock":
                lock.getAsJsonArray("logs").add(obj("phone_num", phone, "key_remark", str(lock, "key_remark"),
                        "unlock_time", TIME.format(new Date()), "access_model", "远程开门"));
                return result(0, "success");
            case "editRemark":
                if (str(r, "remark").isEmpty()) {
                    return result(2, "备注不能为空");
                }
                lock.addProperty("key_remark", str(r, "remark"));
                return result(0, "success");
            default:
                return result(404, "unknown call lock/" + call);
        }
    }
}
