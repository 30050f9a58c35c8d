// Stand-in for the SDK's server (outside, can't be had): its API endpoints and the state they keep in memory.
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints under &lt;base&gt;v2/{gameCode}/. Errors: status 0 with one of the codes below and a message.
 * Members are found by access_token (1005 none, 1006 unknown or expired: the client refreshes), guests by guest_id.
 */
public class SdkApi {
    public static final int MISSING_FIELD = 1001, UNKNOWN_ACCOUNT = 1002, WRONG_PASSWORD = 1003, DUPLICATE = 1004,
            NOT_LOGGED_IN = 1005, TOKEN_INVALID = 1006, BAD_REFRESH_TOKEN = 1007, BAD_SMS_CODE = 1008,
            UNKNOWN_GUEST = 1009, SHOP_REFUSED = 1010, GUEST_PLAYED = 1159, RECEIPT_DONE = 1357, RECEIPT_INVALID = 1363;
    static final long ACCESS_LIFETIME = 7200, REFRESH_LIFETIME = 30 * 86400L, QUESTION_FREEZE = 600;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A member (username set) or a guest (playerId set). */
    public static final class User {
        public final String id;
        public String username, password, source, playerId, tel, boundTo;
        public boolean guest, telValidated, frozen, played, loggedIn;
        public long points;
        /** server_code → the role's fields. */
        public final Map<String, Map<String, String>> roles = new LinkedHashMap<>();
        public final List<Integer> polledIds = new ArrayList<>();
        public final Map<String, Set<String>> taskValues = new HashMap<>();
        public final Map<String, Integer> bought = new HashMap<>();

        User(String id) {
            this.id = id;
        }
    }

    static final class Token {
        User user;
        String access, refresh;
        long accessExpires, refreshExpires;
    }

    static final class Upload {
        final String field, fileName;
        final byte[] bytes;

        Upload(String field, String fileName, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final SdkServer server;
    private int seq = 1000;
    /** Members by username, every user by id, third-party members by source:id, guests by Play Games player id. */
    public final Map<String, User> members = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, User> thirdParty = new HashMap<>();
    public final Map<String, User> guests = new HashMap<>();
    final Map<String, Token> accessTokens = new HashMap<>();
    final Map<String, Token> refreshTokens = new HashMap<>();
    /** cellphone → {code, expired}. */
    public final Map<String, String[]> sms = new HashMap<>();
    /** Each record holds the fields posted (names without wg_) plus "user". */
    public final List<Map<String, String>> playLogs = new ArrayList<>(), deviceCheckIns = new ArrayList<>(),
            pollAnswers = new ArrayList<>(), questions = new ArrayList<>();
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    public final List<Map<String, Object>> payments = new ArrayList<>();
    final Map<String, Map<String, String>> oneStorePayloads = new HashMap<>();

    SdkApi(SdkServer server) {
        this.server = server;
    }

    /** Makes every access token expire now, so the next call gets 1006. */
    public synchronized void expireAccessTokens() {
        for (Token t : accessTokens.values()) t.accessExpires = now() - 1;
    }

    /** The envelope for an endpoint, or null for an unknown one. */
    synchronized String call(String gameCode, String endpoint, SdkServer.Recorded r) {
        try {
            Object data = answer(gameCode, endpoint, r);
            if (data == NONE) return null;
            JsonObject out = envelope(1, "", 0);
            if (data != null) out.add("data", GSON.toJsonTree(data));
            return GSON.toJson(out);
        } catch (Fail f) {
            return failure(f.code, f.getMessage());
        }
    }

    static String failure(int code, String message) {
        return GSON.toJson(envelope(0, message, code));
    }

    private static JsonObject envelope(int status, String message, int code) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.addProperty("message", message);
        out.addProperty("code", code);
        out.addProperty("responseTime", now());
        return out;
    }

    private static final Object NONE = new Object();

