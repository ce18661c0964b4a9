package club.daltelio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The social feed (club-sns/sns/...): note lists, note detail, users, follow, like, delete and the
 * comments. Counts and flags (likeCount, isLiked, isFollowing, ...) are worked out from the stored
 * likes, follows and reviews for the signed-in viewer. The answer views are built here.
 */
final class SnsRoutes {
    private SnsRoutes() {
    }

    static final String SNS = "club-sns/sns/";
    static final int EMPTY_FOLLOWING = 51003, NOTE_GONE = 51001, NOT_ALLOWED = 403;

    static void install(StubServer s) {
        s.route(SNS + "note/getList.do", c -> {
            List<Store.Note> all = new ArrayList<>(c.store.notes.values());
            all.sort(Comparator.comparingInt((Store.Note n) -> -likes(c.store, n.id)).thenComparingLong(n -> -n.createAt));
            return noteList(c, page(c, all), null);
        });
        s.route(SNS + "note/getFollowingNoteList.do", c -> {
            Store.User me = c.requireUser();
            Map<Long, Long> followed = c.store.follows.getOrDefault(me.uid, Map.of());
            if (followed.isEmpty()) throw StubServer.ApiError.business(EMPTY_FOLLOWING, "You are not following anyone yet");
            List<Store.Note> list = new ArrayList<>();
            for (Store.Note n : c.store.notes.values()) if (followed.containsKey(n.uid)) list.add(n);
            list.sort(Comparator.comparingLong(n -> -n.createAt));
            return noteList(c, page(c, list), null);
        });
        s.route(SNS + "note/getLikeList.do", c -> {
            long uid = c.num(c.viewerId(), "uid");
            Store.User owner = userOr404(c, uid);
            List<Store.Note> list = new ArrayList<>();
            for (Store.Note n : c.store.notes.values()) if (c.store.isLiked(n.id, uid)) list.add(n);
            list.sort(Comparator.comparingLong(n -> -c.store.likes.get(n.id).get(uid)));
            return noteList(c, page(c, list), owner);
        });
        s.route(SNS + "note/getUserNoteList.do", c -> {
            Store.User owner = userOr404(c, c.num(c.viewerId(), "uid"));
            List<Store.Note> list = new ArrayList<>();
            for (Store.Note n : c.store.notes.values()) if (n.uid == owner.uid) list.add(n);
            list.sort(Comparator.comparingLong(n -> -n.createAt));
            return noteList(c, page(c, list), owner);
        });
        s.route(SNS + "note/getInfo.do", c -> {
            Store.Note n = noteOr404(c, c.num(0, "noteId", "noteid"));
            JsonObject out = new JsonObject();
            out.add("noteInfo", note(c, n));
            out.add("userInfo", user(c, c.store.users.get(n.uid)));
            return out;
        });
        // Two app services read this path: one as SnsUser, one as {userInfo: SnsUser}; both are given.
        s.route(SNS + "user/getInfo.do", c -> {
            JsonObject u = user(c, userOr404(c, c.num(c.viewerId(), "uid")));
            JsonObject out = u.deepCopy();
            out.add("userInfo", u);
            return out;
        });
        // opType 1 follows, 2 unfollows.
        s.route(SNS + "follow/follow.do", c -> {
            Store.User me = c.requireUser();
            Store.User other = userOr404(c, c.num(0, "uid"));
            if (other.uid == me.uid) throw StubServer.ApiError.business(400, "You cannot follow yourself");
            Map<Long, Long> mine = c.store.follows.computeIfAbsent(me.uid, k -> new ConcurrentHashMap<>());
            if (c.num(1, "opType") == 1) mine.putIfAbsent(other.uid, System.currentTimeMillis());
            else mine.remove(other.uid);
            return user(c, other);
        });
        // opType 1 likes, 2 takes the like back (LikePresenter sends 1 when the card is now liked).
        s.route(SNS + "note/like.do", c -> {
            Store.User me = c.requireUser();
            Store.Note n = noteOr404(c, c.num(0, "noteId"));
            Map<Long, Long> likers = c.store.likes.computeIfAbsent(n.id, k -> new ConcurrentHashMap<>());
            if (c.num(1, "opType") == 1) likers.putIfAbsent(me.uid, System.currentTimeMillis());
            else likers.remove(me.uid);
            JsonObject out = new JsonObject();
            out.addProperty("likeCount", likers.size());
            out.addProperty("isLiked", likers.containsKey(me.uid) ? 1 : 0);
            return out;
        });
        s.route(SNS + "note/delete.do", c -> {
            Store.User me = c.requireUser();
            Store.Note n = noteOr404(c, c.num(0, "noteId"));
            if (n.uid != me.uid) throw StubServer.ApiError.business(NOT_ALLOWED, "You can only delete your own posts");
            c.store.notes.remove(n.id);
            c.store.likes.remove(n.id);
            c.store.reviews.values().removeIf(r -> r.noteId == n.id);
            return new JsonObject();
        });
        s.route(SNS + "note/review/getList.do", c -> {
            Store.Note n = noteOr404(c, c.num(0, "noteId", "topicId", "id"));
            List<Store.Review> top = new ArrayList<>();
            for (Store.Review r : c.store.reviews.values()) if (r.noteId == n.id && r.parentId == 0) top.add(r);
            top.sort(Comparator.comparingLong(r -> -r.createAt));
            JsonArray out = new JsonArray();
            for (Store.Review r : page(c, top)) out.add(review(c, r, true));
            JsonObject body = new JsonObject();
            body.add("reviews", out);
            return body;
        });
        // Either noteId (a comment) or replyReviewId (a reply, filed under the top-level comment).
        s.route(SNS + "note/review/add.do", c -> {
            Store.User me = c.requireUser();
            String content = c.str("content");
            if (content == null || content.isBlank()) throw StubServer.ApiError.business(400, "Write something first");
            Store.Review r = new Store.Review();
            long replyTo = c.num(0, "replyReviewId");
            if (replyTo != 0) {
                Store.Review target = c.store.reviews.get(replyTo);
                if (target == null) throw StubServer.ApiError.business(NOTE_GONE, "This comment has been deleted");
                r.noteId = target.noteId;
                r.parentId = target.parentId == 0 ? target.id : target.parentId;
                r.replyUid = target.uid;
            } else {
                r.noteId = noteOr404(c, c.num(0, "noteId")).id;
            }
            r.id = c.store.nextId();
            r.uid = me.uid;
            r.content = content;
            r.createAt = System.currentTimeMillis();
            c.store.reviews.put(r.id, r);
            JsonObject out = new JsonObject();
            out.add("review", review(c, r, false));
            return out;
        });
        s.route(SNS + "note/review/delete.do", c -> {
            Store.User me = c.requireUser();
            Store.Review r = c.store.reviews.get(c.num(0, "id", "reviewId"));
            if (r == null) throw StubServer.ApiError.business(NOTE_GONE, "This comment has been deleted");
            Store.Note n = c.store.notes.get(r.noteId);
            if (r.uid != me.uid && (n == null || n.uid != me.uid)) throw StubServer.ApiError.business(NOT_ALLOWED, "You can only delete your own comments");
            c.store.reviews.values().removeIf(x -> x.id == r.id || x.parentId == r.id);
            return new JsonObject();
        });
    }

