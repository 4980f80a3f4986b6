// Backend stand-in: home tab lists (HomePageStarService, StarService, RecommendService, RecStarService, RecStarInfoService).
package org.rj.stars.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stars list pairs the stars (users of type "E") two by two, most popular first, a page of {@link #PAIRS}
 * pairs at a time ("index" is where the next page starts); distances come from the viewer's position and the
 * star's (its reported one, else the seeded one in seed/home.json "positions"). Banners ("starFocus",
 * "videoFocus") and the recommended-star topics ("topics") are seeded in seed/home.json; the video lists come
 * from {@link VideoApi}. Star applications (StarService) are kept per user in {@link State#applies}.
 */
public final class HomeApi {

    public static final class State {
        final List<JsonObject> starFocus = new ArrayList<>();
        final List<JsonObject> videoFocus = new ArrayList<>();
        final Map<Integer, double[]> positions = new HashMap<>();
        final List<JsonObject> topics = new ArrayList<>();
        /** uid -> the ApplyStarBean JSON the user sent */
        public final Map<Integer, JsonObject> applies = new HashMap<>();
    }

    static final int PAIRS = 3;
    private static final int TOPIC_PAGE = 10;

    private HomeApi() {
    }

    static void register(Router r, final Store s) {
        final State st = s.area(State.class);
        JsonElement seed = s.seed("home");
        if (seed != null && seed.isJsonObject()) {
            JsonObject o = seed.getAsJsonObject();
            for (JsonElement e : o.getAsJsonArray("starFocus")) {
                st.starFocus.add(e.getAsJsonObject());
            }
            for (JsonElement e : o.getAsJsonArray("videoFocus")) {
                st.videoFocus.add(e.getAsJsonObject());
            }
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("positions").entrySet()) {
                JsonArray p = e.getValue().getAsJsonArray();
                st.positions.put(Integer.parseInt(e.getKey()), new double[]{p.get(0).getAsDouble(), p.get(1).getAsDouble()});
            }
            long created = System.currentTimeMillis();
            for (JsonElement e : o.getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject();
                t.addProperty("created", created);
                st.topics.add(t);
            }
        }

        // ---- HomePageStarService

        Router.Handler stars = q -> {
            q.me();
            return starPage(s, st, q.queryDouble("longitude", 0), q.queryDouble("latitude", 0),
                    q.queryInt("index", 0), q.query("gender"));
        };
        r.getResult("/homepage/getStar", stars);
        r.getResult("/homepage/2/getStar", stars);

        Router.Handler starRes = q -> {
            JsonObject o = new JsonObject();
            o.add("focus", array(st.starFocus));
            return o;
        };
        r.getResult("/homepage/getStarRes", starRes);
        r.getResult("/homepage/2/getStarRes", starRes);

        r.getResult("/homepage/getInvitationCode", q -> {
            JsonObject o = new JsonObject();
            o.addProperty("invitationCode", q.me().invitationCode);
            return o;
        });

        // ---- RecommendService (the videos screen)

        Router.Handler videoRes = q -> {
            JsonObject focus = new JsonObject();
            focus.add("star", new JsonArray());
            focus.add("video", array(st.videoFocus));
            JsonObject recommend = new JsonObject();
            recommend.add("video", VideoApi.recVideos(VideoApi.videosOfType(s, 1), 0, 4));
            recommend.add("star", VideoApi.recVideos(VideoApi.videosOfType(s, 2), 0, 4));
            JsonObject o = new JsonObject();
            o.add("focus", focus);
            o.add("recommend", recommend);
            return o;
        };
        r.getResult("/homepage/getVideoRes", videoRes);
        r.getResult("/homepage/2/getVideoRes", videoRes);

        // ---- RecStarService, RecStarInfoService (recommended stars: topics and what each holds)

        r.getResult("/contact/findMultipleStarTitle", q -> {
            int start = q.queryInt("start", 0);
            JsonArray out = new JsonArray();
            for (int i = start; i < st.topics.size() && i < start + TOPIC_PAGE; i++) {
                JsonObject t = st.topics.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("id", t.get("id").getAsInt());
                o.addProperty("title", t.get("title").getAsString());
                o.addProperty("thum", t.get("thum").getAsString());
                o.addProperty("moduleId", t.get("moduleId").getAsInt());
                o.addProperty("created", t.get("created").getAsLong());
                out.add(o);
            }
            return out;
        });

        r.getResult("/contact/2/findMultipleStarById", q -> {
            int id = q.queryInt("id", 0);
            int start = q.queryInt("start", 0);
            JsonArray out = new JsonArray();
            for (JsonObject t : st.topics) {
                if (t.get("id").getAsInt() != id) {
                    continue;
                }
                JsonArray items = t.getAsJsonArray("items");
                for (int i = start; i < items.size() && i < start + TOPIC_PAGE; i++) {
                    JsonObject item = items.get(i).getAsJsonObject().deepCopy();
                    item.addProperty("resId", id * 100 + i);
                    item.addProperty("starId", id);
                    JsonObject objects = new JsonObject();
                    objects.addProperty("title", t.get("title").getAsString());
                    Store.User u = item.get("resType").getAsInt() == 0 ? s.user(item.get("resTypeId").getAsInt()) : null;
                    if (u != null) {
                        JsonObject user = new JsonObject();
                        user.addProperty("avatar", u.avatar);
                        user.addProperty("id", u.id);
                        user.addProperty("nickname", u.nickname);
                        user.addProperty("sRank", u.s_rank);
                        user.addProperty("tRank", u.t_rank);
                        user.addProperty("type", u.type);
                        objects.add("user", user);
                    }
                    item.add("objects", objects);
                    out.add(item);
                }
            }
            return out;
        });

        // HomeUserService (/user/resource, /user/introduce/{uid}) is served by StarApi (the star pages' area);
        // a star's videos for it are VideoApi.videosOf(s, uid).

        // ---- StarService (apply to be a star: the application is kept)

        Router.Handler apply = q -> {
            Store.User me = q.me();
            st.applies.put(me.id, q.jsonObject());
            return null;
        };
        r.post("/user/star", apply);
        r.post("/user/star_update", apply);

        r.get("/user/apply_star", q -> {
            Store.User me = q.me();
            JsonObject a = st.applies.get(me.id);
            if (a != null) {
                return a;
            }
            JsonObject o = new JsonObject();
            o.addProperty("phone", me.phone);
            o.addProperty("experience", me.experience);
            return o;
        });
    }

    private static JsonObject starPage(Store s, State st, double lon, double lat, int index, String gender) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : s.users.values()) {
            if ("E".equals(u.type) && !u.frozen && (gender == null || gender.isEmpty() || gender.equals(u.gender))) {
                list.add(u);
            }
        }
        list.sort((a, b) -> a.popularity != b.popularity ? Integer.compare(b.popularity, a.popularity)
                : Integer.compare(a.id, b.id));
        JsonArray pairs = new JsonArray();
        int i = Math.max(0, index);
        while (i + 1 < list.size() && pairs.size() < PAIRS) {
            JsonArray pair = new JsonArray();
            pair.add(recStar(s, st, list.get(i), lon, lat));
            pair.add(recStar(s, st, list.get(i + 1), lon, lat));
            pairs.add(pair);
            i += 2;
        }
        JsonObject o = new JsonObject();
        o.add("star", pairs);
        o.addProperty("index", i);
        return o;
    }

    /** org.rj.stars.beans.RecStarBean JSON */
    private static JsonObject recStar(Store s, State st, Store.User u, double lon, double lat) {
        JsonObject o = new JsonObject();
        o.addProperty("sid", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("career", u.career);
        double[] p = u.located ? new double[]{u.longitude, u.latitude} : st.positions.get(u.id);
        o.addProperty("distance", p == null || (lon == 0 && lat == 0) ? "未知" : distance(lon, lat, p[0], p[1]));
        o.addProperty("t_rank", u.t_rank);
        o.addProperty("liveState", LiveApi.currentLive(s, u.id) != null ? 1 : 0);
        return o;
    }

    /** "0.8km" / "1180km": the great-circle distance. */
    static String distance(double lon1, double lat1, double lon2, double lat2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double km = r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return km < 10 ? String.format(Locale.ROOT, "%.1fkm", km) : Math.round(km) + "km";
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }
}
