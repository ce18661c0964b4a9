package club.daltelio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Messages: the message box channels (unread = messages newer than the user's last visit of the
 * box) and their lists, and the four CFLooks lists worked out from the social data: likes and
 * comments on the user's notes, new followers, notifications. Opening a list marks it read.
 */
final class MessageRoutes {
    private MessageRoutes() {
    }

    /** The code the CFLooks list screens show their empty state for. */
    static final int EMPTY = 23103;
    private static final String[][] CFLOOKS = {
            {"likes", "Likes", "cfprime://club/cflooks_message_likes"},
            {"comments", "Comments", "cfprime://club/cflooks_message_comments"},
            {"fans", "New fans", "cfprime://club/cflooks_message_fans"},
            {"notification", "Notifications", "cfprime://club/cflooks_message_notification"}};

    static void install(StubServer s) {
        s.route("message_center/v2/channel", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : c.store.channels) {
                JsonObject ch = e.getAsJsonObject();
                String box = ch.get("title").getAsString();
                JsonArray msgs = ch.getAsJsonArray("messages");
                JsonObject o = new JsonObject();
                o.addProperty("title", box);
                o.addProperty("sub_title", msgs.isEmpty() ? "" : msgs.get(0).getAsJsonObject().get("title").getAsString());
                o.addProperty("unread", newer(msgs, "gmtCreate", read(c, box)));
                o.add("icon", ch.get("icon"));
                o.addProperty("url", "cfprime://club/message_list?boxKey=" + box + "&title=" + box);
                out.add(o);
            }
            return out;
        });
        s.route("gw/cf-member/msgbox/getMsgList", c -> {
            String box = c.str("box");
            for (JsonElement e : c.store.channels) {
                if (!e.getAsJsonObject().get("title").getAsString().equals(box)) continue;
                JsonArray msgs = e.getAsJsonObject().getAsJsonArray("messages");
                long offset = c.num(0, "offset"), limit = c.num(10, "limit");
                JsonArray list = new JsonArray();
                long now = System.currentTimeMillis();
                for (int i = (int) offset; i < msgs.size() && i < offset + limit; i++) {
                    JsonObject m = msgs.get(i).getAsJsonObject().deepCopy();
                    m.addProperty("hasExpired", m.has("gmtExpire") && Long.parseLong(m.get("gmtExpire").getAsString()) < now);
                    list.add(m);
                }
                markRead(c, box);
                JsonObject out = new JsonObject();
                out.add("messageList", list);
                return out;
            }
            throw StubServer.ApiError.business(404, "No message box " + box);
        });
        s.route("message_center/v2/cflooks", c -> {
            Store.User me = c.requireUser();
            JsonArray out = new JsonArray();
            for (String[] kind : CFLOOKS) {
                List<Item> items = items(c, me, kind[0]);
                long since = read(c, kind[0]);
                JsonObject o = new JsonObject();
                o.addProperty("title", kind[1]);
                o.addProperty("sub_title", items.isEmpty() ? "" : items.get(0).text);
                o.addProperty("unread", items.stream().filter(i -> i.time > since).count());
                o.addProperty("url", kind[2]);
                out.add(o);
            }
            return out;
        });
        s.route("message_center/v2/cflooks/likes", c -> list(c, "likes", "likesList"));
        s.route("message_center/v2/cflooks/comments", c -> list(c, "comments", "commentInfoList"));
        s.route("message_center/v2/cflooks/fans", c -> list(c, "fans", "userList"));
        s.route("message_center/v2/cflooks/notification", c -> list(c, "notification", "notificationList"));
        s.route("club-sns/sns/record/commentList.do", c -> list(c, "comments", "commentInfoList"));
        s.route("club-sns/sns/record/newFansList.do", c -> list(c, "fans", "userList"));
    }

    /** One entry of a CFLooks list, newest first. */
    private static final class Item {
        final long time;
        final String text;
        final JsonObject view;

        Item(long time, String text, JsonObject view) {
            this.time = time;
            this.text = text;
            this.view = view;
        }
    }

    private static JsonObject list(Call c, String kind, String key) {
        Store.User me = c.requireUser();
        List<Item> items = SnsRoutes.page(c, items(c, me, kind));
        markRead(c, kind);
        if (items.isEmpty()) throw StubServer.ApiError.business(EMPTY, "No messages yet");
        JsonArray arr = new JsonArray();
        for (Item i : items) arr.add(i.view);
        JsonObject out = new JsonObject();
        out.add(key, arr);
        return out;
    }

    private static List<Item> items(Call c, Store.User me, String kind) {
        Store st = c.store;
        List<Item> out = new ArrayList<>();
        switch (kind) {
            case "likes":
                for (Store.Note n : st.notes.values()) {
                    if (n.uid != me.uid) continue;
                    for (Map.Entry<Long, Long> like : st.likes.getOrDefault(n.id, Map.of()).entrySet()) {
                        if (like.getKey() == me.uid) continue;
                        JsonObject o = new JsonObject();
                        o.add("user", SnsRoutes.user(c, st.users.get(like.getKey())));
                        o.add("note", SnsRoutes.note(c, n));
                        o.addProperty("create_at", like.getValue());
                        out.add(new Item(like.getValue(), st.users.get(like.getKey()).displayName() + " liked your post", o));
                    }
                }
                break;
            case "comments":
                for (Store.Review r : st.reviews.values()) {
                    Store.Note n = st.notes.get(r.noteId);
                    boolean onMine = n != null && n.uid == me.uid && r.parentId == 0;
                    if (r.uid == me.uid || n == null || !(onMine || r.replyUid == me.uid)) continue;
                    Store.Review origin = r.parentId == 0 ? null : st.reviews.get(r.parentId);
                    JsonObject o = new JsonObject();
                    o.add("note", SnsRoutes.note(c, n));
                    o.add("orignReview", origin == null ? null : SnsRoutes.review(c, origin, false));
                    o.add("replyReview", SnsRoutes.review(c, r, false));
                    o.addProperty("replyType", origin == null ? 0 : 1);
                    out.add(new Item(r.createAt, r.content, o));
                }
                break;
            case "fans":
                for (Map.Entry<Long, Map<Long, Long>> e : st.follows.entrySet()) {
                    Long t = e.getValue().get(me.uid);
                    if (t == null) continue;
                    JsonObject u = SnsRoutes.user(c, st.users.get(e.getKey()));
                    u.addProperty("followTime", t);
                    out.add(new Item(t, st.users.get(e.getKey()).displayName() + " followed you", u));
                }
                break;
            default:
                for (JsonObject n : st.notifications.getOrDefault(me.uid, List.of())) {
                    out.add(new Item(n.get("createAt").getAsLong(), n.get("title").getAsString(), n.deepCopy()));
                }
        }
        out.sort(Comparator.comparingLong(i -> -i.time));
        return out;
    }

    private static long read(Call c, String list) {
        return c.store.readMarks.getOrDefault(c.viewerId() + ":" + list, 0L);
    }

    private static void markRead(Call c, String list) {
        c.store.readMarks.put(c.viewerId() + ":" + list, System.currentTimeMillis());
    }

    private static int newer(JsonArray msgs, String field, long since) {
        int n = 0;
        for (JsonElement m : msgs) if (Long.parseLong(m.getAsJsonObject().get(field).getAsString()) > since) n++;
        return n;
    }

    /** Unread messages over all boxes (for the account red dot). */
    static int unread(Call c) {
        int n = 0;
        for (JsonElement e : c.store.channels) {
            JsonObject ch = e.getAsJsonObject();
            n += newer(ch.getAsJsonArray("messages"), "gmtCreate", read(c, ch.get("title").getAsString()));
        }
        return n;
    }
}