    // ---- views ----

    static JsonObject noteList(Call c, List<Store.Note> notes, Store.User owner) {
        JsonArray list = new JsonArray();
        for (Store.Note n : notes) list.add(note(c, n));
        JsonObject out = new JsonObject();
        out.addProperty("md5", md5(list.toString()));
        out.add("noteList", list);
        out.add("noteAdvs", new JsonArray());
        if (owner != null) out.add("userInfo", user(c, owner));
        return out;
    }

    static JsonObject note(Call c, Store.Note n) {
        Store st = c.store;
        Store.User u = st.users.get(n.uid);
        long viewer = c.viewerId();
        JsonObject o = new JsonObject();
        o.addProperty("noteId", n.id);
        o.addProperty("uid", n.uid);
        o.addProperty("userName", u.displayName());
        o.addProperty("avatar", u.avatar);
        o.addProperty("content", n.content);
        o.addProperty("noteType", n.type);
        JsonArray imgs = new JsonArray();
        n.images.forEach(imgs::add);
        o.add("relateImgs", imgs);
        o.addProperty("noteImg", n.type == 2 && n.video != null ? n.video.get("screenshotUrl").getAsString() : n.images.isEmpty() ? null : n.images.get(0));
        o.add("relateVideo", n.video == null ? JsonNull.INSTANCE : n.video);
        o.add("relateProducts", n.products);
        o.addProperty("createAt", n.createAt);
        o.addProperty("likeCount", likes(st, n.id));
        o.addProperty("isLiked", st.isLiked(n.id, viewer) ? 1 : 0);
        o.addProperty("shareVisitUrl", "{base}sns/note/" + n.id);
        int count = 0;
        List<Store.Review> top = new ArrayList<>();
        for (Store.Review r : st.reviews.values()) {
            if (r.noteId != n.id) continue;
            count++;
            if (r.parentId == 0) top.add(r);
        }
        top.sort(Comparator.comparingLong(r -> -r.createAt));
        JsonArray shown = new JsonArray();
        for (Store.Review r : top.subList(0, Math.min(2, top.size()))) shown.add(review(c, r, false));
        o.addProperty("reviewCount", count);
        o.add("snsReviews", shown);
        o.add("creator", user(c, u));
        return o;
    }

