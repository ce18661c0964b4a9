package club.daltelio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Categories, the main screen's small calls (hot words, first open, cart count, red dots, gift,
 * short links), splash ads, the visitor's country, states and cities, and the file store
 * (GET/PUT under files/, where the pre-signed uploads go).
 */
final class OtherRoutes {
    private OtherRoutes() {
    }

    static void install(StubServer s) {
        s.route("gw/cf-search/api/v1/categories/first", c -> {
            JsonArray firsts = new JsonArray();
            for (JsonElement e : c.store.categories) {
                JsonObject o = new JsonObject();
                o.add("id", e.getAsJsonObject().get("id"));
                o.add("name", e.getAsJsonObject().get("name"));
                firsts.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("firstCategories", firsts);
            return out;
        });
        s.route("gw/cf-search/api/v1/categories/sub", c -> {
            long id = c.num(0, "firstCategoryId");
            for (JsonElement e : c.store.categories) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.deepCopy();
            throw StubServer.ApiError.business(404, "No category " + id);
        });
        s.route("gw/cf-search/api/v1/hotwords", c -> c.store.misc.get("hotwords").deepCopy());
        // A deferred link stored for this user agent, handed out on the first open only.
        s.route("gw/cf-search/api/v1/first_open", c -> {
            JsonElement link = c.store.misc.getAsJsonObject("firstOpen").remove(String.valueOf(c.str("appUserAgent")));
            JsonObject out = new JsonObject();
            out.addProperty("needRedirect", link != null);
            out.addProperty("adRedirectUrl", link == null ? "" : link.getAsString());
            return out;
        });
        s.route("gw/cf-cart/api/v1/cf-cart/cartCount", c -> {
            List<Long> cart = c.store.productLists.getOrDefault(c.viewerId(), Map.of()).getOrDefault(1, List.of());
            JsonObject out = new JsonObject();
            out.addProperty("entriesCount", String.valueOf(cart.size()));
            return out;
        });
        s.route("gw/cf-member/redDot/accountDotInfo", c -> dot(c.user() == null ? 0 : MessageRoutes.unread(c)));
        // The red dot of one business, e.g. consult_chat: unread support replies stored per user.
        s.route("gw/cf-member/redDot/getRedDotInfoWithBusiness", c -> {
            JsonElement n = c.store.misc.getAsJsonObject("businessDots").get(c.viewerId() + ":" + c.str("businessKey"));
            return dot(n == null ? 0 : n.getAsInt());
        });
        s.route("gw/cf-notice/pop/checkUserHasGift", c -> c.store.misc.get("gift").deepCopy());
        s.route("gw/gm-view/url/converter/getRealUrl", c -> {
            String url = c.str("url", "shortUrl", "requestUrl");
            if (url == null) throw StubServer.ApiError.business(400, "no url");
            JsonElement real = c.store.misc.getAsJsonObject("shortLinks").get(url);
            JsonObject out = new JsonObject();
            out.addProperty("realUrl", real == null ? url : real.getAsString());
            return out;
        });
        s.route("club-sns/sns/report/reportSocial.do", c -> {
            c.requireUser();
            return new JsonObject();
        });
        // Splash ads for now: items whose time window holds the current time.
        s.route("gw/cf-notice/startPage/info", c -> {
            long now = System.currentTimeMillis();
            JsonArray items = new JsonArray();
            for (JsonElement e : c.store.misc.getAsJsonArray("splashAds")) {
                JsonObject ad = e.getAsJsonObject();
                if (ad.get("startAt").getAsLong() <= now && now < ad.get("expireAt").getAsLong()) items.add(ad.deepCopy());
            }
            JsonObject out = new JsonObject();
            out.addProperty("countryCode", country(c));
            out.addProperty("gender", c.cookies.getOrDefault("gender", ""));
            out.addProperty("strategy", "weight");
            out.add("itemList", items);
            return out;
        });
        s.route("gw/cf-location/getCurrentCountry", c -> {
            JsonObject out = new JsonObject();
            out.addProperty("countryCode", country(c));
            out.addProperty("country_code", country(c));
            return out;
        });
        s.route("club_factory/country_info", c -> {
            JsonObject out = new JsonObject();
            out.addProperty("country_code", country(c));
            return StubServer.Reply.raw(out);
        });
        s.route("state_city", c -> {
            JsonElement states = c.store.misc.getAsJsonObject("states").get(String.valueOf(c.str("country_id")));
            JsonObject out = new JsonObject();
            out.add("state_city", states == null ? new JsonArray() : states.deepCopy());
            return out;
        });
        s.route("api/resource/processImage", OtherRoutes::upload);
        s.route("api/resource/upload", OtherRoutes::upload);
        // files/...: GET what was stored (seed pictures are drawn on first ask), PUT stores.
        s.route("files", c -> {
            if (c.method.equals("PUT") || c.method.equals("POST")) {
                c.store.files.put(c.path, c.rawBody);
                JsonObject out = new JsonObject();
                out.addProperty("size", c.rawBody.length);
                return out;
            }
            if (!c.store.files.containsKey(c.path) && c.path.startsWith("files/seed/") && c.path.endsWith(".png")) {
                Seed.image(c.store, c.path.substring("files/seed/".length(), c.path.length() - 4));
            }
            byte[] data = c.store.files.get(c.path);
            if (data == null) throw new StubServer.ApiError(404, 404, "no file /" + c.path);
            String type = c.path.endsWith(".png") ? "image/png" : c.path.endsWith(".mp4") ? "video/mp4" : c.path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            return StubServer.Reply.bytes(data, type);
        });
    }

    /** A multipart upload: the first file part is stored under files/uploads/ and its URL given back. */
    private static Object upload(Call c) {
        String type = String.valueOf(c.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0 || c.str("token") == null) throw StubServer.ApiError.business(400, "multipart upload with a token expected");
        String boundary = "--" + type.substring(at + 9).replace("\"", "").trim();
        String raw = new String(c.rawBody, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("filename=")) continue;
            String name = part.substring(0, head).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            String data = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            long id = c.store.nextId();
            String key = "uploads/" + id + ext;
            c.store.files.put("files/" + key, data.getBytes(StandardCharsets.ISO_8859_1));
            JsonObject out = new JsonObject();
            out.addProperty("bucket", "uploads");
            out.addProperty("id", id);
            out.addProperty("s3Key", key);
            out.addProperty("s3Uri", "s3://uploads/" + id + ext);
            out.addProperty("url", "{base}files/" + key);
            return out;
        }
        throw StubServer.ApiError.business(400, "no file in the upload");
    }

    /** The visitor's country: the country_code cookie, else the store's default. */
    static String country(Call c) {
        String cc = c.cookies.get("country_code");
        return cc == null || cc.isEmpty() ? c.store.misc.get("country").getAsString() : cc;
    }

    private static JsonObject dot(int count) {
        JsonObject out = new JsonObject();
        out.addProperty("redDotPrompt", count > 0);
        out.addProperty("count", count);
        return out;
    }
}
