// Backend stand-in: bars, i.e. events (BarService): list, detail, enroll (stars, once), enrollments, enroll result, pay (unpaid).
package org.rj.stars.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Events are seeded from seed/bars.json ({pic: the list's header picture, bars, enrolls}; times as startDays /
 * endDays from the server's start). A star enrolls once; a fan pays the event's package (giftPrice coins) for
 * an enrolled star. Paying is billing: {@code /activity/pay/} records the request and answers unpaid
 * (retcode 3); only a test marks an enrollment paid, with {@link State#markPaid(int, int)}.
 */
public final class BarApi {

    static final long DAY = 24L * 3600 * 1000;
    static final int PAGE = 10;

    public static final class Bar {
        public int id;
        public String title;
        public String pic;
        public String organizer;
        public String address;
        public String content;
        public String giftName;
        public int giftPrice;
        public int type;
        public int startDays;
        public int endDays;
        public long startTimeLong;
        public long endTimeLong;
    }

    public static final class Enroll {
        public int id;
        public int aid;
        public int toUserId;
        public int fromUserId;
        public boolean isPay;
        public String code;
        public double longitude;
        public double latitude;
    }

    /** A pay request the app made (never paid by the server itself). */
    public static final class PayRequest {
        public final int enrollId;
        public final int payerId;

        PayRequest(int enrollId, int payerId) {
            this.enrollId = enrollId;
            this.payerId = payerId;
        }
    }

    /** Read by tests: {@code server.store().area(BarApi.State.class)} (synchronize on the store). */
    public static final class State {
        public String pic;
        public final Map<Integer, Bar> bars = new LinkedHashMap<>();
        public final List<Enroll> enrolls = new ArrayList<>();
        public final List<PayRequest> payRequests = new ArrayList<>();
        private int codes;

        /** For tests only (billing confirmed): payer has paid the package of the enrollment; false if unknown. */
        public boolean markPaid(int enrollId, int payerId) {
            for (Enroll e : enrolls) {
                if (e.id == enrollId) {
                    e.isPay = true;
                    e.fromUserId = payerId;
                    e.code = "XM" + (100000 + enrollId * 7 + (++codes));
                    return true;
                }
            }
            return false;
        }
    }

    private BarApi() {
    }

    static void register(Router r, final Store s) {
        final State st = s.area(State.class);
        seed(s, st);

        // newest end first; the next page starts below sinceTime (the last event's endTimeLong)
        r.getResult("/activity/list/", q -> {
            long since = q.queryLong("sinceTime", 0);
            int type = q.queryInt("type", 0);
            List<Bar> all = new ArrayList<>(st.bars.values());
            all.sort((x, y) -> Long.compare(y.endTimeLong, x.endTimeLong));
            JsonArray list = new JsonArray();
            for (Bar b : all) {
                if ((since == 0 || b.endTimeLong < since) && (type == 0 || b.type == type) && list.size() < PAGE) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", b.id);
                    o.addProperty("title", b.title);
                    o.addProperty("pic", b.pic);
                    o.addProperty("address", b.address);
                    o.addProperty("endTimeLong", b.endTimeLong);
                    o.addProperty("type", b.type);
                    list.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("pic", st.pic);
            o.add("list", list);
            return o;
        });

        // enrollStatus: 0 no enrolling (ended, or not a star), 1 may enroll, 2 enrolled
        r.getResult("/activity/detail/", q -> {
            Bar b = bar(st, q.queryInt("aid", 0));
            Store.User me = q.user();
            JsonObject o = new JsonObject();
            o.add("activity", barBean(b));
            o.add("enroll", enrollBeans(s, page(enrollsOf(st, b.id), 0)));
            int status = 0;
            if (me != null && enrollOf(st, b.id, me.id) != null) {
                status = 2;
            } else if (me != null && "E".equals(me.type) && !ended(b)) {
                status = 1;
            }
            o.addProperty("enrollStatus", status);
            return o;
        });

        r.getResult("/activity/enroll/", q -> {
            Store.User me = q.me();
            Bar b = bar(st, q.queryInt("aid", 0));
            if (ended(b)) {
                return Reply.code(10601, "event ended");
            }
            if (!"E".equals(me.type)) {
                return Reply.code(3, "only stars enroll");
            }
            if (enrollOf(st, b.id, me.id) != null) {
                return Reply.code(3, "already enrolled");
            }
            Enroll e = new Enroll();
            e.id = s.nextId();
            e.aid = b.id;
            e.toUserId = me.id;
            e.longitude = q.queryDouble("longitude", 0);
            e.latitude = q.queryDouble("latitude", 0);
            st.enrolls.add(e);
            return new JsonObject();
        });

        // enrollments in enrolling order, after sinceId
        r.getResult("/activity/listEnroll/", q -> {
            List<Enroll> all = enrollsOf(st, bar(st, q.queryInt("aid", 0)).id);
            int since = q.queryInt("sinceId", 0);
            int from = 0;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id == since) {
                    from = i + 1;
                }
            }
            return enrollBeans(s, page(all, from));
        });

        r.getResult("/activity/enrollResult/", q -> {
            Enroll e = enroll(st, q.queryInt("enrollId", 0));
            Bar b = st.bars.get(e.aid);
            JsonObject info = barBean(b);
            info.remove("pic");
            info.remove("giftName");
            JsonObject o = new JsonObject();
            o.add("activity", info);
            o.add("enroll", enrollBean(s, e));
            o.addProperty("isEnd", ended(b));
            return o;
        });

        // billing: never paid here (see State.markPaid)
        r.getResult("/activity/pay/", q -> {
            Store.User me = q.me();
            Enroll e = enroll(st, q.queryInt("enrollId", 0));
            if (ended(st.bars.get(e.aid))) {
                return Reply.code(10601, "event ended");
            }
            if (e.isPay) {
                return Reply.code(10602, "already paid");
            }
            st.payRequests.add(new PayRequest(e.id, me.id));
            return Reply.code(3, "unpaid");
        });
    }

    private static void seed(Store s, State st) {
        JsonElement seed = s.seed("bars");
        if (seed == null || !seed.isJsonObject()) {
            return;
        }
        JsonObject o = seed.getAsJsonObject();
        st.pic = o.has("pic") ? o.get("pic").getAsString() : null;
        long today = System.currentTimeMillis() / DAY * DAY;
        if (o.has("bars")) {
            for (JsonElement e : o.getAsJsonArray("bars")) {
                Bar b = Reply.GSON.fromJson(e, Bar.class);
                b.startTimeLong = today + b.startDays * DAY + 20 * 3600000L;
                b.endTimeLong = today + b.endDays * DAY + 2 * 3600000L;
                st.bars.put(b.id, b);
            }
        }
        int id = 1;
        if (o.has("enrolls")) {
            for (JsonElement e : o.getAsJsonArray("enrolls")) {
                Enroll en = Reply.GSON.fromJson(e, Enroll.class);
                en.id = id++;
                st.enrolls.add(en);
            }
        }
    }

    private static Bar bar(State st, int id) {
        Bar b = st.bars.get(id);
        if (b == null) {
            throw Reply.code(LiveApi.ResultCodes.NO_THIS_ID, "no such event");
        }
        return b;
    }

    private static Enroll enroll(State st, int id) {
        for (Enroll e : st.enrolls) {
            if (e.id == id) {
                return e;
            }
        }
        throw Reply.code(LiveApi.ResultCodes.NO_THIS_ID, "no such enrollment");
    }

    private static boolean ended(Bar b) {
        return System.currentTimeMillis() > b.endTimeLong;
    }

    private static List<Enroll> enrollsOf(State st, int aid) {
        List<Enroll> out = new ArrayList<>();
        for (Enroll e : st.enrolls) {
            if (e.aid == aid) {
                out.add(e);
            }
        }
        return out;
    }

    private static Enroll enrollOf(State st, int aid, int uid) {
        for (Enroll e : enrollsOf(st, aid)) {
            if (e.toUserId == uid) {
                return e;
            }
        }
        return null;
    }

    private static List<Enroll> page(List<Enroll> list, int from) {
        return AnnounceApi.page(list, from, PAGE);
    }

    /** BarBean JSON (also ActivityInfo, which has the same names). */
    private static JsonObject barBean(Bar b) {
        JsonObject o = new JsonObject();
        o.addProperty("title", b.title);
        o.addProperty("pic", b.pic);
        o.addProperty("organizer", b.organizer);
        o.addProperty("startTimeLong", b.startTimeLong);
        o.addProperty("endTimeLong", b.endTimeLong);
        o.addProperty("address", b.address);
        o.addProperty("content", b.content);
        o.addProperty("giftName", b.giftName);
        o.addProperty("giftPrice", b.giftPrice);
        return o;
    }

    private static JsonArray enrollBeans(Store s, List<Enroll> list) {
        JsonArray a = new JsonArray();
        for (Enroll e : list) {
            a.add(enrollBean(s, e));
        }
        return a;
    }

    /** ActivityEnroll JSON: toUser the enrolled star, fromUser who paid (absent until paid); code only once paid. */
    private static JsonObject enrollBean(Store s, Enroll e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("isPay", e.isPay);
        if (e.isPay) {
            o.addProperty("code", e.code);
        }
        Store.User to = s.user(e.toUserId);
        o.addProperty("toUserId", to.id);
        o.addProperty("toUserName", to.nickname);
        o.addProperty("toUserAvatar", to.avatar);
        o.addProperty("toUserImClientId", to.im_client_id);
        Store.User from = e.fromUserId == 0 ? null : s.user(e.fromUserId);
        if (from != null) {
            o.addProperty("fromUserId", from.id);
            o.addProperty("fromUserName", from.nickname);
            o.addProperty("fromUserAvatar", from.avatar);
            o.addProperty("fromUserImClientId", from.im_client_id);
        }
        return o;
    }
}
