package club.daltelio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static club.daltelio.stubserver.SnsRoutes.SNS;

/**
 * The rest of the social feed: red dot, banners, discover and similar notes, follow lists,
 * introduction, publishing (upload grants, video pre-sign, linkable products, commit), the weekly
 * charm ranking, share reports and the avatar upload.
 */
final class MoreSnsRoutes {
    private MoreSnsRoutes() {
    }

    private static final long DAY = 86400000L;

    static void install(StubServer s) {
        // The "SNS:Following" red dot: notes by followed users since the viewer last cleared it.
        s.route("gw/cf-usercenter/reddot/getUserRedDot", c -> {
            long me = c.viewerId();
            long since = c.store.redDotCleared.getOrDefault(me, 0L);
            int n = 0;
            for (Store.Note note : c.store.notes.values()) if (note.createAt > since && c.store.isFollowing(me, note.uid)) n++;
            JsonObject out = new JsonObject();
            out.addProperty("SNS:Following", n);
            return out;
        });
        s.route("gw/cf-usercenter/reddot/cleanUserRedDot", c -> {
            Store.User me = c.requireUser();
            if ("SNS:Following".equals(c.str("business"))) c.store.redDotCleared.put(me.uid, System.currentTimeMillis());
            return new JsonObject();
        });
        s.route(SNS + "banner/getBannerList.do", c -> {
            JsonObject out = new JsonObject();
            out.add("bannerList", c.store.banners.deepCopy());
            return out;
        });
        // The charm popup waiting for the user, handed out once.
        s.route("message_center/v2/window", c -> {
            JsonObject out = new JsonObject();
            out.add("window", c.store.charmWindows.remove(c.num(c.viewerId(), "uid")));
            return out;
        });
        s.route(SNS + "note/getDiscoverList.do", c -> {
            List<Store.Note> list = new ArrayList<>(c.store.notes.values());
            list.sort(Comparator.comparingLong(n -> -n.createAt));
            return apiList(c, SnsRoutes.page(c, list));
        });
        // The note first, then the others most like it: shared products, same author, newest.
        s.route(SNS + "note/getNoteWithSimilarNotes.do", c -> {
            Store.Note origin = SnsRoutes.noteOr404(c, c.num(0, "noteId", "id"));
            List<Store.Note> others = new ArrayList<>(c.store.notes.values());
            others.remove(origin);
            others.sort(Comparator.comparingInt((Store.Note n) -> -similarity(origin, n)).thenComparingLong(n -> -n.createAt));
            others.add(0, origin);
            return apiList(c, SnsRoutes.page(c, others));
        });
        // followType 1: whom uid follows; 2: who follows uid. Newest first.
        s.route(SNS + "follow/getFollowList.do", c -> {
            Store.User owner = SnsRoutes.userOr404(c, c.num(c.viewerId(), "uid"));
            boolean following = c.num(1, "followType") == 1;
            List<long[]> pairs = new ArrayList<>(); // {uid, time}
            for (Map.Entry<Long, Map<Long, Long>> e : c.store.follows.entrySet()) {
                if (following && e.getKey() == owner.uid) e.getValue().forEach((uid, t) -> pairs.add(new long[]{uid, t}));
                if (!following && e.getValue().containsKey(owner.uid)) pairs.add(new long[]{e.getKey(), e.getValue().get(owner.uid)});
            }
            pairs.sort(Comparator.comparingLong(p -> -p[1]));
            JsonArray users = new JsonArray();
            for (long[] p : SnsRoutes.page(c, pairs)) {
                JsonObject u = SnsRoutes.user(c, c.store.users.get(p[0]));
                u.addProperty("followTime", p[1]);
                users.add(u);
            }
            JsonObject out = new JsonObject();
            out.add("userInfo", SnsRoutes.user(c, owner));
            out.add("userList", users);
            return out;
        });
        s.route(SNS + "user/modifyUserExtraInfo.do", c -> {
            Store.User me = c.requireUser();
            String sign = c.str("sign");
            int max = c.store.config.get("introduceMaxNum").getAsInt();
            if (sign != null && max > 0 && sign.length() > max) throw StubServer.ApiError.business(400, "At most " + max + " characters");
            me.sign = sign;
            return new JsonPrimitive(sign == null ? "" : sign);
        });
        s.route(SNS + "note/image/upload/grantKey.do", c -> {
            c.requireUser();
            JsonElement imgs = c.obj().get("choosedImgs");
            if (imgs == null || !imgs.isJsonArray() || imgs.getAsJsonArray().isEmpty()) throw StubServer.ApiError.business(400, "No images chosen");
            JsonObject token = new JsonObject();
            token.addProperty("aws_access_key_id", "LOCAL" + Store.randomHex(8));
            token.addProperty("aws_secret_access_key", Store.randomHex(16));
            token.addProperty("aws_session_token", Store.randomHex(24));
            token.addProperty("aws_bucket", "sns-notes");
            token.addProperty("region", "local");
            JsonObject out = new JsonObject();
            out.add("tokenInfo", token);
            return out;
        });
        // A video is known by its file MD5: the same file again is reported as existing.
        s.route(SNS + "note/video/upload/preSign.do", c -> {
            c.requireUser();
            String md5 = c.str("fileMd5");
            JsonObject known = md5 == null ? null : c.store.videosByMd5.get(md5);
            JsonObject video = known != null ? known : new JsonObject();
            if (known == null) {
                String vid = "v" + c.store.nextId();
                video.addProperty("vid", vid);
                video.addProperty("lowVideoUrl", "{base}files/videos/" + vid + ".mp4");
                video.addProperty("screenshotUrl", Seed.image(c.store, "shot_" + vid));
                video.addProperty("playSeconds", c.num(0, "totalSeconds"));
                video.addProperty("width", c.num(0, "width"));
                video.addProperty("height", c.num(0, "height"));
                c.store.videos.put(vid, video);
                if (md5 != null) c.store.videosByMd5.put(md5, video);
            }
            String vid = video.get("vid").getAsString();
            JsonObject info = new JsonObject();
            info.addProperty("uploadUrl", "{base}files/videos/" + vid + ".mp4");
            info.addProperty("remotePath", "videos/" + vid + ".mp4");
            info.addProperty("httpMethod", "PUT");
            JsonObject out = new JsonObject();
            out.addProperty("exist", known != null ? 1 : 0);
            out.addProperty("vid", vid);
            out.add("preSignUploadInfo", info);
            return out;
        });
        // type 1 cart, 2 favourites, 3 paid orders of the signed-in user.
        s.route(SNS + "note/product/getList.do", c -> {
            Store.User me = c.requireUser();
            List<Long> ids = c.store.productLists.getOrDefault(me.uid, Map.of()).getOrDefault((int) c.num(1, "type"), List.of());
            JsonArray out = new JsonArray();
            for (Long id : SnsRoutes.page(c, ids)) out.add(product(c.store, id));
            JsonObject body = new JsonObject();
            body.add("productList", out);
            return body;
        });
        s.route(SNS + "note/commit.do", c -> {
            Store.User me = c.requireUser();
            Store.Note n = new Store.Note();
            n.content = c.str("content");
            String vid = c.str("vid");
            JsonElement files = c.obj().get("imgFiles");
            if (vid != null) {
                n.video = c.store.videos.get(vid);
                if (n.video == null) throw StubServer.ApiError.business(400, "Unknown video " + vid);
                n.type = 2;
            } else if (files != null && files.isJsonArray() && !files.getAsJsonArray().isEmpty()) {
                for (JsonElement f : files.getAsJsonArray()) n.images.add("{base}files/" + f.getAsString().replaceFirst("^/+", ""));
                n.type = 1;
            } else {
                throw StubServer.ApiError.business(400, "Add photos or a video");
            }
            JsonElement related = c.obj().get("relatedProducts");
            if (related != null && related.isJsonArray()) for (JsonElement id : related.getAsJsonArray()) n.products.add(product(c.store, id.getAsLong()));
            n.id = c.store.nextId();
            n.uid = me.uid;
            n.createAt = System.currentTimeMillis();
            c.store.notes.put(n.id, n);
            JsonObject out = new JsonObject();
            out.addProperty("noteId", String.valueOf(n.id));
            return out;
        });
        // type 1 this week, 2 last week; score = likes and comments received in the week.
        s.route("club-sns/sns/charisma/weeklyCharmRankingPage.do", c -> {
            boolean thisWeek = c.num(1, "type") == 1;
            long start = weekStart(thisWeek ? 0 : 1);
            JsonArray list = new JsonArray();
            for (long[] e : ranking(c.store, start, start + 7 * DAY)) list.add(charmInfo(c, e));
            JsonObject out = new JsonObject();
            out.add("apiSnsCharmUserInfos", list);
            out.addProperty("backgroundImg", Seed.image(c.store, "charm_background"));
            out.addProperty("startTime", LocalDate.ofEpochDay(start / DAY).toString());
            out.addProperty("endTime", LocalDate.ofEpochDay(start / DAY + 6).toString());
            out.addProperty("hasPre", thisWeek);
            return out;
        });
        s.route("club-sns/sns/charisma/userWeeklyCharmInfo.do", c -> {
            Store.User me = c.requireUser();
            long start = weekStart(c.num(1, "type") == 1 ? 0 : 1);
            long[] mine = {me.uid, charm(c.store, me.uid, start, start + 7 * DAY), 0};
            for (long[] e : ranking(c.store, start, start + 7 * DAY)) if (e[0] == me.uid) mine = e;
            JsonObject out = new JsonObject();
            out.add("apiSnsCharmUserInfo", charmInfo(c, mine));
            return out;
        });
        s.route(SNS + "note/shareReport.do", c -> {
            Store.Note n = SnsRoutes.noteOr404(c, c.num(0, "noteId", "noteid"));
            n.shares++;
            JsonObject out = new JsonObject();
            out.addProperty("shares", n.shares);
            return out;
        });
        // Avatar: pre-sign a PUT under files/avatar/, then set it once the file is there.
        s.route("gw/cf-mix-service/upload/preSign", c -> {
            Store.User me = c.requireUser();
            String md5 = c.str("fileMd5");
            String path = c.str("bizType") + "/" + me.uid + "_" + (md5 == null ? Store.randomHex(8) : md5) + ".jpg";
            JsonObject out = new JsonObject();
            out.addProperty("uploadUrl", "{base}files/" + path);
            out.addProperty("remotePath", path);
            out.addProperty("httpMethod", "PUT");
            return out;
        });
        s.route("gw/cf-member/account/uploadAvatar", c -> {
            Store.User me = c.requireUser();
            String path = String.valueOf(c.str("url")).replaceFirst("^.*?files/", "").replaceFirst("^/+", "");
            if (!c.store.files.containsKey("files/" + path)) throw StubServer.ApiError.business(400, "The picture was not uploaded");
            me.avatar = "{base}files/" + path;
            return new JsonObject();
        });
    }