    private Object answer(String gameCode, String endpoint, SdkServer.Recorded r) {
        switch (endpoint) {
            // member base
            case "platform/register": return register(r);
            case "third-party/register": return thirdPartyRegister(r);
            case "platform/login": return login(r);
            case "platform/refresh-token": return refresh(r);
            case "game/get-servers": return server.json("game/get-servers");
            case "member/set-role": return setRole(member(r), r);
            case "member/delete-role": return deleteRole(member(r), r);
            case "member/write-play-game-log": return record(playLogs, played(member(r)), r);
            case "member/check-in-device-id": return record(deviceCheckIns, member(r), r);
            case "member/bind-cellphone": return bindCellphone(member(r), r);
            case "member/get-server-code": return serverCode(member(r), r);
            case "guest/get-server-code": return serverCode(guest(r), r);
            case "payment/get-list": return paymentList(member(r), r);
            case "service/get-reply-notify": member(r); return map("count", 0, "link", "");
            case "service/get-categories": return server.json("service/get-categories");
            case "service/create": return createQuestion(actor(r), r);
            case "poll/get-polled-ids": return map("polled_ids", actor(r).polledIds);
            case "poll/poll": return poll(actor(r), r);
            case "member/upload": return upload(actor(r), r);
            case "sms/send": return sendSms(r);
            case "sms/get-config": return server.json("sms/get-config");
            case "shop/valid-points": return points(member(r));
            case "shop/buy": return buy(member(r), gameCode, r);
            // guest base
            case "guest/register": return guestRegister(r);
            case "guest/set-role": return setRole(guest(r), r);
            case "guest/delete-role": return deleteRole(guest(r), r);
            case "guest/freeze": return freeze(guest(r), r);
            case "guest/bind-account": return bindGuest(guest(r), r);
            case "guest/write-play-game-log": return record(playLogs, played(guest(r)), r);
            case "guest/check-in-device-id": return record(deviceCheckIns, guest(r), r);
            // pay base
            case "payment/one-store-payload": return oneStorePayload(actor(r), r);
            case "payment/one-store": return oneStorePayment(actor(r), r);
            case "payment/google": return googlePayment(actor(r), r);
            // task base
            case "task/check-status": return taskStatus(actor(r), gameCode);
            case "task/add-value": return addTaskValue(actor(r), r);
            default: return NONE;
        }
    }

    // ---- members and tokens

    private Object register(SdkServer.Recorded r) {
        String username = need(r, "username"), password = need(r, "password");
        if (members.containsKey(username)) throw new Fail(DUPLICATE, "account already exists");
        User u = newUser();
        u.username = username;
        u.password = password;
        members.put(username, u);
        return map("platform_uid", u.id, "username", username);
    }

    private Object login(SdkServer.Recorded r) {
        User u = members.get(need(r, "username"));
        if (u == null || u.password == null) throw new Fail(UNKNOWN_ACCOUNT, "unknown account");
        if (!u.password.equalsIgnoreCase(need(r, "password"))) throw new Fail(WRONG_PASSWORD, "wrong password");
        return session(u);
    }

    private Object thirdPartyRegister(SdkServer.Recorded r) {
        // open_id carries the provider's user id (the token may sit in unique_id), so it keys the account when sent
        String source = need(r, "source");
        String id = r.param("open_id").isEmpty() ? need(r, "unique_id") : r.param("open_id");
        User u = thirdParty.get(source + ":" + id);
        boolean exist = u != null;
        if (!exist) {
            u = newUser();
            u.source = source;
            u.username = source + "_" + id;
            members.put(u.username, u);
            thirdParty.put(source + ":" + id, u);
        }
        Map<String, Object> data = session(u);
        data.put("exist", exist);
        return data;
    }

    private Map<String, Object> session(User u) {
        Token t = issue(u);
        Map<String, Object> data = map("platform_uid", u.id, "username", u.username, "accessToken", t.access,
                "refreshToken", t.refresh, "accessTokenExpired", ACCESS_LIFETIME,
                "refreshTokenExpired", t.refreshExpires, "tel_validated", u.telValidated,
                "played_game", u.played, "first_login", !u.loggedIn);
        u.loggedIn = true;
        return data;
    }

    private Token issue(User u) {
        Token t = new Token();
        t.user = u;
        t.access = randomHex();
        t.refresh = randomHex();
        t.accessExpires = now() + ACCESS_LIFETIME;
        t.refreshExpires = now() + REFRESH_LIFETIME;
        accessTokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        return t;
    }

    private Object refresh(SdkServer.Recorded r) {
        Token old = refreshTokens.remove(r.param("refresh_token"));
        if (old == null || old.refreshExpires < now()) throw new Fail(BAD_REFRESH_TOKEN, "invalid refresh token");
        accessTokens.remove(old.access);
        Token t = issue(old.user);
        return map("platform_uid", t.user.id, "accessToken", t.access, "refreshToken", t.refresh,
                "accessTokenExpired", ACCESS_LIFETIME, "refreshTokenExpired", t.refreshExpires);
    }

