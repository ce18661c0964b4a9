package club.daltelio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the app start calls: client config, push config, A/B test, tracker limits, device stat
 * upload, the device-id list, the oneid, and the tracker uploads.
 */
final class StartRoutes {
    private StartRoutes() {
    }

    static void install(StubServer s) {
        // GET clientConfig[?configNames=a,b]: the named entries of the stored config, or all of it.
        s.route("gw/cf-client-config/v1/clientConfig", c -> {
            String names = c.str("configNames");
            if (names == null) return c.store.config.deepCopy();
            JsonObject out = new JsonObject();
            for (String n : names.split(",")) {
                JsonElement v = c.store.config.get(n.trim());
                if (v != null) out.add(n.trim(), v.deepCopy());
            }
            return out;
        });
        // POST getPushConfig: the stored push config as JSON, AES-encrypted with the push key.
        s.route("gw/cf-client-config/getPushConfig", c -> new JsonPrimitive(encrypt(c.store.pushConfig.toString(), c.store.pushKey)));
        s.route("abtest/index", c -> c.store.abTest.deepCopy());
        s.route("config/limit.json", c -> c.store.limit.deepCopy());
        // POST device: the body is the encrypted device info as a JSON string.
        s.route("device", c -> {
            JsonElement b = c.json();
            if (b.isJsonNull()) throw StubServer.ApiError.business(400, "empty device info");
            c.store.deviceStats.add(b.isJsonPrimitive() ? b.getAsString() : b.toString());
            JsonObject out = new JsonObject();
            out.addProperty("count", c.store.deviceStats.size());
            return out;
        });
        // GET oneid?cid=: one id per device, made on first ask and kept.
        s.route("gw/ixrera-oneid-server/api/v1/oneid", c -> {
            String device = clientBasic(c, "device_id");
            if (device == null) device = c.str("cid");
            if (device == null) throw StubServer.ApiError.business(400, "no device id or cid");
            String id = c.store.oneIds.computeIfAbsent(device, k -> "oid_" + Store.randomHex(12));
            JsonObject body = new JsonObject();
            body.addProperty("model", id);
            return body;
        });
        s.route("trace", c -> track(c, c.obj().get("events")));
        // The older "native" upload sends its events as a JSON array inside a string.
        s.route("native", c -> {
            JsonElement ev = c.obj().get("events");
            return track(c, ev != null && ev.isJsonPrimitive() ? JsonParser.parseString(ev.getAsString()) : ev);
        });
        s.route("event", c -> track(c, c.obj().get("events")));
        s.route("third_event", c -> track(c, c.json()));
        s.route("switch", c -> {
            JsonObject out = new JsonObject();
            out.add("app_install", c.store.misc.get("appInstall"));
            return out;
        });
    }

    /** Stores each event object with "_path"; answers how many were stored. */
    private static JsonElement track(Call c, JsonElement events) {
        if (events == null || events.isJsonNull()) throw StubServer.ApiError.business(400, "no events");
        JsonArray list = events.isJsonArray() ? events.getAsJsonArray() : new JsonArray();
        if (!events.isJsonArray()) list.add(events);
        int n = 0;
        for (JsonElement e : list) {
            JsonObject ev = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
            if (!e.isJsonObject()) ev.add("value", e);
            ev.addProperty("_path", c.path);
            c.store.tracked.add(ev);
            n++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("count", n);
        return out;
    }

    /** A field of the JSON Client-Basic header the app sends with every call. */
    static String clientBasic(Call c, String field) {
        String h = c.header("Client-Basic");
        if (h == null) return null;
        try {
            JsonElement v = JsonParser.parseString(h).getAsJsonObject().get(field);
            return v == null || v.isJsonNull() || v.getAsString().isEmpty() ? null : v.getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** AES/ECB/PKCS5Padding; key = the key text's UTF-8 bytes, zero-padded or cut to 16; Base64 out. */
    static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
