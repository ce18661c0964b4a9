package club.daltelio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stub server's data, all in memory. Filled from {@link Seed} at start; every route reads and
 * changes it, and tests may too (fields are public).
 */
public final class Store {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(100000);

    // ---- start-up data ----
    /** Client config by config name (what {@code clientConfig?configNames=a,b} selects from). */
    public final JsonObject config;
    public final JsonObject abTest;
    /** Tracker limits: length, duration, ondeidDuration. */
    public final JsonObject limit;
    /** Push config ({aws:{android:{identity_pool_id, application_arn}}}), sent encrypted. */
    public final JsonObject pushConfig;
    public String pushKey = "AES_KEY_PLACEHOLDER";
    /** Every tracker upload's events, each with "_path" (trace, native, event, third_event). */
    public final List<JsonObject> tracked = new CopyOnWriteArrayList<>();
    /** Bodies of the device stat upload (as sent: encrypted text). */
    public final List<String> deviceStats = new CopyOnWriteArrayList<>();
    /** oneid by device (Client-Basic device_id, else the cid asked with). */
    public final Map<String, String> oneIds = new ConcurrentHashMap<>();

    // ---- accounts ----
    public final Map<Long, User> users = new ConcurrentSkipListMap<>();
    public final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** Last verification code sent, by account ("phoneCode phoneNum" or email). */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    public final Map<String, Long> resetTokens = new ConcurrentHashMap<>();
    /** Failed password logins in a row, by uid. */
    public final Map<Long, Integer> loginFailures = new ConcurrentHashMap<>();

    // ---- SNS ----
    public final Map<Long, Note> notes = new ConcurrentSkipListMap<>();
    public final Map<Long, Review> reviews = new ConcurrentSkipListMap<>();
    /** noteId -> (uid -> time liked). */
    public final Map<Long, Map<Long, Long>> likes = new ConcurrentHashMap<>();
    /** follower uid -> (followed uid -> time). */
    public final Map<Long, Map<Long, Long>> follows = new ConcurrentHashMap<>();
    /** uid -> time the "SNS:Following" red dot was last cleared. */
    public final Map<Long, Long> redDotCleared = new ConcurrentHashMap<>();
    public final JsonArray banners;
    /** Products the publish page can link, and each user's cart / favourites / paid orders (product ids). */
    public final JsonArray products;
    public final Map<Long, Map<Integer, List<Long>>> productLists = new ConcurrentHashMap<>();
    /** Orders by order name (payment/confirm): state "unpaid" until a payment marks it "paid". */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** Uploaded files by path (avatar and video uploads). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Pre-signed videos by vid ({vid, lowVideoUrl, screenshotUrl, playSeconds, width, height}), and by file MD5. */
    public final Map<String, JsonObject> videos = new ConcurrentHashMap<>();
    public final Map<String, JsonObject> videosByMd5 = new ConcurrentHashMap<>();
    /** Pending charm popup window per uid ({title, content}); shown once. */
    public final Map<Long, JsonObject> charmWindows = new ConcurrentHashMap<>();

    // ---- messages, categories, other ----
    /** Message channels: each {channel fields..., "messages": [...]}. */
    public final JsonArray channels;
    public final JsonArray categories;
    public final JsonObject misc;
    /** When a user last opened a message list: "uid:list" -> time. */
    public final Map<String, Long> readMarks = new ConcurrentHashMap<>();
    /** CFLooks notifications per uid ({title, content, imageUrl, noteImg, url, createAt}). */
    public final Map<Long, List<JsonObject>> notifications = new ConcurrentHashMap<>();

    Store() {
        JsonObject seed = Seed.data();
        config = seed.getAsJsonObject("config");
        abTest = seed.getAsJsonObject("abTest");
        limit = seed.getAsJsonObject("limit");
        pushConfig = seed.getAsJsonObject("pushConfig");
        banners = seed.getAsJsonArray("banners");
        products = seed.getAsJsonArray("products");
        channels = seed.getAsJsonArray("channels");
        categories = seed.getAsJsonArray("categories");
        misc = seed.getAsJsonObject("misc");
        Seed.people(this, seed);
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    public String openSession(long uid) {
        String token = "tk_" + randomHex(16);
        sessions.put(token, uid);
        return token;
    }

    /** Tracker events uploaded to the given path ("trace" for the tracker), oldest first. */
    public List<JsonObject> trackerEvents(String path) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : tracked) if (path.equals(e.get("_path").getAsString())) out.add(e);
        return out;
    }

    public User userByAccount(String account) {
        for (User u : users.values()) if (account.equalsIgnoreCase(u.account())) return u;
        return null;
    }

    public User addUser(String email, String phoneCode, String phoneNum, String password, String nickname) {
        User u = new User();
        u.uid = nextId();
        u.email = email;
        u.phoneCode = phoneCode;
        u.phoneNum = phoneNum;
        u.password = password;
        u.nickname = nickname;
        u.createAt = System.currentTimeMillis();
        users.put(u.uid, u);
        return u;
    }

    public boolean isLiked(long noteId, long uid) {
        Map<Long, Long> m = likes.get(noteId);
        return m != null && m.containsKey(uid);
    }

    public boolean isFollowing(long follower, long followed) {
        Map<Long, Long> m = follows.get(follower);
        return m != null && m.containsKey(followed);
    }

    public int followerCount(long uid) {
        int n = 0;
        for (Map<Long, Long> m : follows.values()) if (m.containsKey(uid)) n++;
        return n;
    }

    public int followingCount(long uid) {
        Map<Long, Long> m = follows.get(uid);
        return m == null ? 0 : m.size();
    }

    /** Likes received on all of the user's notes. */
    public int likedCount(long uid) {
        int n = 0;
        for (Note note : notes.values()) if (note.uid == uid) n += likes.getOrDefault(note.id, Map.of()).size();
        return n;
    }

    public static final class User {
        public long uid;
        public String email, phoneCode, phoneNum, password, nickname, avatar, sign, sex;
        public String facebookUid, googleUid, officialTag;
        public long createAt;
        public int influencerTag, officialAccount;

        /** The login name: the email, else phone code + number. */
        public String account() {
            return email != null && !email.isEmpty() ? email : (phoneCode == null ? "" : phoneCode) + (phoneNum == null ? "" : phoneNum);
        }

        public String displayName() {
            if (nickname != null && !nickname.isEmpty()) return nickname;
            String a = account();
            int at = a.indexOf('@');
            return at > 0 ? a.substring(0, at) : "user" + uid;
        }
    }

    public static final class Note {
        public long id, uid, createAt;
        public String content;
        public int type; // 1 photos, 2 video
        public List<String> images = new ArrayList<>();
        public JsonObject video;
        public JsonArray products = new JsonArray();
        public int shares;
    }

    public static final class Review {
        public long id, noteId, uid, createAt;
        /** The top-level review this one answers (0 for a top-level review). */
        public long parentId;
        public long replyUid;
        public String content;
        public int status = 1;
    }

    static JsonElement copy(JsonElement e) {
        return e == null ? null : e.deepCopy();
    }
}
