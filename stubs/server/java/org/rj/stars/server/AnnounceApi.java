// Backend stand-in: castings (AnnounceService, AnnounceDetailService): lists, detail, apply, gift votes, ranks, contribution, comments, reviews.
package org.rj.stars.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Castings are seeded from seed/castings.json ({castings, enrolls, comments}; times as startDays / endDays
 * from the server's start). Stars apply (one enrollment each, kept and listed in the casting's ranks and
 * reviews); anyone votes for an enrolled star with a gift of the catalogue: it is sent with
 * {@link GiftApi#give} (the price debited through {@link Store#spend}) and counted as that many votes,
 * into the star's rank and the voter's contribution; the vote is also listed among the comments.
 * The app sends most queries as one JSON string in the "announce" parameter.
 */
public final class AnnounceApi {

    static final long DAY = 24L * 3600 * 1000;
    static final int PAGE = 10;

    public static final class Casting {
        public int aId;
        public String aTitle;
        public String aContent;
        public String aPic;
        public String bg;
        public String aAddress;
        public String aCity;
        public String commpanyName;
        public String aRecontent;
        public String aRepic;
        public int aType;
        public int aSex;
        public int aStatus;
        public int clickNum;
        public boolean top;
        public int startDays;
        public int endDays;
        public long aStarttime;
        public long aEndtime;
        public List<Picture> pictures = new ArrayList<>();
    }

    public static final class Picture {
        public int id;
        public String pic;
        final Set<Integer> likes = new HashSet<>();
    }

    public static final class Enroll {
        public int rId;
        public int aId;
        public int uId;
        public int number;
        public int rNum;
        public String rNickname;
        public String rPic;
        public String rRealname;
        public String rPhone;
        public String rRevew;
        public long rTime;
    }

    public static final class Comment {
        public int id;
        public int aId;
        public int from;
        public int to;
        public String content;
        public JsonObject gift;
        public long created;
    }

    /** One gift vote: from gave votes (coins) to the star `to` in casting aId. */
    public static final class Vote {
        public int aId;
        public int from;
        public int to;
        public long votes;
        public long time;
    }

    /** Read by tests: {@code server.store().area(AnnounceApi.State.class)}. */
    public static final class State {
        public final Map<Integer, Casting> castings = new LinkedHashMap<>();
        public final List<Enroll> enrolls = new ArrayList<>();
        public final List<Comment> comments = new ArrayList<>();
        public final List<Vote> votes = new ArrayList<>();
    }

    private AnnounceApi() {
    }

    static void register(Router r, final Store s) {
        final State st = s.area(State.class);
        seed(s, st);

        // home lists: HomeAnnounceFragment / HomeAnnounceActivity send {sex, type, city, start, isCity}
        r.getResult("/announce/getAnnounce", q -> {
            JsonObject a = announce(q);
            return list(s, st, q.user(), num(a, "sex"), num(a, "type"), str(a, "city"), num(a, "start"));
        });
        r.getResult("/announce/getAnnounceList", q -> list(s, st, q.user(), q.queryInt("sex", 0),
                q.queryInt("type", 0), q.query("city"), q.queryInt("start", 0)));

        // {"aId": n} (AnnounceItemClickListener, AnnounceDetailFragment) or the bare id
        r.getResult("/announce/getAnnounceByAid", q -> announceBean(s, st, casting(st, aid(q)), q.user()));

        r.getResult("/announce/getAnnounceDetail", q -> {
            Casting c = casting(st, q.queryInt("aid", 0));
            Store.User me = q.user();
            JsonObject o = new JsonObject();
            o.add("detail", announceBean(s, st, c, me));
            o.add("enroll", enrollBeans(s, byVotes(enrollsOf(st, c.aId))));
            o.add("comments", commentBeans(s, page(newestFirst(st, c.aId), 0, PAGE)));
            return o;
        });

        // more comments below the last one shown (newest first)
        r.getResult("/announce/getComments", q -> {
            List<Comment> all = newestFirst(st, casting(st, q.queryInt("aid", 0)).aId);
            int since = q.queryInt("sinceId", 0);
            int from = 0;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id == since) {
                    from = i + 1;
                }
            }
            return commentBeans(s, page(all, from, PAGE));
        });

        // AnnounceRankFragment / review screens: page `start` counted from the newest, each page oldest first
        r.getResult("/announce/getAnnounceComment", q -> {
            JsonObject a = announce(q);
            List<Comment> p = page(newestFirst(st, casting(st, num(a, "aId")).aId), num(a, "start"), PAGE);
            java.util.Collections.reverse(p);
            return commentBeans(s, p);
        });

        // {uId: the user replied to (0: none), aId, content}
        r.getResult("/announce/insertComment", q -> {
            Store.User me = q.me();
            JsonObject a = announce(q);
            Casting c = casting(st, num(a, "aId"));
            String content = str(a, "content");
            if (content == null || content.trim().isEmpty()) {
                return Reply.code(2, "empty comment");
            }
            Comment m = new Comment();
            m.id = s.nextId();
            m.aId = c.aId;
            m.from = me.id;
            m.to = s.user(num(a, "uId")) == null ? 0 : num(a, "uId");
            m.content = content.trim();
            m.created = System.currentTimeMillis();
            st.comments.add(m);
            return null;
        });

        // {uId, rNickname, rPic (3 photo urls), rRealname, rPhone, rRevew, aId}: a star applies once
        r.getResult("/announce/inserAnnounceEnroll", q -> {
            Store.User me = q.me();
            JsonObject a = announce(q);
            Casting c = casting(st, num(a, "aId"));
            if (!"E".equals(me.type)) {
                return Reply.code(3, "only stars apply");
            }
            if (enrollOf(st, c.aId, me.id) != null) {
                return Reply.code(3, "already applied");
            }
            if (System.currentTimeMillis() > c.aEndtime) {
                return Reply.code(3, "casting ended");
            }
            for (String k : new String[]{"rPic", "rRealname", "rPhone", "rRevew"}) {
                if (str(a, k) == null || str(a, k).trim().isEmpty()) {
                    return Reply.code(2, k + " missing");
                }
            }
            Enroll e = new Enroll();
            e.rId = s.nextId();
            e.aId = c.aId;
            e.uId = me.id;
            e.number = enrollsOf(st, c.aId).size() + 1;
            e.rNickname = me.nickname;
            e.rPic = str(a, "rPic");
            e.rRealname = str(a, "rRealname").trim();
            e.rPhone = str(a, "rPhone").trim();
            e.rRevew = str(a, "rRevew").trim();
            e.rTime = System.currentTimeMillis();
            st.enrolls.add(e);
            return null;
        });

        // a gift vote {uId: the star, gId, amount, rId, aId}: coins debited, votes counted (SendGiftResult codes)
        r.getResult("/announce/updateAnnounceNum", q -> {
            Store.User me = q.me();
            JsonObject a = announce(q);
            Casting c = casting(st, num(a, "aId"));
            Enroll e = null;
            for (Enroll x : enrollsOf(st, c.aId)) {
                if (x.rId == num(a, "rId")) {
                    e = x;
                }
            }
            if (e == null) {
                throw Reply.code(LiveApi.ResultCodes.NO_THIS_ID, "no such enrollment");
            }
            if (e.uId == me.id) {
                return Reply.code(LiveApi.ResultCodes.GIFT_TO_SELF, "cannot vote for yourself");
            }
            JsonObject gift = GiftApi.gift(s, num(a, "gId"));
            if (gift == null || System.currentTimeMillis() > c.aEndtime) {
                return Reply.code(10102, "gift cannot be sent");
            }
            int amount = Math.max(1, num(a, "amount"));
            long votes = (long) (gift.get("price").getAsDouble() * amount);
            if (GiftApi.give(s, me, s.user(e.uId), gift.get("id").getAsInt(), amount, 0) == null) {
                return Reply.code(LiveApi.ResultCodes.NOT_ENOUGH_COINS, "not enough coins");
            }
            e.rNum += votes;
            Vote v = new Vote();
            v.aId = c.aId;
            v.from = me.id;
            v.to = e.uId;
            v.votes = votes;
            v.time = System.currentTimeMillis();
            st.votes.add(v);
            Comment m = new Comment();
            m.id = s.nextId();
            m.aId = c.aId;
            m.from = me.id;
            m.to = e.uId;
            m.gift = new JsonObject();
            m.gift.addProperty("id", gift.get("id").getAsInt());
            m.gift.add("name", gift.get("name"));
            m.gift.add("imageUrl", gift.get("image_url"));
            m.gift.addProperty("price", votes);
            m.gift.addProperty("amount", amount);
            m.created = v.time;
            st.comments.add(m);
            return null;
        });

        // the ranks: {aId, start}, most votes first
        r.getResult("/announce/2/getAnnounceEnrollByAid", q -> {
            JsonObject a = announce(q);
            return enrollBeans(s, page(byVotes(enrollsOf(st, casting(st, num(a, "aId")).aId)), num(a, "start"), 20));
        });

        // candidates: sortType 1 by number, 2 by votes
        r.getResult("/announce/getAnnounceEnrolls", q -> {
            List<Enroll> list = enrollsOf(st, casting(st, q.queryInt("aid", 0)).aId);
            if (q.queryInt("sortType", 1) == 2) {
                list = byVotes(list);
            }
            return enrollBeans(s, page(list, q.queryInt("start", 0), 20));
        });

        // contribution board of a casting: voters by votes given
        r.getResult("/announce/getRanks", q -> contribution(s, st, casting(st, q.queryInt("aid", 0)).aId,
                q.queryInt("start", 0)));
        r.getResult("/announce/2/getAnnounceRank", q -> {
            JsonObject a = announce(q);
            return contribution(s, st, casting(st, num(a, "aId")).aId, num(a, "start"));
        });

        // the castings a user applied to, after sinceId (an aId)
        r.getResult("/announce/userAnnounceList", q -> {
            int target = q.queryInt("targetUid", 0);
            int since = q.queryInt("sinceId", 0);
            List<Casting> mine = new ArrayList<>();
            for (Enroll e : st.enrolls) {
                if (e.uId == target) {
                    mine.add(st.castings.get(e.aId));
                }
            }
            mine.sort((x, y) -> Integer.compare(y.aId, x.aId));
            JsonArray out = new JsonArray();
            for (Casting c : mine) {
                if ((since == 0 || c.aId < since) && out.size() < PAGE) {
                    out.add(announceBean(s, st, c, q.user()));
                }
            }
            return out;
        });

        // reviews (aStatus 2): lists, enrolled stars with the review pictures, preview page, picture likes
        r.getResult("/announce/announceReview", q -> reviews(st, num(announce(q), "start")));
        r.getResult("/announce/reviewList", q -> reviews(st, q.queryInt("start", 0)));

        r.getResult("/announce/announceReviewInfo", q -> {
            Casting c = casting(st, num(announce(q), "aId"));
            JsonObject o = new JsonObject();
            o.addProperty("rPic", c.aRepic == null ? "" : c.aRepic);
            o.add("result", enrollReviews(s, byVotes(enrollsOf(st, c.aId))));
            return o;
        });

        r.getResult("/announce/getAnnouncePreview", q -> {
            Casting c = casting(st, q.queryInt("aid", 0));
            Store.User me = q.user();
            JsonObject o = new JsonObject();
            o.add("announce", announceBean(s, st, c, me));
            o.add("enrolls", enrollReviews(s, byVotes(enrollsOf(st, c.aId))));
            JsonArray pics = new JsonArray();
            for (Picture p : c.pictures) {
                JsonObject x = new JsonObject();
                x.addProperty("id", p.id);
                x.addProperty("aid", c.aId);
                x.addProperty("pic", p.pic);
                x.addProperty("praises", p.likes.size());
                x.addProperty("like", me != null && p.likes.contains(me.id));
                pics.add(x);
            }
            o.add("pictures", pics);
            o.add("comments", commentBeans(s, page(newestFirst(st, c.aId), 0, PAGE)));
            return o;
        });

        r.getResult("/announce/previewPictureLike", q -> {
            Store.User me = q.me();
            Casting c = casting(st, q.queryInt("aid", 0));
            for (Picture p : c.pictures) {
                if (p.id == q.queryInt("picId", 0)) {
                    if ("true".equals(q.query("like"))) {
                        p.likes.add(me.id);
                    } else {
                        p.likes.remove(me.id);
                    }
                    return new JsonObject();
                }
            }
            return Reply.code(LiveApi.ResultCodes.NO_THIS_ID, "no such picture");
        });
    }

    // ---- seed

    private static void seed(Store s, State st) {
        JsonElement seed = s.seed("castings");
        if (seed == null || !seed.isJsonObject()) {
            return;
        }
        JsonObject o = seed.getAsJsonObject();
        long today = System.currentTimeMillis() / DAY * DAY;
        for (JsonElement e : arr(o, "castings")) {
            Casting c = Reply.GSON.fromJson(e, Casting.class);
            c.aStarttime = today + c.startDays * DAY;
            c.aEndtime = today + c.endDays * DAY + DAY - 60000;
            st.castings.put(c.aId, c);
        }
        int id = 1;
        for (JsonElement e : arr(o, "enrolls")) {
            Enroll en = Reply.GSON.fromJson(e, Enroll.class);
            Store.User u = s.user(en.uId);
            en.rId = id++;
            en.number = enrollsOf(st, en.aId).size() + 1;
            en.rNickname = u.nickname;
            en.rPic = u.avatar;
            en.rTime = st.castings.get(en.aId).aStarttime;
            st.enrolls.add(en);
        }
        id = 1;
        for (JsonElement e : arr(o, "comments")) {
            Comment m = Reply.GSON.fromJson(e, Comment.class);
            m.id = id++;
            m.created = st.castings.get(m.aId).aStarttime + DAY;
            st.comments.add(m);
        }
    }

    // ---- reading the requests

    /** The "announce" query parameter: a JSON object (empty when missing). */
    static JsonObject announce(Req q) {
        String v = q.query("announce");
        if (v == null || v.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(v);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static int aid(Req q) {
        String v = q.query("announce");
        if (v != null && v.trim().startsWith("{")) {
            return num(announce(q), "aId");
        }
        return Req.toInt(v, 0);
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : Req.toInt(e.getAsString(), 0);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Iterable<JsonElement> arr(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static Casting casting(State st, int aId) {
        Casting c = st.castings.get(aId);
        if (c == null) {
            throw Reply.code(LiveApi.ResultCodes.NO_THIS_ID, "no such casting");
        }
        return c;
    }

    // ---- state queries

    private static JsonArray list(Store s, State st, Store.User me, int sex, int type, String city, int start) {
        List<Casting> out = new ArrayList<>();
        for (Casting c : st.castings.values()) {
            if (c.aStatus != 2 && (sex == 0 || c.aSex == 0 || c.aSex == sex) && (type == 0 || c.aType == type)
                    && (city == null || city.isEmpty()
                    || (c.aCity != null && (c.aCity.contains(city) || city.contains(c.aCity))))) {
                out.add(c);
            }
        }
        out.sort((x, y) -> x.top != y.top ? (x.top ? -1 : 1) : Long.compare(y.aStarttime, x.aStarttime));
        JsonArray a = new JsonArray();
        for (Casting c : page(out, start, PAGE)) {
            a.add(announceBean(s, st, c, me));
        }
        return a;
    }

    private static JsonArray reviews(State st, int start) {
        List<Casting> out = new ArrayList<>();
        for (Casting c : st.castings.values()) {
            if (c.aStatus == 2) {
                out.add(c);
            }
        }
        out.sort((x, y) -> Long.compare(y.aEndtime, x.aEndtime));
        JsonArray a = new JsonArray();
        for (Casting c : page(out, start, PAGE)) {
            JsonObject o = new JsonObject();
            o.addProperty("aId", c.aId);
            o.addProperty("aTitle", c.aTitle);
            o.addProperty("aPic", c.aPic);
            o.addProperty("bg", c.bg);
            o.addProperty("aCity", c.aCity);
            o.addProperty("aType", c.aType);
            o.addProperty("aRecontent", c.aRecontent);
            o.addProperty("repid", String.valueOf(c.aId));
            o.addProperty("clickNum", c.clickNum);
            o.addProperty("picNum", c.aRepic == null || c.aRepic.isEmpty() ? 0 : c.aRepic.split(",").length);
            a.add(o);
        }
        return a;
    }

    static List<Enroll> enrollsOf(State st, int aId) {
        List<Enroll> out = new ArrayList<>();
        for (Enroll e : st.enrolls) {
            if (e.aId == aId) {
                out.add(e);
            }
        }
        return out;
    }

    private static Enroll enrollOf(State st, int aId, int uid) {
        for (Enroll e : enrollsOf(st, aId)) {
            if (e.uId == uid) {
                return e;
            }
        }
        return null;
    }

    private static List<Enroll> byVotes(List<Enroll> list) {
        List<Enroll> out = new ArrayList<>(list);
        out.sort((x, y) -> x.rNum != y.rNum ? Integer.compare(y.rNum, x.rNum) : Integer.compare(x.number, y.number));
        return out;
    }

    private static List<Comment> newestFirst(State st, int aId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : st.comments) {
            if (c.aId == aId) {
                out.add(0, c);
            }
        }
        return out;
    }

    private static boolean voted(State st, int aId, int uid) {
        for (Vote v : st.votes) {
            if (v.aId == aId && v.from == uid) {
                return true;
            }
        }
        return false;
    }

    static <T> List<T> page(List<T> list, int start, int count) {
        int from = Math.max(0, start);
        int to = Math.min(list.size(), from + count);
        return from >= to ? new ArrayList<T>() : new ArrayList<>(list.subList(from, to));
    }

    // ---- the JSON the app reads

    /** AnnounceBean: timeVar is the time left ("已过期" once ended), isBm / isTp whether the caller applied / voted. */
    static JsonObject announceBean(Store s, State st, Casting c, Store.User me) {
        JsonObject o = new JsonObject();
        o.addProperty("aId", c.aId);
        o.addProperty("aTitle", c.aTitle);
        o.addProperty("aContent", c.aContent);
        o.addProperty("aPic", c.aPic);
        o.addProperty("bg", c.bg);
        o.addProperty("aStarttime", c.aStarttime);
        o.addProperty("aEndtime", c.aEndtime);
        o.addProperty("aAddress", c.aAddress);
        o.addProperty("commpanyName", c.commpanyName);
        o.addProperty("aSex", c.aSex);
        o.addProperty("aSexvar", c.aSex == 1 ? "男" : c.aSex == 2 ? "女" : "不限");
        o.addProperty("aCity", c.aCity);
        o.addProperty("aType", c.aType);
        o.addProperty("aTime", c.aStarttime);
        o.addProperty("aStatus", c.aStatus);
        o.addProperty("top", c.top);
        o.addProperty("clickNum", c.clickNum);
        o.addProperty("enrollCount", enrollsOf(st, c.aId).size());
        o.addProperty("commentCount", newestFirst(st, c.aId).size());
        o.addProperty("isBm", me != null && enrollOf(st, c.aId, me.id) != null ? 1 : 0);
        o.addProperty("isTp", me != null && voted(st, c.aId, me.id) ? 1 : 0);
        o.addProperty("isCity", 1);
        o.addProperty("timeVar", timeLeft(c.aEndtime));
        o.addProperty("aRecontent", c.aRecontent);
        o.addProperty("aRepic", c.aRepic);
        o.addProperty("repid", String.valueOf(c.aId));
        return o;
    }

    static String timeLeft(long end) {
        long left = end - System.currentTimeMillis();
        if (left <= 0) {
            return "已过期";
        }
        if (left >= DAY) {
            return (left / DAY) + "天";
        }
        return Math.max(1, left / 3600000) + "小时";
    }

    private static JsonArray enrollBeans(Store s, List<Enroll> list) {
        JsonArray a = new JsonArray();
        for (Enroll e : list) {
            Store.User u = s.user(e.uId);
            JsonObject o = new JsonObject();
            o.addProperty("rId", e.rId);
            o.addProperty("uId", e.uId);
            o.addProperty("aId", e.aId);
            o.addProperty("number", e.number);
            o.addProperty("rNum", e.rNum);
            o.addProperty("rNickname", u.nickname);
            o.addProperty("rPic", e.rPic);
            o.addProperty("rRevew", e.rRevew);
            o.addProperty("rTime", e.rTime);
            o.addProperty("rStatus", 0);
            o.addProperty("uPic", u.avatar);
            a.add(o);
        }
        return a;
    }

    private static JsonArray enrollReviews(Store s, List<Enroll> list) {
        JsonArray a = new JsonArray();
        for (Enroll e : list) {
            Store.User u = s.user(e.uId);
            JsonObject o = new JsonObject();
            o.addProperty("rId", e.rId);
            o.addProperty("uId", e.uId);
            o.addProperty("aId", e.aId);
            o.addProperty("rNum", e.rNum);
            o.addProperty("nickName", u.nickname);
            o.addProperty("uPic", u.avatar);
            a.add(o);
        }
        return a;
    }

    private static JsonArray commentBeans(Store s, List<Comment> list) {
        JsonArray a = new JsonArray();
        for (Comment c : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.add("fromUser", Store.commentUser(s.user(c.from)));
            if (c.to != 0) {
                o.add("toUser", Store.commentUser(s.user(c.to)));
            }
            if (c.gift != null) {
                o.add("gift", c.gift);
            }
            o.addProperty("content", c.content);
            o.addProperty("created", c.created);
            a.add(o);
        }
        return a;
    }

    /** AnnounceRankBean list: each voter of the casting with the votes given (rank), most first. */
    private static JsonArray contribution(Store s, State st, int aId, int start) {
        Map<Integer, Long> sums = new LinkedHashMap<>();
        Map<Integer, Long> last = new LinkedHashMap<>();
        for (Vote v : st.votes) {
            if (v.aId == aId) {
                sums.merge(v.from, v.votes, Long::sum);
                last.put(v.from, v.time);
            }
        }
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(sums.entrySet());
        entries.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
        JsonArray a = new JsonArray();
        for (Map.Entry<Integer, Long> e : page(entries, start, 20)) {
            Store.User u = s.user(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("arId", e.getKey());
            o.addProperty("uId", u.id);
            o.addProperty("rank", e.getValue());
            o.addProperty("rankTime", last.get(e.getKey()));
            o.addProperty("aId", aId);
            o.addProperty("nickName", u.nickname);
            o.addProperty("uPic", u.avatar);
            o.addProperty("uType", u.type);
            a.add(o);
        }
        return a;
    }
}
