/*
 * Stand-in for the smart socket device (hardware, which can't be had). It keeps the device's state
 * in memory and answers the app's local (hotspot) Retrofit calls from ApiInterface, for runs and
 * tests on loopback. Install it with MockWebServer.setDispatcher(new DeviceServer()); requests
 * are matched on the last path segment, e.g. "/get_state".
 */
package com.lansavel.smartee.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class DeviceServer extends Dispatcher {

    /** Firmware the device can update to; an update happens only while it is newer. */
    private static final String NEWER_FIRMWARE = "1.1";

    private final int type;
    private JsonObject info;     // hotspot_ssid, hotspot_pass, mac, firmware_version, type
    private JsonObject sockets;  // socketN -> {name, state, schedule: [...]}
    private JsonObject modem;    // last accepted {modem_ssid, modem_pass}, or null

    /** A four-socket device. */
    public DeviceServer() {
        this(4);
    }

    /** A device with 1, 2 or 4 sockets. */
    public DeviceServer(int type) {
        if (type != 1 && type != 2 && type != 4) {
            throw new IllegalArgumentException("type must be 1, 2 or 4: " + type);
        }
        this.type = type;
        reset();
    }

    /** Puts the device back in its first state (what reset_factory does). */
    public synchronized void reset() {
        info = new JsonObject();
        info.addProperty("hotspot_ssid", "smartee_1234");
        info.addProperty("hotspot_pass", "12345678");
        info.addProperty("mac", "A4:CF:12:3B:5E:01");
        info.addProperty("firmware_version", "1.0");
        info.addProperty("type", type);
        String[] names = {"Lamp", "Fan", "", "Heater"};
        String[] states = {"on", "off", "on", "off"};
        sockets = new JsonObject();
        for (int i = 0; i < type; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("name", names[i]);
            s.addProperty("state", states[i]);
            s.add("schedule", new JsonArray());
            sockets.add("socket" + (i + 1), s);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("hour", 7);
        entry.addProperty("min", 30);
        entry.addProperty("daily", "true");
        entry.addProperty("action", "on");
        entry.addProperty("active", "true");
        sockets.getAsJsonObject("socket1").getAsJsonArray("schedule").add(entry);
        modem = null;
    }

    /**
     * A copy of the whole state: the get_information fields, "sockets" with name, state and
     * schedule per socket, and "modem" ({modem_ssid, modem_pass}) once connect_modem succeeded.
     */
    public synchronized JsonObject state() {
        JsonObject copy = info.deepCopy();
        copy.add("sockets", sockets.deepCopy());
        if (modem != null) {
            copy.add("modem", modem.deepCopy());
        }
        return copy;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath();
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        String body = request.getBody().readUtf8();
        switch (endpoint) {
            case "get_information":
                return hasId(body) ? ok(information()) : status(400);
            case "get_state":
                return hasId(body) ? ok(stateReply(200)) : status(400);
            case "reset_factory":
                if (!hasId(body)) {
                    return status(400);
                }
                reset();
                return status(200);
            case "set_model":
                return ok(new JsonObject());
            case "change_information": case "change_state": case "connect_modem": case "get_update":
                break;
            default:
                return status(404);
        }
        JsonObject params = params(body);
        if (params == null) {
            return status(400);
        }
        switch (endpoint) {
            case "change_information": return changeInformation(params);
            case "change_state":       return changeState(params);
            case "connect_modem":      return connectModem(params);
            default:                   return getUpdate(params);
        }
    }

    private MockResponse changeInformation(JsonObject params) {
        String ssid = string(params, "hotspot_ssid");
        String pass = string(params, "hotspot_pass");
        if (ssid != null) {
            info.addProperty("hotspot_ssid", ssid);
        }
        if (pass != null) {
            info.addProperty("hotspot_pass", pass);
        }
        JsonObject sent = object(params, "sockets");
        for (Map.Entry<String, JsonElement> e : sockets.entrySet()) {
            JsonObject s = object(sent, e.getKey());
            String name = string(s, "name");
            if (name != null) {
                e.getValue().getAsJsonObject().addProperty("name", name);
            }
        }
        return ok(information());
    }

    private MockResponse changeState(JsonObject params) {
        JsonObject sent = object(params, "sockets");
        if (sent == null) {
            return status(400);
        }
        for (String key : sent.keySet()) {
            JsonObject target = object(sockets, key);
            JsonObject socket = object(sent, key);
            String state = string(socket, "state");
            if (target == null || socket == null
                    || (state != null && !state.equals("on") && !state.equals("off"))) {
                continue; // a socket the device lacks, or a state it cannot take
            }
            JsonElement schedule = socket.get("schedule");
            if (schedule != null && schedule.isJsonArray()) {
                target.add("schedule", schedule.deepCopy());
            }
            if (state != null) {
                target.addProperty("state", state);
            }
        }
        return status(200);
    }

    private MockResponse connectModem(JsonObject params) {
        String ssid = string(params, "modem_ssid");
        String pass = string(params, "modem_pass");
        // The app checks the status inside the body, so a refusal still comes with HTTP 200.
        if (ssid == null || ssid.isEmpty() || pass == null || pass.isEmpty()) {
            return ok(stateReply(400));
        }
        modem = new JsonObject();
        modem.addProperty("modem_ssid", ssid);
        modem.addProperty("modem_pass", pass);
        return ok(stateReply(200));
    }

    private MockResponse getUpdate(JsonObject params) {
        String asked = string(params, "firm_ver");
        if (compareVersions(NEWER_FIRMWARE, asked == null ? "" : asked) <= 0
                || compareVersions(NEWER_FIRMWARE, info.get("firmware_version").getAsString()) <= 0) {
            return status(404);
        }
        info.addProperty("firmware_version", NEWER_FIRMWARE);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("firmware_version", NEWER_FIRMWARE);
        return ok(reply);
    }

    /** {"result": {hotspot_ssid, hotspot_pass, mac, firmware_version, type, sockets: {socketN: {name}}}} */
    private JsonObject information() {
        JsonObject result = info.deepCopy();
        JsonObject names = new JsonObject();
        for (Map.Entry<String, JsonElement> e : sockets.entrySet()) {
            JsonObject s = new JsonObject();
            s.add("name", e.getValue().getAsJsonObject().get("name"));
            names.add(e.getKey(), s);
        }
        result.add("sockets", names);
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return reply;
    }

    /** {"status": status, "result": {type, sockets: {socketN: {name, state, schedule}}}} */
    private JsonObject stateReply(int status) {
        JsonObject result = new JsonObject();
        result.addProperty("type", type);
        result.add("sockets", sockets.deepCopy());
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.add("result", result);
        return reply;
    }

    /** Compares dotted versions part by part as numbers; missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean hasId(String body) {
        String id = form(body).get("id");
        return id != null && !id.isEmpty();
    }

    /** Decodes an application/x-www-form-urlencoded body. */
    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The "params" object of a JSON body, or null when the body is not one. */
    private static JsonObject params(String body) {
        try {
            JsonElement root = JsonParser.parseString(body);
            return root.isJsonObject() ? object(root.getAsJsonObject(), "params") : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static MockResponse ok(JsonObject body) {
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    private static MockResponse status(int code) {
        JsonObject body = new JsonObject();
        body.addProperty("status", code);
        return ok(body).setResponseCode(code);
    }
}