    static JsonObject apiList(Call c, List<Store.Note> notes) {
        JsonArray list = new JsonArray();
        for (Store.Note n : notes) list.add(SnsRoutes.note(c, n));
        JsonObject out = new JsonObject();
        out.add("apiSnsNoteList", list);
        return out;
    }

    static int similarity(Store.Note a, Store.Note b) {
        int score = a.uid == b.uid ? 1 : 0;
        for (JsonElement p : a.products) if (b.products.contains(p)) score += 2;
        return score;
    }

    static JsonObject product(Store st, long id) {
        for (JsonElement p : st.products) if (p.getAsJsonObject().get("id").getAsLong() == id) return p.getAsJsonObject().deepCopy();
        throw StubServer.ApiError.business(400, "No such product " + id);
    }

    /** Start (UTC millis) of the week `back` weeks before the current one; weeks start on Monday. */
    static long weekStart(int back) {
        LocalDate monday = LocalDate.now(ZoneOffset.UTC).with(DayOfWeek.MONDAY).minusWeeks(back);
        return monday.toEpochDay() * DAY;
    }

    /** Likes and comments (by others) the user's notes received in [from, to). */
    static int charm(Store st, long uid, long from, long to) {
        int score = 0;
        for (Store.Note n : st.notes.values()) {
            if (n.uid != uid) continue;
            for (long t : st.likes.getOrDefault(n.id, Map.of()).values()) if (t >= from && t < to) score++;
        }
        for (Store.Review r : st.reviews.values()) {
            Store.Note n = st.notes.get(r.noteId);
            if (n != null && n.uid == uid && r.uid != uid && r.createAt >= from && r.createAt < to) score++;
        }
        return score;
    }

    /** {uid, score, ranking} of everyone with a score in the window, best first. */
    static List<long[]> ranking(Store st, long from, long to) {
        List<long[]> out = new ArrayList<>();
        for (Store.User u : st.users.values()) {
            int score = charm(st, u.uid, from, to);
            if (score > 0) out.add(new long[]{u.uid, score, 0});
        }
        out.sort(Comparator.comparingLong((long[] e) -> -e[1]).thenComparingLong(e -> e[0]));
        for (int i = 0; i < out.size(); i++) out.get(i)[2] = i + 1;
        return out;
    }

    /** This week's place (1-3) of the user, else 0. */
    static int weeklyRank(Store st, long uid) {
        long start = weekStart(0);
        for (long[] e : ranking(st, start, start + 7 * DAY)) if (e[0] == uid && e[2] <= 3) return (int) e[2];
        return 0;
    }

    private static JsonObject charmInfo(Call c, long[] e) {
        JsonObject o = new JsonObject();
        o.add("apiSnsUser", SnsRoutes.user(c, c.store.users.get(e[0])));
        o.addProperty("score", e[1]);
        o.addProperty("ranking", e[2]);
        return o;
    }
}
