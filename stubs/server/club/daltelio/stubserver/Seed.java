package club.daltelio.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The data the stub server starts with. "{base}" in any answer is replaced by the base URL the
 * request came in on. Images named here are generated as plain coloured PNGs.
 */
final class Seed {
    private Seed() {
    }

    static JsonObject data() {
        return JsonParser.parseString(JSON).getAsJsonObject();
    }

    /** Users, follows, notes, likes and reviews of the seed, with fresh ids and times. */
    static void people(Store store, JsonObject seed) {
        long now = System.currentTimeMillis();
        Map<String, Store.User> byName = new HashMap<>();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            Store.User user = store.addUser(u.get("email").getAsString(), null, null, u.get("password").getAsString(), u.get("nickname").getAsString());
            user.avatar = image(store, "avatar_" + user.nickname);
            user.sign = u.get("sign").getAsString();
            user.influencerTag = u.get("influencerTag").getAsInt();
            user.createAt = now - 90L * 86400000L;
            byName.put(user.nickname, user);
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            String[] pair = e.getAsString().split(">");
            store.follows.computeIfAbsent(byName.get(pair[0]).uid, k -> new java.util.concurrent.ConcurrentHashMap<>()).put(byName.get(pair[1]).uid, now - 86400000L);
        }
        for (JsonElement e : store.products) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("coverImgLow", image(store, "product" + p.get("id").getAsLong()));
            p.addProperty("coverImgMedium", p.get("coverImgLow").getAsString());
        }
        int minutes = 0;
        for (JsonElement e : seed.getAsJsonArray("notes")) {
            JsonObject n = e.getAsJsonObject();
            Store.Note note = new Store.Note();
            note.id = store.nextId();
            note.uid = byName.get(n.get("by").getAsString()).uid;
            note.content = n.get("content").getAsString();
            note.type = 1;
            note.createAt = now - (minutes += 95) * 60000L;
            for (int i = 0; i < n.get("images").getAsInt(); i++) note.images.add(image(store, "note" + note.id + "_" + i));
            for (JsonElement p : n.getAsJsonArray("products")) {
                for (JsonElement product : store.products) {
                    if (product.getAsJsonObject().get("id").getAsLong() == p.getAsLong()) note.products.add(product.deepCopy());
                }
            }
            store.notes.put(note.id, note);
            for (JsonElement liker : n.getAsJsonArray("likedBy")) {
                store.likes.computeIfAbsent(note.id, k -> new java.util.concurrent.ConcurrentHashMap<>()).put(byName.get(liker.getAsString()).uid, note.createAt + 60000L);
            }
            for (JsonElement r : n.getAsJsonArray("reviews")) {
                String[] parts = r.getAsString().split(":", 2);
                Store.Review review = new Store.Review();
                review.id = store.nextId();
                review.noteId = note.id;
                review.uid = byName.get(parts[0]).uid;
                review.content = parts[1];
                review.createAt = note.createAt + 120000L;
                store.reviews.put(review.id, review);
            }
        }
        for (JsonElement ch : store.channels) {
            int i = 0;
            for (JsonElement m : ch.getAsJsonObject().getAsJsonArray("messages")) {
                m.getAsJsonObject().addProperty("gmtCreate", String.valueOf(now - (++i) * 3600000L));
                m.getAsJsonObject().addProperty("gmtExpire", String.valueOf(now + 7 * 86400000L));
            }
        }
        // The first seeded user has something in cart (1), favourites (2) and paid orders (3).
        Store.User first = store.users.values().iterator().next();
        Map<Integer, java.util.List<Long>> lists = new java.util.concurrent.ConcurrentHashMap<>();
        for (int type = 1; type <= 3; type++) {
            java.util.List<Long> ids = new java.util.concurrent.CopyOnWriteArrayList<>();
            for (JsonElement p : store.products) if (p.getAsJsonObject().get("id").getAsLong() % 3 != type % 3) ids.add(p.getAsJsonObject().get("id").getAsLong());
            lists.put(type, ids);
        }
        store.productLists.put(first.uid, lists);
    }

    /** Stores a small PNG under files/seed/NAME.png and returns its URL. */
    static String image(Store store, String name) {
        String path = "files/seed/" + name + ".png";
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        store.files.put(path, out.toByteArray());
        return "{base}" + path;
    }

    private static final String JSON = """
    {
      "config": {
        "allCountriesInfo": [
          {"countryCode": "gb", "phoneLogin": true, "emailLogin": true, "phoneSignup": true, "emailSignup": true,
           "phoneCode": "44", "voiceCode": false, "phoneLengthList": [10], "registerDefault": 2},
          {"countryCode": "us", "phoneLogin": true, "emailLogin": true, "phoneSignup": true, "emailSignup": true,
           "phoneCode": "1", "voiceCode": false, "phoneLengthList": [10], "registerDefault": 2},
          {"countryCode": "in", "phoneLogin": true, "emailLogin": true, "phoneSignup": true, "emailSignup": true,
           "phoneCode": "91", "voiceCode": true, "phoneLengthList": [10], "registerDefault": 1}
        ],
        "verificationCodeInterval": 60,
        "rnUpdateInterval": 600,
        "rnUpdateRetryNum": 3,
        "supportUrl": "{base}pages/support",
        "udeskAppId": "local", "udeskDomain": "{base}udesk", "udeskAppKey": "local",
        "introduceMaxNum": 100,
        "versionUpdate": {"android": {"softUpdate": "", "forceUpdate": "", "switch": "", "url": "{base}pages/update"}},
        "pwdRegx": "^.{6,20}$",
        "languageGuideSwitch": 0,
        "emailRegx": "^[^@\\\\s]+@[^@\\\\s]+\\\\.[^@\\\\s]+$",
        "voicePrompt": "You will get a call that tells you the code.",
        "countryConfig": {"prime": {"countryList": ["gb", "us", "in"]}},
        "ExperimentConfig": {"useRNLogin": 0, "newCid": 0},
        "openingPageLanguage": {"mainLanguage": "en", "secondaryLanguage": "hi", "showLanguageModule": true,
          "languageList": [{"display": "English", "locale": "en"}, {"display": "Hindi", "locale": "hi"}]},
        "ixreraAppLanguagev2": [["en-GB", "en", "English"], ["hi-IN", "hi", "Hindi"], ["es-ES", "es", "Spanish"]],
        "deviceIds": []
      },
      "abTest": {
        "pageStatus": {"homePage": {"unbeatenUrl": "{base}pages/unbeaten"},
                       "categoryNavigationPage": {"rnPage": false}, "adPage": {"directlyJumpAd": false}},
        "tabbar": {"default": [{"identifier": "home"}, {"identifier": "category"}, {"identifier": "prime"},
                               {"identifier": "cart"}, {"identifier": "user_center"}]}
      },
      "limit": {"length": 50, "duration": 30000, "ondeidDuration": 180000},
      "pushConfig": {"aws": {"android": {"identity_pool_id": "local:identity-pool", "application_arn": "arn:local:app/GCM/ixrera"}}},
      "banners": [{"bannerImg": "{base}files/seed/banner.png", "jumpAddress": "cfprime://club/discover_similar_photos"}],
      "products": [
        {"id": 101, "productTempId": 9101, "name": "Linen shirt", "listPrice": 19.5, "priceSymbol": "£", "detailUrl": "{base}product/101"},
        {"id": 102, "productTempId": 9102, "name": "Canvas tote", "listPrice": 8.0, "priceSymbol": "£", "detailUrl": "{base}product/102"},
        {"id": 103, "productTempId": 9103, "name": "Ceramic mug", "listPrice": 6.25, "priceSymbol": "£", "detailUrl": "{base}product/103"},
        {"id": 104, "productTempId": 9104, "name": "Desk lamp", "listPrice": 24.0, "priceSymbol": "£", "detailUrl": "{base}product/104"}
      ],
      "users": [
        {"nickname": "Maya", "email": "maya@shop.test", "password": "maya1234", "sign": "Thrift finds and weekend outfits", "influencerTag": 1},
        {"nickname": "Ravi", "email": "ravi@shop.test", "password": "ravi1234", "sign": "Home and kitchen", "influencerTag": 0},
        {"nickname": "Lena", "email": "lena@shop.test", "password": "lena1234", "sign": "", "influencerTag": 0}
      ],
      "follows": ["Ravi>Maya", "Lena>Maya", "Maya>Ravi"],
      "notes": [
        {"by": "Maya", "content": "Linen shirt for the summer, fits true to size.", "images": 2, "products": [101],
         "likedBy": ["Ravi", "Lena"], "reviews": ["Ravi:Looks great!", "Lena:Which colour is this?"]},
        {"by": "Ravi", "content": "Morning coffee corner.", "images": 1, "products": [103, 104], "likedBy": ["Maya"], "reviews": []},
        {"by": "Maya", "content": "Tote bag for the market.", "images": 1, "products": [102], "likedBy": [], "reviews": ["Ravi:Handy"]}
      ],
      "channels": [
        {"title": "Orders", "icon": "{base}files/seed/orders.png", "messages": [
          {"title": "Order shipped", "content": "Your order is on its way.", "url": "{base}pages/orders", "templateType": "text"}]},
        {"title": "Activities", "icon": "{base}files/seed/activities.png", "messages": [
          {"title": "Weekend sale", "content": "Up to 50% off this weekend.", "url": "{base}pages/sale", "templateType": "text"}]},
        {"title": "News", "icon": "{base}files/seed/news.png", "messages": []},
        {"title": "Wallet", "icon": "{base}files/seed/wallet.png", "messages": []}
      ],
      "categories": [
        {"id": 1, "name": "Women", "bannerImageUrl": "{base}files/seed/women.png", "bannerRedirectUrl": "{base}category/1",
         "secondCategories": [{"id": 11, "name": "Tops", "display_name": "Tops", "thirdCategories": [
           {"id": 111, "name": "Shirts", "display_name": "Shirts", "imageUrl": "{base}files/seed/c111.png", "redirectUrl": "{base}category/111"},
           {"id": 112, "name": "T-shirts", "display_name": "T-shirts", "imageUrl": "{base}files/seed/c112.png", "redirectUrl": "{base}category/112"}]}]},
        {"id": 2, "name": "Home", "bannerImageUrl": "{base}files/seed/home.png", "bannerRedirectUrl": "{base}category/2",
         "secondCategories": [{"id": 21, "name": "Kitchen", "display_name": "Kitchen", "thirdCategories": [
           {"id": 211, "name": "Mugs", "display_name": "Mugs", "imageUrl": "{base}files/seed/c211.png", "redirectUrl": "{base}category/211"}]}]}
      ],
      "misc": {
        "country": "gb",
        "hotwords": {"searchTitle": "Search", "searchUrl": "{base}search", "fireWordsShowLines": 1, "totalShowLines": 2,
                     "keywords": [], "ospKeywords": []},
        "splashAds": [],
        "gift": {"hasGift": false, "popImageUrl": null},
        "shortLinks": {},
        "firstOpen": {},
        "businessDots": {},
        "appInstall": false,
        "states": {"2": [{"state": {"id": 1, "name": "England"}, "cities": ["London", "Leeds", "Bristol"]},
                          {"state": {"id": 2, "name": "Scotland"}, "cities": ["Edinburgh", "Glasgow"]}]}
      }
    }
    """;
}
