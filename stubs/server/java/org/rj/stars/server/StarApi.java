// Backend stand-in: star pages (HomePageInfoService, FamousService, UserStarService, HomeUserService); follows and blacklist are in UserApi.
package org.rj.stars.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StarApi {

    /** Applications to be a star (UserStarService), by user id; read by tests. */
    public static final class State {
        public final Map<Integer, JsonObject> applications = new LinkedHashMap<>();
    }

    private static final int RANK_PAGE = 20;

    private StarApi() {
    }

    static void register(Router r, final Store s) {
        seed(s);

        // FamousRankFragment: "give" = who spent most coins (local tyrants), "receive" = who got most;
        // seven=1 counts the last 7 days; city filters by the user's city; pages after since_id
        r.get("/rich/{rank_type}", q -> {
            boolean give = "give".equals(q.param("rank_type"));
            int after = q.queryInt("seven", 0) == 1 ? Store.now() - 7 * 86400 : 0;
            String city = q.query("city");
            Map<Integer, long[]> sums = new HashMap<>();
            for (Store.Spend sp : s.ledger) {
                int uid = give ? sp.from : sp.to;
                Store.User u = s.user(uid);
                if (sp.time < after || u == null || city != null && !city.equals(u.local_city)) {
                    continue;
                }
                long[] v = sums.computeIfAbsent(uid, k -> new long[2]);
                v[0] += sp.coins;
                v[1]++;
            }
            List<Map.Entry<Integer, long[]>> ranked = new ArrayList<>(sums.entrySet());
            ranked.sort((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0]));
            List<Store.User> users = new ArrayList<>();
            for (Map.Entry<Integer, long[]> e : ranked) {
                users.add(s.user(e.getKey()));
            }
            JsonArray out = new JsonArray();
            for (Store.User u : Store.pageAfter(users, q.queryInt("since_id", 0), RANK_PAGE)) {
                JsonObject o = new JsonObject();
                o.add("user", s.userBean(u));
                o.addProperty("popularity", sums.get(u.id)[1]);
                out.add(o);
            }
            Store.User me = q.user();
            JsonObject holder = new JsonObject();
            holder.add("users", out);
            holder.addProperty("rank", me == null ? 0 : users.indexOf(me) + 1);
            return holder;
        });

        // ApplyStarActivity: kept as "under review" (state 0) until staff decide
        r.postResult("/userstar/applyStar", q -> {
            Store.User me = q.me();
            JsonObject a = new JsonObject();
            a.addProperty("realname", q.form("realname"));
            a.addProperty("career", q.form("career"));
            a.addProperty("phone", q.form("phone"));
            a.addProperty("experience", q.form("experience"));
            a.addProperty("photo", q.form("photos"));
            a.addProperty("state", 0);
            s.area(State.class).applications.put(me.id, a);
            return null;
        });

        r.getResult("/userstar/getApplyInfo", q -> s.area(State.class).applications.get(q.me().id));

        r.getResult("/user/introduce/{uid}", q -> {
            Store.User u = s.user(q.paramInt("uid"));
            if (u == null) {
                return Reply.code(LiveApi.ResultCodes.NO_THIS_ID, "no such user");
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("career", u.career);
            o.addProperty("company", u.company);
            o.addProperty("experience", u.experience);
            o.addProperty("localCity", u.local_city);
            return o;
        });

        // HomepageNewActivity: the user's live now (LiveApi), 10001 = not live
        r.getResult("/live/user/{uid}", q -> {
            for (LiveApi.Live l : s.area(LiveApi.State.class).lives) {
                if (l.uid == q.paramInt("uid") && l.started && !l.closed) {
                    return LiveApi.info(s, l);
                }
            }
            return Reply.code(LiveApi.ResultCodes.NO_THIS_ID, "not live");
        });

        // HomepageNewActivity shows 10 of the videos the user plays in (VideoApi), then "more"
        r.getResult("/video/user/{uid}", q -> {
            List<VideoApi.Video> videos = VideoApi.videosOf(s, q.paramInt("uid"));
            JsonObject o = new JsonObject();
            o.add("videos", VideoApi.recVideos(videos, 0, 10));
            o.addProperty("anyMore", videos.size() > 10);
            return o;
        });

        // IntroAdapter: the user's videos and the first castings the user applied to (AnnounceApi)
        r.getResult("/user/resource", q -> {
            int uid = q.queryInt("targetUid", 0);
            AnnounceApi.State castings = s.area(AnnounceApi.State.class);
            JsonArray announces = new JsonArray();
            for (AnnounceApi.Enroll e : castings.enrolls) {
                if (e.uId == uid && announces.size() < 10) {
                    announces.add(AnnounceApi.announceBean(s, castings, castings.castings.get(e.aId), q.user()));
                }
            }
            JsonObject o = new JsonObject();
            o.add("videos", VideoApi.recVideos(VideoApi.videosOf(s, uid), 0, 10));
            o.add("announces", announces);
            return o;
        });
    }

    /** seed/stars.json: plain users who gave gifts, and their gifts (coins spent on stars, days ago). */
    private static void seed(Store s) {
        JsonElement seed = s.seed("stars");
        if (seed == null) {
            return;
        }
        JsonObject o = seed.getAsJsonObject();
        for (JsonElement e : o.getAsJsonArray("users")) {
            Store.User u = Reply.GSON.fromJson(e, Store.User.class);
            u.im_client_id = "im" + u.id;
            u.created = Store.now();
            s.users.put(u.id, u);
        }
        for (JsonElement e : o.getAsJsonArray("spends")) {
            JsonObject sp = e.getAsJsonObject();
            s.ledger.add(new Store.Spend(sp.get("from").getAsInt(), sp.get("to").getAsInt(), sp.get("coins").getAsLong(),
                    Store.now() - sp.get("daysAgo").getAsInt() * 86400));
        }
    }
}
