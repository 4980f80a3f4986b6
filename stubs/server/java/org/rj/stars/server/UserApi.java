// Backend stand-in: services/UserService (login, logout, user info, profile edit, follow, fans, blacklist, report, coins sent, contribution board).
package org.rj.stars.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UserApi {

    /** A report against a user (POST /report), kept. */
    public static final class Report {
        public final int from;
        public final int userId;
        public final String content;
        public final int time;

        Report(int from, int userId, String content, int time) {
            this.from = from;
            this.userId = userId;
            this.content = content;
            this.time = time;
        }
    }

    /** Read by tests: {@code server.store().area(UserApi.State.class).reports}. */
    public static final class State {
        public final List<Report> reports = new ArrayList<>();
    }

    private UserApi() {
    }

    static void register(Router r, final Store s) {
        // LoginActivity reads 405 wrong password, 406 no such user, 402 frozen account
        r.post("/user/login", q -> {
            Store.User u = s.userByPhone(q.form("username"));
            if (u == null) {
                return Reply.status(406);
            }
            if (u.password == null || !u.password.equalsIgnoreCase(q.form("password"))) {
                return Reply.status(405);
            }
            if (u.frozen) {
                return Reply.status(402);
            }
            u.deviceType = q.formInt("device_type", 0);
            return loginData(s, u, s.newToken(u));
        });

        r.get("/user/logout", q -> {
            s.dropToken(q.token());
            return null;
        });

        r.get("/auth/refresh_token", q -> {
            Store.User me = q.me();
            return loginData(s, me, s.newToken(me));
        });

        r.get("/user/{user_id}", q -> {
            if (!q.param("user_id").matches("-?\\d+")) {
                // an unregistered GET /user/<word> lands here: make it as visible as an unknown route
                StarServer.log("no route: GET " + q.path + " (only /user/{user_id} matched)");
                return Reply.status(404);
            }
            Store.User u = s.user(q.paramInt("user_id"));
            if (u == null) {
                return Reply.status(404);
            }
            return infoHolder(s, q.user(), u);
        });

        r.get("/user/im/{client_id}", q -> {
            Store.User u = s.userByClientId(q.param("client_id"));
            if (u == null) {
                return Reply.status(404);
            }
            return infoHolder(s, q.user(), u);
        });

        // the app sends a UserBean holding only what changed; 410 = nickname taken
        r.post("/user", q -> {
            Store.User me = q.me();
            JsonObject b = q.jsonObject();
            String nickname = str(b, "nickname");
            if (nickname != null && !nickname.equals(me.nickname)) {
                Store.User other = s.userByNickname(nickname);
                if (other != null && other.id != me.id) {
                    return Reply.status(410);
                }
                me.nickname = nickname;
            }
            if (str(b, "avatar") != null) {
                me.avatar = str(b, "avatar");
            }
            if (str(b, "local_city") != null) {
                me.local_city = str(b, "local_city");
            }
            if (str(b, "gender") != null) {
                me.gender = str(b, "gender");
            }
            if (str(b, "career") != null) {
                me.career = str(b, "career");
            }
            if (str(b, "company") != null) {
                me.company = str(b, "company");
            }
            if (str(b, "birthday") != null) {
                me.birthday = str(b, "birthday");
            }
            if (str(b, "type") != null) {
                me.type = str(b, "type");
            }
            return null;
        });

        r.get("/blacklist", q -> {
            Store.User me = q.me();
            List<Store.User> page = Store.pageAfter(s.blacklistOf(me.id), q.queryInt("since_id", 0),
                    q.queryInt("rowCount", 15));
            return s.userBeans(page);
        });

        r.post("/blacklist", q -> {
            Store.User me = q.me();
            Store.User other = s.user(q.formInt("friend_id", 0));
            if (other == null) {
                return Reply.status(404);
            }
            s.block(me.id, other.id);
            return null;
        });

        r.post("/blacklist/delete", q -> {
            Store.User me = q.me();
            s.unblock(me.id, q.formInt("friend_id", 0));
            return null;
        });

        // HomepageNewActivity / MyFansAdapter read 408 = they blacklisted you, 406 = already followed
        r.post("/friend", q -> {
            Store.User me = q.me();
            Store.User other = s.user(q.formInt("friend_id", 0));
            if (other == null || other.id == me.id) {
                return Reply.status(404);
            }
            if (s.blocked(other.id, me.id)) {
                return Reply.status(408);
            }
            if (s.follows(me.id, other.id)) {
                return Reply.status(406);
            }
            s.unblock(me.id, other.id);
            s.follow(me.id, other.id);
            return null;
        });

        r.post("/friend/delete", q -> {
            Store.User me = q.me();
            s.unfollow(me.id, q.formInt("friend_id", 0));
            return null;
        });

        r.get("/user/friends", q -> {
            Store.User me = q.me();
            JsonArray out = new JsonArray();
            for (Store.User u : s.attentionsOf(me.id)) {
                out.add(friendBean(s, u, true));
            }
            return out;
        });

        // MyFansActivity pages with since_id = the last fan's id and stops below 10
        r.get("/user/fans", q -> {
            Store.User me = q.me();
            int sinceId = q.queryInt("since_id", 0);
            if (sinceId == 0) {
                me.unreadFans = 0;
            }
            JsonArray out = new JsonArray();
            for (Store.User u : Store.pageAfter(s.fansOf(me.id), sinceId, 10)) {
                out.add(friendBean(s, u, s.follows(me.id, u.id)));
            }
            return out;
        });

        r.post("/report", q -> {
            Store.User me = q.me();
            s.area(State.class).reports.add(new Report(me.id, q.formInt("user_id", 0), q.form("content"), Store.now()));
            return null;
        });

        r.getResult("/user/coin/hissent/{uid}", q -> {
            JsonObject o = new JsonObject();
            o.addProperty("coin", s.spentBy(q.paramInt("uid")));
            return o;
        });

        r.getResult("/user/contributedBoard/{uid}", q -> contributedBoard(s, q.paramInt("uid"), q.queryInt("start", 0)));
    }

    /** Who spent most coins on uid, as UserBeanNew JSON, 20 from offset start. */
    static JsonArray contributedBoard(Store s, int uid, int start) {
        JsonArray out = new JsonArray();
        int i = 0;
        for (Map.Entry<Integer, Long> e : s.contributors(uid).entrySet()) {
            Store.User u = s.user(e.getKey());
            if (u == null) {
                continue;
            }
            if (i >= start && i < start + 20) {
                JsonObject row = s.userBeanNew(u);
                row.addProperty("popularity", e.getValue()); // ContributionActivity shows it as the row's contribution
                out.add(row);
            }
            i++;
        }
        return out;
    }

    /** UserService.LoginReturnData */
    static JsonObject loginData(Store s, Store.User u, String token) {
        JsonObject o = new JsonObject();
        o.add("user", s.userBean(u));
        o.addProperty("token", token);
        o.addProperty("bg", u.bg);
        o.addProperty("unread_comment", u.unreadComment);
        o.addProperty("unread_gift", u.unreadGift);
        o.addProperty("unread_fans", u.unreadFans);
        o.addProperty("unread_announce", u.unreadAnnounce);
        return o;
    }

    /** UserService.UserInfoHolder of target as viewer sees it (viewer may be null). */
    static JsonObject infoHolder(Store s, Store.User viewer, Store.User target) {
        JsonObject o = new JsonObject();
        o.add("user", s.userBean(target));
        o.addProperty("bg", target.bg);
        o.addProperty("experience", target.experience);
        boolean self = viewer != null && viewer.id == target.id;
        boolean friend = viewer != null && s.follows(viewer.id, target.id);
        o.addProperty("isFriend", friend);
        o.addProperty("isBlacklist", viewer != null && s.blocked(viewer.id, target.id));
        o.addProperty("isGiveGift", viewer != null && s.hasSpentOn(viewer.id, target.id));
        // stars want a follow and a gift first (HomepageNewActivity); others, or a star who follows you back, can chat
        o.addProperty("canChat", self || !"E".equals(target.type) || (viewer != null && s.follows(target.id, viewer.id)));
        return o;
    }

    /** org.rj.stars.beans.FriendBean */
    static JsonObject friendBean(Store s, Store.User u, boolean isFriend) {
        JsonObject o = new JsonObject();
        o.add("user", s.userBean(u));
        o.addProperty("latest_post", u.latestPost);
        o.addProperty("isFriend", isFriend);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
