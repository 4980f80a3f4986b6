// Backend stand-in: services/AnalyticsService (POST /analytics/stats/report): reports are kept and countable.
package org.rj.stars.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * AnalyticsUtils posts deviceInfo (AppDeviceInfo as JSON) and businessLog (a JSON array of the
 * beans.analytics.* events) to analytics_url + /stats/report. Tests read them with
 * {@code server.analyticsEvents()} / {@code server.analyticsReports()}.
 */
public final class AnalyticsApi {

    public static final class Report {
        public final int userId;
        public final JsonElement deviceInfo;
        public final JsonElement businessLog;
        public final int time;

        Report(int userId, JsonElement deviceInfo, JsonElement businessLog, int time) {
            this.userId = userId;
            this.deviceInfo = deviceInfo;
            this.businessLog = businessLog;
            this.time = time;
        }
    }

    public static final class State {
        public final List<Report> reports = new ArrayList<>();

        /** Every event of every report, in order. */
        public List<JsonElement> events() {
            List<JsonElement> out = new ArrayList<>();
            for (Report r : reports) {
                if (r.businessLog != null && r.businessLog.isJsonArray()) {
                    for (JsonElement e : r.businessLog.getAsJsonArray()) {
                        out.add(e);
                    }
                } else if (r.businessLog != null && !r.businessLog.isJsonNull()) {
                    out.add(r.businessLog);
                }
            }
            return out;
        }
    }

    private AnalyticsApi() {
    }

    static void register(Router r, final Store s) {
        r.raw("POST", "/analytics/stats/report", q -> {
            Store.User u = q.user();
            s.area(State.class).reports.add(new Report(u == null ? 0 : u.id, parse(q.form("deviceInfo")),
                    parse(q.form("businessLog")), Store.now()));
            return Reply.ok(null);
        });
    }

    private static JsonElement parse(String s) {
        if (s == null) {
            return null;
        }
        try {
            return JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return new JsonPrimitive(s);
        }
    }
}