    private User member(SdkServer.Recorded r) {
        String token = r.param("access_token");
        if (token.isEmpty()) throw new Fail(NOT_LOGGED_IN, "not logged in");
        Token t = accessTokens.get(token);
        if (t == null || t.accessExpires < now()) throw new Fail(TOKEN_INVALID, "access token expired or invalid");
        return t.user;
    }

    private User guest(SdkServer.Recorded r) {
        User g = users.get(r.param("guest_id"));
        if (g == null || !g.guest) throw new Fail(UNKNOWN_GUEST, "unknown guest");
        return g;
    }

    /** The member of a valid access_token, else the guest of guest_id. */
    private User actor(SdkServer.Recorded r) {
        Token t = accessTokens.get(r.param("access_token"));
        if (t != null && t.accessExpires >= now()) return t.user;
        User g = users.get(r.param("guest_id"));
        if (g != null && g.guest) return g;
        if (!r.param("access_token").isEmpty()) return member(r);
        if (r.param("guest_id").isEmpty()) throw new Fail(NOT_LOGGED_IN, "not logged in");
        return guest(r);
    }

    // ---- guests

    private Object guestRegister(SdkServer.Recorded r) {
        need(r, "source");
        String playerId = "";
        try {
            JsonElement auth = JsonParser.parseString(need(r, "auth_data"));
            if (auth.isJsonObject() && auth.getAsJsonObject().has("playerId")) {
                playerId = auth.getAsJsonObject().get("playerId").getAsString();
            }
        } catch (RuntimeException e) {
            // not JSON: no player id
        }
        if (playerId.isEmpty()) throw new Fail(MISSING_FIELD, "auth_data has no playerId");
        User g = guests.get(playerId);
        if (g != null && (g.frozen || g.boundTo != null)) throw new Fail(GUEST_PLAYED, "guest already played; bind it");
        boolean first = g == null;
        if (first) {
            g = newUser();
            g.guest = true;
            g.playerId = playerId;
            guests.put(playerId, g);
        }
        return map("guest_id", g.id, "first_login", first);
    }

    private Object freeze(User g, SdkServer.Recorded r) {
        String password = r.param("password");
        if (!password.isEmpty() && !password.equalsIgnoreCase(md5(g.playerId))) {
            throw new Fail(WRONG_PASSWORD, "wrong password");
        }
        g.frozen = true;
        return map("guest_id", g.id);
    }

    /** Moves the guest's roles, polls, tasks and payments to the member; the guest stays as bound. */
    private Object bindGuest(User g, SdkServer.Recorded r) {
        if (g.boundTo != null) throw new Fail(DUPLICATE, "guest already bound");
        User m = members.get(need(r, "username"));
        if (m == null || m.password == null) throw new Fail(UNKNOWN_ACCOUNT, "unknown account");
        if (!m.password.equalsIgnoreCase(need(r, "password"))) throw new Fail(WRONG_PASSWORD, "wrong password");
        for (Map.Entry<String, Map<String, String>> role : g.roles.entrySet()) {
            if (!m.roles.containsKey(role.getKey())) m.roles.put(role.getKey(), role.getValue());
        }
        for (Integer id : g.polledIds) if (!m.polledIds.contains(id)) m.polledIds.add(id);
        for (Map.Entry<String, Set<String>> task : g.taskValues.entrySet()) values(m, task.getKey()).addAll(task.getValue());
        for (Map<String, Object> p : payments) if (g.id.equals(p.get("user"))) p.put("user", m.id);
        m.played |= g.played;
        g.boundTo = m.id;
        return session(m);
    }

    // ---- roles, logs, server codes

    private Object setRole(User u, SdkServer.Recorded r) {
        Map<String, String> role = fields(r, u);
        u.roles.put(need(r, "server_code"), role);
        u.played = true;
        return null;
    }

    private Object deleteRole(User u, SdkServer.Recorded r) {
        u.roles.remove(need(r, "server_code"));
        return null;
    }

    private static User played(User u) {
        u.played = true;
        return u;
    }

    private Object record(List<Map<String, String>> list, User u, SdkServer.Recorded r) {
        list.add(fields(r, u));
        return null;
    }