    static JsonObject user(Call c, Store.User u) {
        Store st = c.store;
        long viewer = c.viewerId();
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("userName", u.displayName());
        o.addProperty("avatar", u.avatar);
        o.addProperty("isFollowing", st.isFollowing(viewer, u.uid) ? 1 : 0);
        o.addProperty("isFollower", st.isFollowing(u.uid, viewer) ? 1 : 0);
        o.addProperty("followerCount", st.followerCount(u.uid));
        o.addProperty("followingCount", st.followingCount(u.uid));
        o.addProperty("likedCount", st.likedCount(u.uid));
        o.addProperty("influencerTag", u.influencerTag);
        o.addProperty("sign", u.sign);
        int score = MoreSnsRoutes.charm(st, u.uid, 0, Long.MAX_VALUE);
        o.addProperty("charismaScore", score);
        o.addProperty("charismaLevel", 1 + score / 10);
        o.addProperty("charismaTop", MoreSnsRoutes.weeklyRank(st, u.uid));
        o.addProperty("officialTag", u.officialTag);
        o.addProperty("isOfficialAccount", u.officialAccount);
        return o;
    }

    static JsonObject review(Call c, Store.Review r, boolean withSubs) {
        Store st = c.store;
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("status", r.status);
        Store.User author = st.users.get(r.uid);
        o.add("creator", author == null ? JsonNull.INSTANCE : user(c, author));
        o.addProperty("content", r.content);
        Store.User replied = r.replyUid == 0 ? null : st.users.get(r.replyUid);
        o.add("replyUser", replied == null ? JsonNull.INSTANCE : user(c, replied));
        o.addProperty("createAt", r.createAt);
        if (withSubs) {
            JsonArray subs = new JsonArray();
            for (Store.Review x : st.reviews.values()) if (x.parentId == r.id) subs.add(review(c, x, false));
            o.add("subReviews", subs);
        }
        return o;
    }

    // ---- helpers ----

    static int likes(Store st, long noteId) {
        return st.likes.getOrDefault(noteId, Map.of()).size();
    }

    /** The page asked for by pageNo (from 1) and pageSize (10 when missing or below 1). */
    static <T> List<T> page(Call c, List<T> all) {
        long size = c.num(10, "pageSize");
        if (size < 1) size = 10;
        long no = Math.max(1, c.num(1, "pageNo"));
        int from = (int) Math.min(all.size(), (no - 1) * size);
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + size)));
    }

    static Store.Note noteOr404(Call c, long id) {
        Store.Note n = c.store.notes.get(id);
        if (n == null) throw StubServer.ApiError.business(NOTE_GONE, "This post has been deleted");
        return n;
    }

    static Store.User userOr404(Call c, long uid) {
        if (uid == 0) return c.requireUser();
        Store.User u = c.store.users.get(uid);
        if (u == null) throw StubServer.ApiError.business(404, "No such user");
        return u;
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonElement str(String s) {
        return s == null ? JsonNull.INSTANCE : new JsonPrimitive(s);
    }
}
