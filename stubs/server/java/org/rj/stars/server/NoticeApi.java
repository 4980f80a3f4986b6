// Backend stand-in: services/MyNoticeService (my notices about castings and bars), seeded from seed/notices.json.
package org.rj.stars.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A notice is MyNoticeService.MyNoticeBean JSON: aId, myStatus, name, num, pic, status, time (unix seconds),
 * type, bm / cx / cy (lists of {name, num, pic, uId}). Seeded ones are shown to every user; other areas
 * (castings, bars) add a user's own with {@link #add(Store, int, JsonObject)}.
 */
public final class NoticeApi {

    static final class Entry {
        final int userId;
        final JsonObject notice;

        Entry(int userId, JsonObject notice) {
            this.userId = userId;
            this.notice = notice;
        }
    }

    public static final class State {
        final List<Entry> notices = new ArrayList<>();
    }

    private NoticeApi() {
    }

    /** Adds a notice for one user (0 = every user). */
    public static void add(Store s, int userId, JsonObject notice) {
        if (!notice.has("time")) {
            notice.addProperty("time", Store.now());
        }
        s.area(State.class).notices.add(new Entry(userId, notice));
    }

    static void register(Router r, final Store s) {
        JsonElement seed = s.seed("notices");
        if (seed != null && seed.isJsonArray()) {
            for (JsonElement e : seed.getAsJsonArray()) {
                add(s, 0, e.getAsJsonObject());
            }
        }

        r.getResult("/announce/notice/getAnnounceNotice", q -> {
            List<JsonObject> mine = mine(s, q.me().id);
            int start = q.queryInt("start", 0);
            JsonArray out = new JsonArray();
            for (int i = start; i < mine.size() && i < start + 10; i++) {
                out.add(mine.get(i));
            }
            return out;
        });

        // MyNoticeActivity pages with sinceTime = the last notice's time (0 = newest)
        r.getResult("/announce/notice/list", q -> {
            long since = q.queryLong("sinceTime", 0);
            JsonArray out = new JsonArray();
            for (JsonObject n : mine(s, q.me().id)) {
                if (since == 0 || n.get("time").getAsLong() < since) {
                    out.add(n);
                    if (out.size() == 10) {
                        break;
                    }
                }
            }
            return out;
        });
    }

    /** The user's notices, newest first. */
    private static List<JsonObject> mine(Store s, int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (Entry e : s.area(State.class).notices) {
            if (e.userId == 0 || e.userId == uid) {
                out.add(e.notice);
            }
        }
        out.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return out;
    }
}
