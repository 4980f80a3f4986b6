// Backend stand-in: find tab (DiscoveryService: nearby and search; ContactService: the phone contacts who are registered).
package org.rj.stars.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FindApi {

    /** The phone numbers each user's device uploaded from its contacts. */
    static final class State {
        final Map<Integer, Set<String>> contacts = new HashMap<>();
    }

    private static final int CONTACT_PAGE = 20;

    private FindApi() {
    }

    static void register(Router r, final Store s) {
        final Map<Integer, double[]> seeded = seededPositions(s);

        // NearByActivity: users located (LocationService, else seeded) by distance from the position sent, pages after since_id
        r.get("/user/nearby", q -> {
            Store.User me = q.user();
            final double lng = q.queryDouble("longitude", 0);
            final double lat = q.queryDouble("latitude", 0);
            String gender = q.query("gender");
            final Map<Integer, Integer> dist = new HashMap<>();
            List<Store.User> near = new ArrayList<>();
            for (Store.User u : s.users.values()) {
                double[] p = u.located ? new double[]{u.longitude, u.latitude} : seeded.get(u.id);
                if (p != null && (me == null || u.id != me.id) && !"K".equals(u.type)
                        && (gender == null || gender.equals(u.gender))) {
                    dist.put(u.id, distance(lng, lat, p[0], p[1]));
                    near.add(u);
                }
            }
            near.sort(Comparator.comparingInt((Store.User u) -> dist.get(u.id)).thenComparingInt(u -> u.id));
            JsonArray out = new JsonArray();
            for (Store.User u : Store.pageAfter(near, q.queryInt("since_id", 0), q.queryInt("rowCount", 15))) {
                JsonObject o = new JsonObject();
                o.add("user", s.userBean(u));
                o.addProperty("distance", dist.get(u.id));
                out.add(o);
            }
            return out;
        });

        // SearchActivity / SearchResultActivity: users and stars whose name holds the key, pages after since_id
        r.get("/user/search_model", q -> {
            String key = q.query("key") == null ? "" : q.query("key").toLowerCase();
            String gender = q.query("gender");
            String type = q.query("type");
            String city = q.query("city");
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : s.users.values()) {
                if (u.nickname != null && u.nickname.toLowerCase().contains(key) && !"K".equals(u.type)
                        && (gender == null || gender.equals(u.gender)) && (type == null || type.equals(u.type))
                        && (city == null || city.equals(u.local_city))) {
                    found.add(u);
                }
            }
            return s.userBeans(Store.pageAfter(found, q.queryInt("since_id", 0), q.queryInt("rowCount", 15)));
        });

        // MyPhoneContactActivity uploads the phone numbers of the device's contacts
        r.postResult("/contact/upload", q -> {
            Store.User me = q.me();
            Set<String> phones = new LinkedHashSet<>();
            for (String p : (q.form("phones") == null ? "" : q.form("phones")).split(",")) {
                if (!phone(p).isEmpty()) {
                    phones.add(phone(p));
                }
            }
            s.area(State.class).contacts.put(me.id, phones);
            return null;
        });

        // the uploaded contacts who are registered; status 1 = already followed; 20 from offset start
        r.getResult("/contact/findContact", q -> {
            Store.User me = q.me();
            Set<String> phones = s.area(State.class).contacts.getOrDefault(me.id, new LinkedHashSet<String>());
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : s.users.values()) {
                if (u.id != me.id && u.phone != null && phones.contains(phone(u.phone))) {
                    found.add(u);
                }
            }
            int start = q.queryInt("start", 0);
            JsonArray out = new JsonArray();
            for (int i = start; i < Math.min(found.size(), start + CONTACT_PAGE); i++) {
                Store.User u = found.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("id", u.id);
                o.addProperty("type", u.type);
                o.addProperty("nickname", u.nickname);
                o.addProperty("avatar", u.avatar);
                o.addProperty("im_client_id", u.im_client_id);
                o.addProperty("s_rank", u.s_rank);
                o.addProperty("t_rank", u.t_rank);
                o.addProperty("popularity", u.popularity);
                o.addProperty("status", s.follows(me.id, u.id) ? 1 : 0);
                out.add(o);
            }
            return out;
        });
    }

    /** Digits only, without the +86 country code. */
    private static String phone(String p) {
        String d = p.replaceAll("\\D", "");
        return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
    }

    /** Metres between two {longitude, latitude} points (haversine). */
    static int distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** Where the seeded stars are until their devices report a position: seed/home.json "positions" {"id": [lng, lat]}. */
    private static Map<Integer, double[]> seededPositions(Store s) {
        Map<Integer, double[]> out = new HashMap<>();
        JsonElement home = s.seed("home");
        if (home != null && home.getAsJsonObject().has("positions")) {
            for (Map.Entry<String, JsonElement> e : home.getAsJsonObject().getAsJsonObject("positions").entrySet()) {
                out.put(Integer.parseInt(e.getKey()), new double[]{e.getValue().getAsJsonArray().get(0).getAsDouble(),
                        e.getValue().getAsJsonArray().get(1).getAsDouble()});
            }
        }
        return out;
    }
}