    /** The server code of the user's role with role_id in server_group, else server_group itself. */
    private Object serverCode(User u, SdkServer.Recorded r) {
        String group = need(r, "server_group"), roleId = r.param("role_id");
        JsonElement servers = server.json("game/get-servers").getAsJsonObject().get("servers");
        JsonElement inGroup = servers != null && servers.isJsonObject() ? servers.getAsJsonObject().get(group) : null;
        for (Map.Entry<String, Map<String, String>> role : u.roles.entrySet()) {
            boolean fits = inGroup == null || !inGroup.isJsonObject() || inGroup.getAsJsonObject().has(role.getKey());
            if (roleId.equals(role.getValue().get("role_id")) && fits) return map("server_code", role.getKey());
        }
        return map("server_code", group);
    }

    // ---- cellphone

    private Object sendSms(SdkServer.Recorded r) {
        String to = need(r, "cellphone");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        long sent = now();
        long expired = sent + server.json("sms/get-config").getAsJsonObject().get("expired").getAsLong();
        sms.put(to, new String[]{code, String.valueOf(expired)});
        return map("to", to, "expired", expired, "sendTime", sent, "hash", md5(to + code),
                "region", r.param("region"), "code", code);
    }

    private Object bindCellphone(User u, SdkServer.Recorded r) {
        String to = need(r, "to");
        String[] sent = sms.get(to);
        if (sent == null || !sent[0].equals(r.param("code"))) throw new Fail(BAD_SMS_CODE, "wrong sms code");
        if (Long.parseLong(sent[1]) < now()) throw new Fail(BAD_SMS_CODE, "sms code expired");
        sms.remove(to);
        u.tel = to;
        u.telValidated = true;
        return null;
    }

    // ---- customer service

    private Object createQuestion(User u, SdkServer.Recorded r) {
        Map<String, String> q = fields(r, u);
        long unfreeze = now() + QUESTION_FREEZE;
        q.put("unfreeze_time", String.valueOf(unfreeze));
        questions.add(q);
        return map("unfreeze_time", unfreeze);
    }

    private Object upload(User u, SdkServer.Recorded r) {
        if (r.files.isEmpty()) throw new Fail(MISSING_FIELD, "no file");
        StringBuilder paths = new StringBuilder();
        for (Upload f : r.files) {
            String path = "upload/" + (r.param("target").isEmpty() ? "cs" : r.param("target")) + "/" + u.id + "/"
                    + (uploads.size() + 1) + "-" + f.fileName;
            uploads.put(path, f.bytes);
            paths.append(paths.length() == 0 ? "" : ",").append(path);
        }
        return map("paths", paths.toString());
    }

    // ---- polls

    private Object poll(User u, SdkServer.Recorded r) {
        int pollId = Integer.parseInt(need(r, "poll_id"));
        pollAnswers.add(fields(r, u));
        if (!u.polledIds.contains(pollId)) u.polledIds.add(pollId);
        return map("polled_ids", u.polledIds);
    }

    // ---- payments

    private Object googlePayment(User u, SdkServer.Recorded r) {
        String data = r.param("inapp_purchase_data");
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(data).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(RECEIPT_INVALID, "invalid purchase data");
        }
        String token = text(purchase, "purchaseToken"), orderId = text(purchase, "orderId");
        String receipt = token.isEmpty() ? orderId : token;
        if (receipt.isEmpty()) throw new Fail(RECEIPT_INVALID, "invalid purchase data");
        return pay(u, "google", orderId.isEmpty() ? receipt : orderId, receipt, text(purchase, "productId"),
                r.param("server_code"), r.param("role_name"), r);
    }

    private Object oneStorePayload(User u, SdkServer.Recorded r) {
        String payload = randomHex();
        Map<String, String> order = fields(r, u);
        oneStorePayloads.put(payload, order);
        return map("payload", payload);
    }

    private Object oneStorePayment(User u, SdkServer.Recorded r) {
        Map<String, String> order = oneStorePayloads.get(r.param("payload"));
        String purchaseId = r.param("purchase_id");
        if (order == null || purchaseId.isEmpty()) throw new Fail(RECEIPT_INVALID, "invalid payload or purchase");
        return pay(u, "one-store", purchaseId, purchaseId, order.get("inapp_product_id"),
                order.get("server_code"), order.get("role_name"), r);
    }

