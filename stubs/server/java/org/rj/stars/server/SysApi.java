// Backend stand-in: SysService, DeviceService, AppStartService, LocationService, ConversationService and CustomService.
package org.rj.stars.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class SysApi {

    /** What CustomService calls asked for (kept for tests). */
    public static final class State {
        public final List<String> customRequests = new ArrayList<>();
    }

    private SysApi() {
    }

    static void register(Router r, final Store s) {
        // ConnectionManager opens socket.io at this URL: the Host header's host, the hub's port
        r.get("/server", q -> {
            JsonObject o = new JsonObject();
            o.addProperty("url", "http://" + q.hostName() + ":" + s.area(SocketHub.class).port());
            return o;
        });

        // ServiceConvActivity: the customer-service account to talk to
        r.get("/chat/choose_kefu", q -> {
            Store.User k = s.serviceUser();
            if (k == null) {
                return Reply.status(404);
            }
            JsonObject o = new JsonObject();
            o.addProperty("avatar", k.avatar);
            o.addProperty("id", k.id);
            o.addProperty("nickname", k.nickname);
            return o;
        });

        r.post("/user/change_push_id", q -> {
            Store.User me = q.me();
            me.pushId = q.form("push_id");
            me.deviceType = q.formInt("device_type", 0);
            return null;
        });

        // AppStartCacheUtil: share text template, ${nickname} is filled in by the app
        r.getResult("/live/share/tpl", q -> {
            JsonElement sys = s.seed("system");
            if (sys != null && sys.isJsonObject() && sys.getAsJsonObject().has("shareTpl")) {
                return sys.getAsJsonObject().get("shareTpl");
            }
            return null;
        });

        // AppStartService maps three methods onto this one path; the path's own meaning is served:
        // the contribution board of uid (a list), like /user/contributedBoard/{uid}
        r.getResult("/user/contributedBoard", q -> UserApi.contributedBoard(s, q.queryInt("uid", 0), 0));

        r.getResult("/homepage/location/update", q -> {
            Store.User me = q.me();
            me.longitude = q.queryDouble("longitude", 0);
            me.latitude = q.queryDouble("latitude", 0);
            me.located = true;
            return null;
        });

        r.post("/chat/delete", q -> {
            Store.User me = q.me();
            s.area(SocketHub.class).deleteConversation(me.id, q.formInt("receiver_id", 0));
            return null;
        });

        r.getResult("/custom/toClientCustom", q -> {
            s.area(State.class).customRequests.add("toClientCustom " + q.query("clientId"));
            return null;
        });

        r.getResult("/custom/sendWelcome", q -> {
            s.area(State.class).customRequests.add("sendWelcome " + q.query("clientId") + " " + q.query("conversationId"));
            return null;
        });
    }
}
