// Backend stand-in: gifts and coins (GiftService, MyGiftsService, PrepaidService, ActivityService, HomePageService /rich).
package org.rj.stars.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gift catalogue is seed/gifts.json (GiftBean JSON: id, name, image_url, price in coins, popularity);
 * other areas read it with {@link #catalogue(Store)} / {@link #gift(Store, int)} and send gifts with
 * {@link #give(Store, Store.User, Store.User, int, int, int)} (debits through {@link Store#spend}, so the
 * gift shows in my gifts, gift records and the contribution board).
 * <p>
 * Prepaid orders (POST /inpour) stay unpaid: the server hands back an unpaid charge and no route pays it.
 * Only a test's own call of {@link #markPaid(Store, int)} pays an order (credits its coins).
 */
public final class GiftApi {

    /** One gift sent by a user to another (on a moment when postId != 0). */
    public static final class Sent {
        public int id;
        public int from;
        public int to;
        public int giftId;
        public int amount;
        public int postId;
        public int created;
    }

    /** One prepaid order (PrepaidService.createOrder). */
    public static final class Order {
        public int id;
        public int userId;
        public String channel;
        public double rmb;
        public long coins;
        public boolean paid;
        public int created;
    }

    /** Read by tests: {@code server.store().area(GiftApi.State.class)}. */
    public static final class State {
        public final List<Sent> sent = new ArrayList<>();
        public final List<Order> orders = new ArrayList<>();
    }

    static final int ACTIVATE_COINS = 5;

    private GiftApi() {
    }

    /** The gift catalogue (GiftBean JSON), in seed order. */
    public static List<JsonObject> catalogue(Store s) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement seed = s.seed("gifts");
        if (seed != null && seed.isJsonArray()) {
            for (JsonElement e : seed.getAsJsonArray()) {
                out.add(e.getAsJsonObject().deepCopy());
            }
        }
        return out;
    }

    /** One gift of the catalogue as GiftBean JSON, or null. */
    public static JsonObject gift(Store s, int id) {
        for (JsonObject g : catalogue(s)) {
            if (g.get("id").getAsInt() == id) {
                return g;
            }
        }
        return null;
    }

    /**
     * from sends amount of the gift to to (on moment postId, 0 = none): debits price * amount through
     * {@link Store#spend}, raises to's (and the moment's) popularity, records it (on a moment also as a comment
     * holding the gift). Null when the gift is unknown or from has too few coins.
     */
    public static Sent give(Store s, Store.User from, Store.User to, int giftId, int amount, int postId) {
        JsonObject g = gift(s, giftId);
        if (g == null || !s.spend(from, to, (long) (g.get("price").getAsDouble() * amount))) {
            return null;
        }
        Sent sent = new Sent();
        sent.id = s.nextId();
        sent.from = from.id;
        sent.to = to.id;
        sent.giftId = giftId;
        sent.amount = amount;
        sent.postId = postId;
        sent.created = Store.now();
        s.area(State.class).sent.add(sent);
        to.popularity += g.get("popularity").getAsInt() * amount;
        to.unreadGift++;
        MomentApi.Post post = MomentApi.post(s, postId);
        if (post != null) {
            MomentApi.giftComment(s, post, sent, g.get("popularity").getAsInt());
        }
        return sent;
    }

    /** Test-only (no route reaches it): marks a prepaid order paid and credits its coins once. */
    public static void markPaid(Store s, int orderId) {
        synchronized (s) {
            for (Order o : s.area(State.class).orders) {
                if (o.id == orderId && !o.paid) {
                    o.paid = true;
                    s.user(o.userId).coins += o.coins;
                }
            }
        }
    }

    static void register(Router r, final Store s) {
        r.get("/gift/hot", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : catalogue(s)) {
                out.add(g);
            }
            return out;
        });

        // SendGiftDao reads 402 too few coins, 412 to yourself, 404 no such gift/user/moment, 408 rejected (blacklisted)
        r.post("/gift", q -> {
            Store.User me = q.me();
            Store.User to = s.user(q.formInt("to_user_id", 0));
            if (to == null || gift(s, q.formInt("gift_id", 0)) == null) {
                return Reply.status(404);
            }
            if (to.id == me.id) {
                return Reply.status(412);
            }
            if (s.blocked(to.id, me.id)) {
                return Reply.status(408);
            }
            MomentApi.Post post = null;
            String postId = q.form("post_id");
            if (postId != null && !postId.isEmpty()) {
                post = MomentApi.post(s, Req.toInt(postId, 0));
                if (post == null) {
                    return Reply.status(404);
                }
            }
            Sent sent = give(s, me, to, q.formInt("gift_id", 0), 1, post == null ? 0 : post.id);
            if (sent == null) {
                return Reply.status(402);
            }
            s.follow(me.id, to.id); // HomepageNewActivity shows the receiver as followed after a gift
            return null;
        });

        // GiftRecordActivity: sent_history / receive_history, newest first; latest=1 newer than since_id
        r.get("/gift/{history_record}", q -> {
            Store.User me = q.me();
            boolean sentByMe = "sent_history".equals(q.param("history_record"));
            List<Sent> mine = new ArrayList<>();
            for (Sent x : newestFirst(s)) {
                if (sentByMe ? x.from == me.id : x.to == me.id) {
                    mine.add(x);
                }
            }
            JsonArray out = new JsonArray();
            for (Sent x : MomentApi.page(mine, x -> x.id, q.queryInt("since_id", 0), q.queryInt("latest", 0), 10)) {
                out.add(sentGift(s, x));
            }
            return out;
        });

        // AllGiftsActivity: gifts I received (AllGiftHolder); latest=1 answers the newer ones oldest first
        r.get("/gift/user", q -> {
            Store.User me = q.me();
            List<Sent> mine = new ArrayList<>();
            for (Sent x : newestFirst(s)) {
                if (x.to == me.id) {
                    mine.add(x);
                }
            }
            int latest = q.queryInt("latest", 0);
            List<Sent> page = MomentApi.page(mine, x -> x.id, q.queryInt("since_id", 0), latest, q.queryInt("rowCount", 10));
            if (latest == 1) {
                Collections.reverse(page);
            }
            JsonArray out = new JsonArray();
            for (Sent x : page) {
                JsonObject o = new JsonObject();
                o.addProperty("id", x.id);
                o.add("gift", sentGift(s, x));
                MomentApi.Post p = MomentApi.post(s, x.postId);
                if (p != null) {
                    o.add("post", MomentApi.blogBean(s, p));
                }
                out.add(o);
            }
            return out;
        });

        r.get("/gift/post/{post_id}", q -> {
            List<Sent> onPost = new ArrayList<>();
            for (Sent x : newestFirst(s)) {
                if (x.postId == q.paramInt("post_id")) {
                    onPost.add(x);
                }
            }
            JsonArray out = new JsonArray();
            for (Sent x : MomentApi.page(onPost, x -> x.id, q.queryInt("since_id", 0), q.queryInt("latest", 0),
                    q.queryInt("rowCount", 10))) {
                out.add(sentGift(s, x));
            }
            return out;
        });

        // MyGiftsActivity: gifts I sent or received, newest first, 10 from offset start
        r.getResult("/contact/findGift", q -> {
            Store.User me = q.me();
            int start = q.queryInt("start", 0);
            if (start == 0) {
                me.unreadGift = 0;
            }
            JsonArray out = new JsonArray();
            int i = 0;
            for (Sent x : newestFirst(s)) {
                if (x.from != me.id && x.to != me.id) {
                    continue;
                }
                if (i++ < start || out.size() == 10) {
                    continue;
                }
                JsonObject g = gift(s, x.giftId);
                JsonObject gift = new JsonObject();
                gift.addProperty("id", String.valueOf(x.giftId));
                gift.addProperty("name", g.get("name").getAsString());
                gift.addProperty("imageUrl", g.get("image_url").getAsString());
                gift.addProperty("price", g.get("price").getAsInt());
                gift.addProperty("popularity", g.get("popularity").getAsInt() * x.amount);
                gift.addProperty("amount", x.amount);
                JsonObject o = new JsonObject();
                o.addProperty("created", x.created * 1000L);
                o.add("fromUser", MomentApi.contactUser(s.user(x.from)));
                o.add("toUser", MomentApi.contactUser(s.user(x.to)));
                o.add("gift", gift);
                o.addProperty("giftInId", x.id);
                MomentApi.Post p = MomentApi.post(s, x.postId);
                if (p == null) {
                    o.addProperty("resType", 3);
                } else {
                    MomentApi.addRes(o, p);
                }
                out.add(o);
            }
            return out;
        });

        // the star homepage's ranks: gifts uid gave (by kind, by day) and who gave uid most
        r.get("/rich/give/{user_id}", q -> {
            Map<Integer, Integer> kinds = new LinkedHashMap<>();
            Map<Integer, Integer> days = new LinkedHashMap<>();
            int total = 0;
            for (Sent x : s.area(State.class).sent) {
                if (x.from == q.paramInt("user_id")) {
                    int popularity = gift(s, x.giftId).get("popularity").getAsInt() * x.amount;
                    kinds.merge(x.giftId, x.amount, Integer::sum);
                    days.merge(x.created / 86400 * 86400, popularity, Integer::sum);
                    total += popularity;
                }
            }
            JsonArray gifts = new JsonArray();
            for (Map.Entry<Integer, Integer> e : kinds.entrySet()) {
                JsonObject g = gift(s, e.getKey());
                JsonObject o = new JsonObject();
                o.add("name", g.get("name"));
                o.add("image_url", g.get("image_url"));
                o.addProperty("amount", e.getValue());
                gifts.add(o);
            }
            JsonArray dayList = new JsonArray();
            for (Map.Entry<Integer, Integer> e : days.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("day", e.getKey());
                o.addProperty("popularity", e.getValue());
                dayList.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("gifts", gifts);
            o.add("days", dayList);
            o.addProperty("totalPopularity", total);
            return o;
        });

        r.get("/rich/receive/{user_id}", q -> {
            int uid = q.paramInt("user_id");
            Map<Integer, Integer> sums = new LinkedHashMap<>();
            for (Sent x : s.area(State.class).sent) {
                if (x.to == uid) {
                    sums.merge(x.from, gift(s, x.giftId).get("popularity").getAsInt() * x.amount, Integer::sum);
                }
            }
            List<Map.Entry<Integer, Integer>> rows = new ArrayList<>(sums.entrySet());
            rows.sort((a, b) -> b.getValue() - a.getValue());
            List<Integer> ids = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : rows) {
                ids.add(e.getKey());
            }
            JsonArray users = new JsonArray();
            for (Integer id : MomentApi.page(ids, x -> x, q.queryInt("since_id", 0), 0, q.queryInt("rowCount", 10))) {
                JsonObject o = new JsonObject();
                o.addProperty("popularity", sums.get(id));
                o.add("user", s.userBean(s.user(id)));
                users.add(o);
            }
            Store.User viewer = q.user();
            JsonObject o = new JsonObject();
            o.addProperty("rank", viewer == null ? 0 : ids.indexOf(viewer.id) + 1);
            o.add("users", users);
            return o;
        });

        // ---- billing: prices, orders (always unpaid here), paid records

        r.get("/inpour", q -> {
            JsonElement seed = s.seed("prepaid");
            return seed == null ? new JsonArray() : seed;
        });

        // PrepaidActivity hands the body (a charge) to the payment app; it stays unpaid
        r.post("/inpour", q -> {
            Store.User me = q.me();
            double rmb = Double.parseDouble(q.form("amount"));
            Order o = new Order();
            o.id = s.nextId();
            o.userId = me.id;
            o.channel = q.form("channel");
            o.rmb = rmb;
            for (JsonElement e : s.seed("prepaid").getAsJsonArray()) {
                if (e.getAsJsonObject().get("rmb").getAsDouble() == rmb) {
                    o.coins = e.getAsJsonObject().get("star_coin").getAsLong();
                }
            }
            if (o.coins == 0) {
                return Reply.status(400);
            }
            o.created = Store.now();
            s.area(State.class).orders.add(o);
            JsonObject charge = new JsonObject();
            charge.addProperty("id", "ch_" + o.id);
            charge.addProperty("order_no", String.valueOf(o.id));
            charge.addProperty("channel", o.channel);
            charge.addProperty("amount", (long) (rmb * 100));
            charge.addProperty("paid", false);
            return charge;
        });

        // PrepaidRecordActivity: my paid orders, newest first, older than since_id
        r.get("/inpour/pay_history", q -> {
            Store.User me = q.me();
            List<Order> paid = new ArrayList<>();
            for (Order o : s.area(State.class).orders) {
                if (o.userId == me.id && o.paid) {
                    paid.add(0, o);
                }
            }
            JsonArray out = new JsonArray();
            for (Order o : MomentApi.page(paid, x -> x.id, q.queryInt("since_id", 0), 0, 10)) {
                JsonObject h = new JsonObject();
                h.addProperty("id", o.id);
                h.addProperty("star_coin", o.coins);
                h.addProperty("created", o.created);
                out.add(h);
            }
            return out;
        });

        // ---- welfare: activate someone's invitation code (VerificationActivity reads 10501 / 10502 / 1053)

        r.getResult("/activity/all/coin", q -> {
            Store.User me = q.me();
            JsonObject o = new JsonObject();
            o.addProperty("activityState", s.setting("welfareActivity", 1));
            o.addProperty("isActivated", me.invitedBy != 0 ? 1 : 0);
            o.addProperty("inviteCoin", s.setting("inviteCoins", 0));
            return o;
        });

        r.getResult("/activity/invite/activate", q -> {
            Store.User me = q.me();
            if (s.setting("welfareActivity", 1) == 0) {
                return Reply.code(1053, "activity ended");
            }
            if (me.invitedBy != 0) {
                return Reply.code(10502, "already activated");
            }
            Store.User inviter = s.userByInvitationCode(q.query("inviteCode"));
            if (inviter == null || inviter.id == me.id) {
                return Reply.code(10501, "no such invitation code");
            }
            Store.Invitation inv = new Store.Invitation();
            inv.id = s.nextId();
            inv.inviter = inviter.id;
            inv.invitee = me.id;
            inv.created = Store.now();
            inv.coins = s.setting("inviteCoins", 0);
            inviter.coins += inv.coins;
            s.invitations.add(inv);
            me.invitedBy = inviter.id;
            me.coins += ACTIVATE_COINS;
            return ACTIVATE_COINS;
        });
    }

    private static List<Sent> newestFirst(Store s) {
        List<Sent> out = new ArrayList<>(s.area(State.class).sent);
        Collections.reverse(out);
        return out;
    }

    /** org.rj.stars.beans.SentGift JSON */
    static JsonObject sentGift(Store s, Sent x) {
        JsonObject o = new JsonObject();
        o.addProperty("id", x.id);
        o.add("gift", gift(s, x.giftId));
        o.addProperty("created", x.created);
        o.add("from_user", s.userBean(s.user(x.from)));
        o.add("to_user", s.userBean(s.user(x.to)));
        return o;
    }
}
