// Backend stand-in: live rooms (LiveService): live account, prepare/start/close, the home live lists, enter/leave, live gifts, shut-up.
package org.rj.stars.server;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A star prepares a live (liveId, roomId), starts it with its chat conversation and subject (then it is listed on
 * the home live lists, newest first), and closes it (then it is gone from the lists). Entering counts a viewer;
 * live gifts come from seed/live.json and debit coins through {@link Store#spend}. Shut-up is kept per anchor.
 * <p>
 * What the live server posts into a live's chat (join 106 on enter, left 107 on leave) goes to the LeanCloud
 * stand-in's hub, which lives in the JVM of the app under test (tests and the start command run both there).
 */
public final class LiveApi {

    /** One live (LiveInfo JSON through {@link #info}). */
    public static final class Live {
        public int id;
        public int uid;
        public String roomId;
        public String convId;
        public String subject;
        public String liveUrl;
        public double longitude;
        public double latitude;
        public boolean started;
        public boolean closed;
        /** LiveInfo.orderTime: when it started (ms), the lists page by it */
        public long orderTime;
        /** popularity gained by gifts during this live */
        public int popularity;
        /** users watching now */
        public final Set<Integer> watching = new LinkedHashSet<>();
        /** every user who entered */
        public final Set<Integer> viewers = new LinkedHashSet<>();
    }

    /** Read by tests: {@code server.store().area(LiveApi.State.class)}. */
    public static final class State {
        public final List<Live> lives = new ArrayList<>();
        /** anchor -> the audiences the anchor shut up */
        public final Map<Integer, Set<Integer>> shutup = new HashMap<>();
        /** users shut up by the system */
        public final Set<Integer> sysShutup = new LinkedHashSet<>();

        public Live live(int id) {
            for (Live l : lives) {
                if (l.id == id) {
                    return l;
                }
            }
            return null;
        }

        Set<Integer> shutupBy(int anchor) {
            return shutup.computeIfAbsent(anchor, k -> new LinkedHashSet<>());
        }
    }

    static final int NO_PERMISSION = 10801;
    static final int LIVE_FINISHED = 10802;
    static final int PAGE = 10;

    private LiveApi() {
    }

    static void register(Router r, final Store s) {
        final State st = s.area(State.class);

        // the live (Tencent) account of the user (its id is the user id): any sig the Tencent stand-in accepts
        r.getResult("/live/init", q -> {
            Store.User me = q.me();
            JsonObject o = new JsonObject();
            o.addProperty("liveUserId", String.valueOf(me.id));
            o.addProperty("sig", "sig" + me.id);
            return o;
        });

        // only stars may live
        r.getResult("/live/2/prepare", q -> {
            Store.User me = q.me();
            if (!"E".equals(me.type)) {
                return Reply.code(NO_PERMISSION, "not a star");
            }
            Live l = new Live();
            l.id = s.nextId();
            l.uid = me.id;
            l.roomId = String.valueOf(l.id);
            st.lives.add(l);
            return prepareInfo(l);
        });

        r.getResult("/live/2/start", q -> {
            Live l = mine(st, q.me(), q.queryInt("id", 0));
            if (l == null) {
                return Reply.code(ResultCodes.NO_THIS_ID, "no such live");
            }
            l.convId = q.query("convId");
            l.subject = q.query("subject");
            l.liveUrl = q.query("liveUrl");
            l.longitude = q.queryDouble("longitude", 0);
            l.latitude = q.queryDouble("latitude", 0);
            l.started = true;
            l.orderTime = System.currentTimeMillis();
            return null;
        });

        r.getResult("/live/update", q -> {
            Live l = mine(st, q.me(), q.queryInt("liveId", 0));
            if (l != null) {
                l.liveUrl = q.query("liveUrl");
            }
            return null;
        });

        r.getResult("/live/heartbeat/{liveId}", q -> {
            Live l = st.live(q.paramInt("liveId"));
            if (l == null) {
                return Reply.code(ResultCodes.NO_THIS_ID, "no such live");
            }
            JsonObject o = new JsonObject();
            o.addProperty("audiences", String.valueOf(l.watching.size()));
            o.addProperty("hisPopularity", String.valueOf(s.user(l.uid).popularity));
            return o;
        });

        r.getResult("/live/get", q -> {
            Live l = st.live(q.queryInt("liveId", 0));
            return l == null ? Reply.code(ResultCodes.NO_THIS_ID, "no such live") : info(s, l);
        });

        r.getResult("/live/room/state", q -> {
            Live l = st.live(q.queryInt("liveId", 0));
            return l == null || l.closed ? Reply.code(LIVE_FINISHED, "live finished") : null;
        });

        r.getResult("/live/room/enter/prepare", q -> {
            q.me();
            Live l = st.live(q.queryInt("liveId", 0));
            return l == null || l.closed ? Reply.code(LIVE_FINISHED, "live finished") : prepareInfo(l);
        });

        // entering counts a viewer; the anchor's chat gets a join message
        r.getResult("/live/room/enter", q -> {
            Store.User me = q.me();
            Live l = st.live(q.queryInt("liveId", 0));
            if (l == null || l.closed) {
                return Reply.code(LIVE_FINISHED, "live finished");
            }
            boolean first = l.watching.add(me.id);
            l.viewers.add(me.id);
            if (first) {
                postToChat(l, 106, roomAttrs(me, l));
            }
            return info(s, l);
        });

        r.getResult("/live/room/leave", q -> {
            Store.User me = q.me();
            Live l = st.live(q.queryInt("liveId", 0));
            if (l == null) {
                return Reply.code(ResultCodes.NO_THIS_ID, "no such live");
            }
            if (l.watching.remove(me.id) && !l.closed) {
                postToChat(l, 107, roomAttrs(me, l));
            }
            return info(s, l);
        });

        // ending removes it from the lists; the answer holds its viewers and the popularity it gained
        r.getResult("/live/close", q -> {
            Live l = mine(st, q.me(), q.queryInt("liveId", 0));
            if (l == null) {
                return Reply.code(ResultCodes.NO_THIS_ID, "no such live");
            }
            l.closed = true;
            l.watching.clear();
            JsonObject o = info(s, l);
            o.addProperty("audiences", l.viewers.size());
            o.addProperty("popularity", l.popularity);
            return o;
        });

        r.getResult("/live/gifts", q -> {
            JsonObject o = new JsonObject();
            o.add("bag", null);
            o.add("classicGifts", seedList(s, "classicGifts"));
            o.add("gifts", seedList(s, "gifts"));
            return o;
        });

        r.getResult("/live/audiences/{liveId}", q -> {
            Live l = st.live(q.paramInt("liveId"));
            JsonArray out = new JsonArray();
            if (l != null) {
                int start = q.queryInt("start", 0);
                int i = 0;
                for (int uid : l.watching) {
                    if (i >= start && i < start + 20 && s.user(uid) != null) {
                        out.add(s.userBeanNew(s.user(uid)));
                    }
                    i++;
                }
            }
            return out;
        });

        r.getResult("/live/gift/send", q -> sendGift(s, st, q));
        r.getResult("/live/2/gift/send", q -> sendGift(s, st, q));

        r.getResult("/live/list/follow", q -> {
            Store.User me = q.me();
            JsonArray out = new JsonArray();
            for (Live l : listed(st)) {
                if (s.follows(me.id, l.uid)) {
                    out.add(info(s, l));
                }
            }
            return out;
        });

        // newest first, PAGE at a time before sinceTime (0 = from the newest)
        r.getResult("/live/list", q -> {
            long since = q.queryLong("sinceTime", 0);
            JsonArray out = new JsonArray();
            for (Live l : listed(st)) {
                if ((since == 0 || l.orderTime < since) && out.size() < PAGE) {
                    out.add(info(s, l));
                }
            }
            return out;
        });

        // the anchor shuts up an audience (kept per anchor, for all the anchor's lives)
        r.getResult("/live/shutupCurAudience", q -> {
            Store.User me = q.me();
            int target = q.queryInt("targetUid", 0);
            if (s.user(target) == null) {
                return Reply.code(ResultCodes.NO_THIS_ID, "no such user");
            }
            st.shutupBy(me.id).add(target);
            return null;
        });

        r.getResult("/live/shutupInfo", q -> {
            Store.User me = q.me();
            JsonArray anchors = new JsonArray();
            for (Map.Entry<Integer, Set<Integer>> e : st.shutup.entrySet()) {
                if (e.getValue().contains(me.id)) {
                    anchors.add(e.getKey());
                }
            }
            JsonArray audiences = new JsonArray();
            for (int uid : st.shutupBy(me.id)) {
                audiences.add(uid);
            }
            JsonObject o = new JsonObject();
            o.add("shutupAnchors", anchors);
            o.add("shutupAudiences", audiences);
            o.addProperty("shutupSysState", st.sysShutup.contains(me.id));
            return o;
        });
    }

    /** The ResultCode values the live screens read. */
    static final class ResultCodes {
        static final int NO_THIS_ID = 10001;
        static final int GIFT_TO_SELF = 10101;
        static final int NOT_ENOUGH_COINS = 10201;
    }

    private static Object sendGift(Store s, State st, Req q) {
        Store.User me = q.me();
        Store.User to = s.user(q.queryInt("toUserId", 0));
        JsonObject gift = liveGift(s, q.queryInt("giftId", 0));
        int amount = q.queryInt("amount", 1);
        if (to == null || gift == null || amount < 1) {
            return Reply.code(2, "no such user or gift");
        }
        if (to.id == me.id) {
            return Reply.code(ResultCodes.GIFT_TO_SELF, "gift to self");
        }
        if (!s.spend(me, to, gift.get("price").getAsLong() * amount)) {
            return Reply.code(ResultCodes.NOT_ENOUGH_COINS, "not enough coins");
        }
        int popularity = gift.get("popularity").getAsInt() * amount;
        to.popularity += popularity;
        Live l = st.live(q.queryInt("liveId", 0));
        if (l != null) {
            l.popularity += popularity;
        }
        return null;
    }

    /** The live uid is on now (LiveInfo JSON), or null: for /live/user/{uid} (HomePageInfoService). */
    public static JsonObject currentLive(Store s, int uid) {
        for (Live l : listed(s.area(State.class))) {
            if (l.uid == uid) {
                return info(s, l);
            }
        }
        return null;
    }

    /** A live gift of seed/live.json (LiveGiftBean JSON), or null. */
    public static JsonObject liveGift(Store s, int id) {
        for (JsonElement e : seedList(s, "gifts")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray seedList(Store s, String key) {
        JsonElement seed = s.seed("live");
        if (seed != null && seed.isJsonObject() && seed.getAsJsonObject().has(key)) {
            return seed.getAsJsonObject().getAsJsonArray(key).deepCopy();
        }
        return new JsonArray();
    }

    private static Live mine(State st, Store.User me, int liveId) {
        Live l = st.live(liveId);
        return l != null && l.uid == me.id ? l : null;
    }

    /** Started, not closed lives, newest first. */
    private static List<Live> listed(State st) {
        List<Live> out = new ArrayList<>();
        for (Live l : st.lives) {
            if (l.started && !l.closed) {
                out.add(l);
            }
        }
        out.sort((a, b) -> Long.compare(b.orderTime, a.orderTime));
        return out;
    }

    private static JsonObject prepareInfo(Live l) {
        JsonObject o = new JsonObject();
        o.addProperty("liveId", l.id);
        o.addProperty("roomId", Integer.parseInt(l.roomId));
        return o;
    }

    /** LiveInfo JSON */
    static JsonObject info(Store s, Live l) {
        Store.User u = s.user(l.uid);
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("uid", l.uid);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("city", u.local_city);
        o.addProperty("subject", l.subject);
        o.addProperty("coverUrl", u.avatar);
        o.addProperty("audiences", l.watching.size());
        o.addProperty("popularity", u.popularity);
        o.addProperty("convId", l.convId);
        o.addProperty("roomId", l.roomId);
        o.addProperty("liveUserId", l.uid);
        o.addProperty("cloudType", 0);
        o.addProperty("orderTime", l.orderTime);
        return o;
    }

    /** The attrs of a join / left message (LiveChatItemJoinHolder, LiveChatFragment.updateAudienceCount). */
    private static Map<String, Object> roomAttrs(Store.User u, Live l) {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("uid", u.id);
        attrs.put("nickname", u.nickname);
        attrs.put("avatar", u.avatar);
        attrs.put("tRank", u.t_rank);
        attrs.put("totalCount", l.watching.size());
        attrs.put("showTip", true);
        return attrs;
    }

    /** Posts a typed message ({"_lctype":type,"_lcattrs":attrs}) to the live's chat, as LeanCloud's REST API would. */
    private static void postToChat(Live l, int type, Map<String, Object> attrs) {
        if (l.convId == null) {
            return;
        }
        JsonObject content = new JsonObject();
        content.addProperty("_lctype", type);
        content.add("_lcattrs", Reply.GSON.toJsonTree(attrs));
        try {
            AVIMMessage message = new AVIMMessage();
            message.setContent(content.toString());
            AVIMClient.getInstance("live-server").getConversation(l.convId).sendMessage(message, null);
        } catch (Throwable e) {
            // no app (and so no LeanCloud hub) in this JVM: the server runs alone
            StarServer.log("live chat not reachable: " + e);
        }
    }
}
