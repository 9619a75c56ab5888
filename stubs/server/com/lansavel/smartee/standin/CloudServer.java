// Stand-in for the app's cloud server: the server that signs users in and commands their smart
// sockets, which can't be had. It keeps everything in memory and is meant for runs and tests on
// loopback: hand it to a MockWebServer as its dispatcher. Forms arrive as POST /api/v1/<name>;
// the Pusher-style websocket (channel "device") arrives as an upgrade on any path.
package com.lansavel.smartee.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class CloudServer extends Dispatcher {
    public static final String PHONE = "09120000000";
    /** Seeded devices: PHONE is admin of ADMIN_DEVICE and METER_DEVICE, a plain user of SHARED_DEVICE. */
    public static final String ADMIN_DEVICE = "dev-0001", SHARED_DEVICE = "dev-0002", METER_DEVICE = "dev-0003";
    static final String LATEST_FIRMWARE = "1.3.0";

    static final class Dev {
        int id; String token, name, mac, firmware, ssid = "", passwd = "";
        boolean connected = true, on, energyMonitor; int watts;
        final Map<String, Boolean> users = new LinkedHashMap<>(); // phone -> isAdmin
        final List<Alarm> alarms = new ArrayList<>();
    }

    static final class Alarm { int id; String time, action, daily; }

    /** A refused request: answered with hasError true and this message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String m) { super(m); }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Dev> devices = new LinkedHashMap<>();   // device_token -> device
    private final Map<String, String> names = new HashMap<>();        // phone -> display name
    private final Map<String, Integer> userIds = new HashMap<>();
    private final Set<String> signedUp = new LinkedHashSet<>();       // phones that have signed in
    private final Map<String, String> codes = new HashMap<>();        // phone -> pending code
    private final Map<String, String> sessions = new HashMap<>();     // session_token -> phone
    private final Map<String, Set<WebSocket>> channels = new HashMap<>();
    private int nextId = 1;

    public CloudServer() {
        person(PHONE, "Ali Rezaei", true);
        person("09121111111", "Maryam Karimi", true);
        person("09122222222", "Reza Mohammadi", true);
        person("09123333333", "Neda Hosseini", false);
        Dev a = device(ADMIN_DEVICE, "Living room lamp", true, false, 60, "1.2.0");
        a.users.put(PHONE, true); a.users.put("09121111111", false);
        alarm(a, "1403-05-10 07:30", "on", "1"); alarm(a, "1403-05-10 23:00", "off", "1");
        Dev s = device(SHARED_DEVICE, "Office heater", false, false, 1800, LATEST_FIRMWARE);
        s.users.put("09122222222", true); s.users.put(PHONE, false); s.users.put("09123333333", false);
        alarm(s, "1403-05-12 08:00", "on", "0"); alarm(s, "1403-05-12 17:30", "off", "0");
        Dev m = device(METER_DEVICE, "Kitchen energy meter", true, true, 1450, LATEST_FIRMWARE);
        m.users.put(PHONE, true); m.users.put("09121111111", false);
        alarm(m, "1403-05-11 06:45", "on", "1"); alarm(m, "1403-05-11 22:15", "off", "0");
    }

    private void person(String phone, String name, boolean active) {
        names.put(phone, name); userIds.put(phone, nextId++);
        if (active) signedUp.add(phone);
    }

    private Dev device(String token, String name, boolean on, boolean meter, int watts, String fw) {
        Dev d = new Dev();
        d.id = nextId++; d.token = token; d.name = name; d.on = on; d.energyMonitor = meter; d.watts = watts;
        // A made-up MAC: three fixed bytes, the device id, then two random bytes, so it differs
        // between runs, unlike a real device's fixed address.
        d.firmware = fw; d.mac = String.format("A4:CF:12:%02X:%02X:%02X", d.id, random.nextInt(256), random.nextInt(256));
        devices.put(token, d);
        return d;
    }

    private Alarm alarm(Dev d, String time, String action, String daily) {
        Alarm a = new Alarm();
        a.id = nextId++; a.time = time; a.action = action; a.daily = daily;
        d.alarms.add(a);
        return a;
    }

    /** The code last sent to this number and not yet used, or null. */
    public synchronized String codeFor(String mob) { return codes.get(mob); }

    /** Signs the number in without the code step (for tests); returns its session_token. */
    public synchronized String sessionFor(String mob) { return startSession(mob); }

    /** How many websockets are subscribed to a channel (for tests). */
    public synchronized int subscribers(String channel) { return channels.getOrDefault(channel, Set.of()).size(); }

    // ---------------------------------------------------------------- HTTP

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade")))
            return new MockResponse().withWebSocketUpgrade(new Socket());
        String path = String.valueOf(request.getPath()).split("\\?")[0];
        if (!path.startsWith("/api/v1/"))
            return reply(404, envelope(true, "no such endpoint: " + path, JsonNull.INSTANCE));
        Map<String, String> f = form(request.getBody().clone().readUtf8());
        try {
            return reply(200, handle(path.substring("/api/v1/".length()), f));
        } catch (Fail e) {
            return reply(200, envelope(true, e.getMessage(), JsonNull.INSTANCE));
        }
    }

    private JsonObject handle(String name, Map<String, String> f) {
        switch (name) {
            case "get_mob_code": {
                String mob = need(f, "mob");
                if (!mob.matches("\\+?[0-9]{4,15}")) throw new Fail("Enter a valid mobile number");
                String code = String.valueOf(1000 + random.nextInt(9000));
                codes.put(mob, code);
                // The code is only printed to standard output, not sent to the phone; tests read
                // it back with codeFor.
                System.out.println("[cloud] code for " + mob + ": " + code);
                return ok(obj("mob", mob));
            }
            case "mob_verify": {
                String mob = need(f, "mob"), code = need(f, "code");
                // A code stays valid until it is used or replaced by a newer get_mob_code; no time
                // limit is kept here.
                if (!code.equals(codes.get(mob))) throw new Fail("The code is wrong or has expired");
                codes.remove(mob);
                return ok(obj("session_token", startSession(mob)));
            }
            case "get_user_info": {
                String me = session(f);
                JsonObject r = obj("name", names.get(me));
                r.addProperty("family", "");
                r.add("user_image_address", JsonNull.INSTANCE);
                return ok(r);
            }
            case "get_devices": {
                String me = session(f);
                JsonArray r = new JsonArray();
                for (Dev d : devices.values()) if (d.users.containsKey(me)) r.add(summary(d, me));
                return ok(r);
            }
            case "device": {
                String me = session(f);
                Dev d = dev(f, me);
                JsonObject r = summary(d, me);
                r.addProperty("alarm_count", d.alarms.size());
                r.addProperty("isEnergyMonitor", d.energyMonitor);
                return ok(r);
            }
            case "get_power": {
                Dev d = meter(f);
                JsonObject r = new JsonObject();
                // A fixed wattage per device stands in for a live reading: the meter seeded in the
                // constructor reports 1450 W while on, and 0 when off or disconnected.
                r.addProperty("power", d.connected && d.on ? d.watts : 0);
                r.addProperty("unit", "W");
                return ok(r);
            }
            case "get_energy": return ok(energy(meter(f), need(f, "type")));
            case "turn_on": case "turn_off": {
                Dev d = dev(f, session(f));
                if (!d.connected) throw new Fail("The device is offline");
                d.on = name.equals("turn_on");
                JsonObject dev = obj("token", d.token);
                dev.addProperty("isOn", d.on);
                JsonObject data = new JsonObject();
                data.add("device", dev);
                JsonObject msg = obj("event", "device_status");
                msg.addProperty("channel", "device");
                msg.add("data", data);
                // The device reports its new state a moment after the command is answered, as a real one does.
                List<WebSocket> to = new ArrayList<>(channels.getOrDefault("device", Set.of()));
                CompletableFuture.delayedExecutor(500, TimeUnit.MILLISECONDS).execute(() -> to.forEach(ws -> ws.send(msg.toString())));
                return ok(obj("isOn", d.on));
            }
            case "get_dev_user": {
                Dev d = dev(f, session(f));
                JsonArray r = new JsonArray();
                for (Map.Entry<String, Boolean> u : d.users.entrySet()) {
                    boolean admin = u.getValue();
                    JsonObject o = obj("name", names.get(u.getKey()));
                    o.addProperty("id", userIds.get(u.getKey()));
                    o.addProperty("mob", u.getKey());
                    o.add("user_image_address", JsonNull.INSTANCE);
                    o.addProperty("role_id", admin ? 1 : 2);
                    o.addProperty("role", admin ? "admin" : "user");
                    o.addProperty("isActive", signedUp.contains(u.getKey()));
                    o.addProperty("isDeletePermission", !admin);
                    r.add(o);
                }
                return ok(r);
            }
            case "add_user": {
                Dev d = adminDev(f);
                String mob = need(f, "mob").replaceAll("[\\s-]", "");
                if (!mob.matches("\\+?[0-9]{4,15}")) throw new Fail("Enter a valid mobile number");
                if (d.users.containsKey(mob)) throw new Fail(mob + " is already a user of this device");
                if (!names.containsKey(mob)) person(mob, mob, false);
                d.users.put(mob, false);
                return ok(obj("users_count", d.users.size()));
            }
            case "del_user": {
                Dev d = adminDev(f);
                String mob = need(f, "mob");
                Boolean admin = d.users.get(mob);
                if (admin == null) throw new Fail(mob + " is not a user of this device");
                if (admin) throw new Fail("The admin cannot be removed");
                d.users.remove(mob);
                return ok(new JsonPrimitive("ok"));
            }
            case "get_schedule": {
                Dev d = dev(f, session(f));
                JsonArray r = new JsonArray();
                for (Alarm a : d.alarms) r.add(alarmJson(a));
                return ok(r);
            }
            case "set_dev_time": {
                Dev d = dev(f, session(f));
                String action = need(f, "action_type"), time = need(f, "time"), daily = need(f, "is_daily");
                if (!action.equals("on") && !action.equals("off")) throw new Fail("action_type must be on or off");
                if (!time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) throw new Fail("time must look like 1403-05-10 07:30");
                if (!daily.equals("0") && !daily.equals("1")) throw new Fail("is_daily must be 0 or 1");
                return ok(alarmJson(alarm(d, time, action, daily)));
            }
            case "edit_time": {
                Alarm a = findAlarm(dev(f, session(f)), need(f, "id"));
                String state = need(f, "state");
                if (!state.equals("on") && !state.equals("off")) throw new Fail("state must be on or off");
                a.action = state;
                return ok(new JsonPrimitive("ok"));
            }
            case "del_time": {
                Dev d = dev(f, session(f));
                d.alarms.remove(findAlarm(d, need(f, "id")));
                return ok(new JsonPrimitive("ok"));
            }
            case "get_dev_info": {
                Dev d = dev(f, session(f));
                JsonObject r = obj("mac", d.mac);
                r.addProperty("firmware_ver", d.firmware);
                r.addProperty("need_update", d.firmware.equals(LATEST_FIRMWARE) ? "no" : "yes");
                return ok(r);
            }
            case "update_firmware": {
                Dev d = adminDev(f);
                if (d.firmware.equals(LATEST_FIRMWARE)) throw new Fail("The firmware is already up to date");
                d.firmware = LATEST_FIRMWARE;
                // The firmware changes at once within this answer; no device download takes place.
                return envelope(false, "Firmware updated to " + LATEST_FIRMWARE, obj("firmware_ver", d.firmware));
            }
            case "chng": {
                String me = session(f);
                Dev d = adminDev(f);
                if (!me.equals(need(f, "mob"))) throw new Fail("mob does not match the signed-in user");
                d.name = need(f, "name");
                if (!f.getOrDefault("ssid", "").isEmpty()) d.ssid = f.get("ssid");
                if (!f.getOrDefault("passwd", "").isEmpty()) d.passwd = f.get("passwd");
                JsonObject r = obj("name", d.name);
                r.addProperty("ssid", d.ssid);
                return ok(r);
            }
            case "remove_device": { // admin, from DeviceSetting: the device is gone for everyone
                devices.remove(adminDev(f).token);
                return ok(new JsonPrimitive("ok"));
            }
            case "del_device": { // non-admin, from the list's remove icon: leave the device
                String me = session(f);
                Dev d = dev(f, me);
                if (d.users.get(me)) throw new Fail("The admin removes a device from its settings");
                d.users.remove(me);
                return ok(new JsonPrimitive("ok"));
            }
            default: throw new Fail("Unknown endpoint " + name);
        }
    }

    // ---------------------------------------------------------------- helpers

    private String startSession(String mob) {
        if (!names.containsKey(mob)) person(mob, mob, true);
        signedUp.add(mob);
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        // Sessions are never removed here, so a token stays valid for the server's lifetime.
        sessions.put(token.toString(), mob);
        return token.toString();
    }

    private static String need(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(key + " is required");
        return v.trim();
    }

    private String session(Map<String, String> f) {
        String phone = sessions.get(need(f, "session_token"));
        if (phone == null) throw new Fail("Unknown session_token, please sign in again");
        return phone;
    }

    /** The device named by device_token, if the caller is one of its users. */
    private Dev dev(Map<String, String> f, String me) {
        Dev d = devices.get(need(f, "device_token"));
        if (d == null || !d.users.containsKey(me)) throw new Fail("Unknown device_token");
        return d;
    }

    private Dev adminDev(Map<String, String> f) {
        String me = session(f);
        Dev d = dev(f, me);
        if (!d.users.get(me)) throw new Fail("Only the device admin can do this");
        return d;
    }

    private Dev meter(Map<String, String> f) {
        Dev d = dev(f, session(f));
        if (!d.energyMonitor) throw new Fail("This device does not measure energy");
        return d;
    }

    private static Alarm findAlarm(Dev d, String id) {
        for (Alarm a : d.alarms) if (String.valueOf(a.id).equals(id)) return a;
        throw new Fail("Unknown alarm id " + id);
    }

    private static JsonObject summary(Dev d, String me) {
        JsonObject o = obj("name", d.name);
        o.addProperty("id", d.id);
        o.addProperty("device_token", d.token);
        o.addProperty("users_count", d.users.size());
        o.addProperty("isConnected", d.connected);
        o.addProperty("isOn", d.on);
        o.addProperty("isAdmin", d.users.get(me));
        return o;
    }

    private static JsonObject alarmJson(Alarm a) {
        JsonObject o = obj("time_stamp", a.time);
        o.addProperty("id", a.id);
        o.addProperty("action_type", a.action);
        o.addProperty("is_daily", a.daily);
        return o;
    }

    /** [ {type, total, unit}, [{x, y}...] ]: Wh per hour/day/month, steady for a device and day. */
    private static JsonArray energy(Dev d, String type) {
        LocalDate today = LocalDate.now();
        int n; int perPoint; // points, hours of use scale per point
        switch (type) {
            case "day": n = 24; perPoint = 1; break;
            case "week": n = 7; perPoint = 24; break;
            case "month": n = 30; perPoint = 24; break;
            case "year": n = 12; perPoint = 720; break;
            default: throw new Fail("type must be day, week, month or year");
        }
        Random r = new Random((d.token + type + today).hashCode());
        JsonArray points = new JsonArray();
        long total = 0;
        for (int i = 0; i < n; i++) {
            String x = type.equals("day") ? String.format("%02d:00", i)
                    : type.equals("year") ? today.minusMonths(n - 1 - i).getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
                    : type.equals("week") ? today.minusDays(n - 1 - i).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
                    : String.valueOf(today.minusDays(n - 1 - i).getDayOfMonth());
            // Made-up figures rather than metered ones: each point is watts × perPoint × a random
            // fraction × 0.6. For the 1450 W meter an hourly point is below 870 Wh and a monthly
            // one below 626400 Wh; the last point is quartered when the device is off.
            int y = (int) (d.watts * perPoint * r.nextDouble() * 0.6);
            if (i == n - 1 && !d.on) y /= 4; // the device is off now, so the current period is low
            total += y;
            JsonObject p = obj("x", x);
            p.addProperty("y", y);
            points.add(p);
        }
        JsonObject head = obj("type", type);
        head.addProperty("total", total);
        head.addProperty("unit", "Wh");
        JsonArray result = new JsonArray();
        result.add(head);
        result.add(points);
        return result;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, (String) value);
        return o;
    }

    private static JsonObject ok(JsonElement result) { return envelope(false, "", result); }

    private static JsonObject envelope(boolean hasError, String message, JsonElement result) {
        JsonObject error = new JsonObject();
        error.addProperty("hasError", hasError);
        error.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", error);
        o.add("result", result);
        return o;
    }

    private static MockResponse reply(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    // ---------------------------------------------------------------- websocket

    /** One Pusher-style connection: answers subscribe/ping, and is forgotten when it goes away. */
    private final class Socket extends WebSocketListener {
        @Override public void onOpen(WebSocket ws, Response response) {
            ws.send(pusher("pusher:connection_established", null,
                    "{\"socket_id\":\"" + random.nextInt(100000) + "." + random.nextInt(100000) + "\",\"activity_timeout\":120}"));
        }

        @Override public void onMessage(WebSocket ws, String text) {
            JsonObject msg;
            try {
                msg = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String event = msg.has("event") ? msg.get("event").getAsString() : "";
            if (event.equals("pusher:ping")) ws.send(pusher("pusher:pong", null, "{}"));
            // Any channel is joined without checking an auth signature, which real Pusher requires
            // for private and presence channels.
            if (!event.equals("pusher:subscribe")) return;
            JsonElement data = msg.get("data");
            if (data != null && data.isJsonPrimitive()) data = JsonParser.parseString(data.getAsString());
            if (data == null || !data.isJsonObject() || !data.getAsJsonObject().has("channel")) return;
            String channel = data.getAsJsonObject().get("channel").getAsString();
            synchronized (CloudServer.this) {
                channels.computeIfAbsent(channel, c -> new LinkedHashSet<>()).add(ws);
            }
            ws.send(pusher("pusher_internal:subscription_succeeded", channel, "{}"));
        }

        @Override public void onClosing(WebSocket ws, int code, String reason) { forget(ws); ws.close(1000, null); }

        @Override public void onClosed(WebSocket ws, int code, String reason) { forget(ws); }

        @Override public void onFailure(WebSocket ws, Throwable t, Response response) { forget(ws); }

        private void forget(WebSocket ws) {
            synchronized (CloudServer.this) {
                for (Set<WebSocket> s : channels.values()) s.remove(ws);
            }
        }

        private String pusher(String event, String channel, String data) {
            JsonObject o = obj("event", event);
            if (channel != null) o.addProperty("channel", channel);
            o.addProperty("data", data); // Pusher sends data as a JSON-encoded string
            return o.toString();
        }
    }
}