    private Object pay(User u, String store, String orderId, String receipt, String productId, String serverCode,
                       String roleName, SdkServer.Recorded r) {
        for (Map<String, Object> p : payments) {
            if (receipt.equals(p.get("order_pay_id"))) throw new Fail(RECEIPT_DONE, "purchase already recorded");
        }
        payments.add(map("order_id", orderId, "order_pay_id", receipt, "exchange_finished_date", now(),
                "twd_money", 0.0, "exchange_status", 1, "server_code", serverCode, "user", u.id, "store", store,
                "product_id", productId, "role_name", roleName, "game_info", r.param("game_info")));
        return null;
    }

    private Object paymentList(User u, SdkServer.Recorded r) {
        List<Map<String, Object>> list = new ArrayList<>();
        String serverCode = r.param("server_code");
        for (Map<String, Object> p : payments) {
            if (u.id.equals(p.get("user")) && (serverCode.isEmpty() || serverCode.equals(p.get("server_code")))) {
                list.add(p);
            }
        }
        return list;
    }

    // ---- point shop

    private Object points(User u) {
        return map("points", u.points, "purchased", u.bought);
    }

    /** Buys a product of game-point-products/{gameCode}.json with the member's points. */
    private Object buy(User u, String gameCode, SdkServer.Recorded r) {
        String productId = need(r, "product_id");
        JsonObject product = null;
        for (JsonElement p : server.json("game-point-products/" + gameCode + ".json").getAsJsonObject()
                .getAsJsonArray("products")) {
            if (productId.equals(text(p.getAsJsonObject(), "product_id"))) product = p.getAsJsonObject();
        }
        if (product == null) throw new Fail(SHOP_REFUSED, "unknown product");
        long cost = Long.parseLong(text(product, "points").isEmpty() ? "0" : text(product, "points"));
        int max = product.has("max") ? product.get("max").getAsInt() : 0;
        int count = u.bought.containsKey(productId) ? u.bought.get(productId) : 0;
        if (max > 0 && count >= max) throw new Fail(SHOP_REFUSED, "purchase limit reached");
        if (u.points < cost) throw new Fail(SHOP_REFUSED, "not enough points");
        u.points -= cost;
        u.bought.put(productId, count + 1);
        return map("product_id", productId, "points", u.points, "count", count + 1);
    }

    // ---- tasks

    private Object addTaskValue(User u, SdkServer.Recorded r) {
        values(u, need(r, "type")).add(need(r, "value"));
        return null;
    }

    /**
     * One status per task of game-tasks/{gameCode}.json. A task may carry "type" and "value" (the goal):
     * it is completed when the reports reach it (login_continue counts the days reported, others take the highest value).
     */
    private Object taskStatus(User u, String gameCode) {
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (JsonElement e : server.json("game-tasks/" + gameCode + ".json").getAsJsonObject().getAsJsonArray("tasks")) {
            String type = text(e.getAsJsonObject(), "type");
            String goal = text(e.getAsJsonObject(), "value");
            long current = 0;
            for (String v : values(u, type)) {
                if ("login_continue".equals(type)) current++;
                else if (v.matches("-?\\d+")) current = Math.max(current, Long.parseLong(v));
            }
            boolean completed = !type.isEmpty() && current >= (goal.matches("-?\\d+") ? Long.parseLong(goal) : 1);
            tasks.add(map("type", type, "value", goal, "current", current, "completed", completed));
        }
        return map("tasks", tasks);
    }

    private static Set<String> values(User u, String type) {
        if (!u.taskValues.containsKey(type)) u.taskValues.put(type, new LinkedHashSet<String>());
        return u.taskValues.get(type);
    }

    // ---- helpers

    private User newUser() {
        User u = new User(String.valueOf(++seq));
        users.put(u.id, u);
        return u;
    }

    private static String need(SdkServer.Recorded r, String name) {
        String value = r.param(name);
        if (value.isEmpty()) throw new Fail(MISSING_FIELD, name + " is required");
        return value;
    }

    /** The posted fields under names without wg_ (signing fields left out), plus "user". */
    private static Map<String, String> fields(SdkServer.Recorded r, User u) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String name : r.params.keySet()) {
            String bare = name.startsWith("wg_") ? name.substring(3) : name;
            if (!bare.equals("sig") && !bare.equals("time") && !bare.equals("game_code") && !bare.equals("access_token")) {
                out.put(bare, r.param(bare));
            }
        }
        out.put("user", u.id);
        return out;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String randomHex() {
        return new BigInteger(128, RANDOM).toString(16);
    }

    /** Lower-case hex md5, as the client's hash checks compare. */
    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
