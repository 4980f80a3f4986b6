// Backend stand-in: the in-memory state shared by all areas (users, sessions, follows, blacklist, coins, files, seed).
package org.rj.stars.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One per server. Holds what several areas share: users and their sessions, follows (attentions/fans),
 * blacklists, the coin ledger (who spent how much on whom), invitations and uploaded files.
 * <p>
 * An area keeps its own state in its own class, got with {@link #area(Class)} (one instance per server,
 * made with the class's no-arg constructor on first use). Seed files ({@code seed/NAME.json} on the
 * classpath) are read with {@link #seed(String)}. Ids of seeded things stay below 1000; {@link #nextId()}
 * hands out 1000, 1001, ... for everything created while running.
 * <p>
 * All handlers run under this object's lock (see {@link Router}); code outside a handler (tests, the
 * socket hub) synchronizes on the store before touching it.
 */
public final class Store {

    /** A user; field names are those of org.rj.stars.beans.UserBean's JSON where they overlap. */
    public static final class User {
        public int id;
        public String nickname;
        public String avatar;
        public String local_city;
        /** "M" or "F" (org.rj.stars.utils.Gender) */
        public String gender;
        public String career;
        public String company;
        public String birthday;
        /** UserType name: "U" user, "E" star, "K" customer service */
        public String type = "U";
        public int s_rank;
        public int t_rank;
        public int popularity;
        public String im_client_id;

        // server-side fields
        public String phone;
        /** md5 hex of the password, as the app sends it */
        public String password;
        public boolean frozen;
        public long coins;
        /** moments background picture (LoginReturnData.bg / UserInfoHolder.bg) */
        public String bg;
        /** the star's experience text (UserInfoHolder.experience) */
        public String experience;
        public String invitationCode;
        public int invitedBy;
        public String pushId;
        public int deviceType;
        public double longitude;
        public double latitude;
        public boolean located;
        /** text of the user's latest moment (FriendBean.latest_post); set by the moments area */
        public String latestPost;
        public int created;
        public int unreadComment;
        public int unreadGift;
        public int unreadFans;
        public int unreadAnnounce;
    }

    /** One spending of coins by a user on another (gifts, votes...): feeds contribution boards. */
    public static final class Spend {
        public final int from;
        public final int to;
        public final long coins;
        public final int time;

        Spend(int from, int to, long coins, int time) {
            this.from = from;
            this.to = to;
            this.coins = coins;
            this.time = time;
        }
    }

    /** A signup made with someone's invitation code. */
    public static final class Invitation {
        public int id;
        public int inviter;
        public int invitee;
        public int created;
        public long coins;
    }

    /** An uploaded file (qiniu upload host). */
    public static final class StoredFile {
        public final String key;
        public final byte[] data;
        public final String contentType;
        public final String hash;
        public final int created;

        StoredFile(String key, byte[] data, String contentType, String hash, int created) {
            this.key = key;
            this.data = data;
            this.contentType = contentType;
            this.hash = hash;
            this.created = created;
        }
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    /** follower -> (followed -> since), in follow order */
    private final Map<Integer, LinkedHashMap<Integer, Integer>> attentions = new HashMap<>();
    /** followed -> (follower -> since), in follow order */
    private final Map<Integer, LinkedHashMap<Integer, Integer>> fans = new HashMap<>();
    /** owner -> (blocked -> since) */
    private final Map<Integer, LinkedHashMap<Integer, Integer>> blacklists = new HashMap<>();
    public final List<Spend> ledger = new ArrayList<>();
    public final List<Invitation> invitations = new ArrayList<>();
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<Class<?>, Object> areas = new HashMap<>();
    private final Map<String, JsonElement> seed;
    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;

    Store(Map<String, JsonElement> seed) {
        this.seed = seed;
        JsonElement seededUsers = seed.get("users");
        if (seededUsers != null && seededUsers.isJsonArray()) {
            for (JsonElement e : seededUsers.getAsJsonArray()) {
                User u = Reply.GSON.fromJson(e, User.class);
                if (u.password != null) {
                    u.password = md5(u.password);
                }
                if (u.im_client_id == null) {
                    u.im_client_id = "im" + u.id;
                }
                if (u.invitationCode == null) {
                    u.invitationCode = newInvitationCode();
                }
                if (u.created == 0) {
                    u.created = now();
                }
                users.put(u.id, u);
            }
        }
    }

    // ---- ids, time, seed, area state

    public int nextId() {
        return seq++;
    }

    /** Unix seconds (the app's beans' time unit unless a bean says otherwise). */
    public static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** The content of seed/NAME.json, or null. */
    public JsonElement seed(String name) {
        return seed.get(name);
    }

    /** A number from seed/system.json ("settings" staff would set), or def. */
    public long setting(String key, long def) {
        JsonElement sys = seed.get("system");
        if (sys != null && sys.isJsonObject() && sys.getAsJsonObject().has(key)) {
            return sys.getAsJsonObject().get(key).getAsLong();
        }
        return def;
    }

    /** The per-server state object of an area (made with its no-arg constructor on first use). */
    @SuppressWarnings("unchecked")
    public <T> T area(Class<T> type) {
        Object o = areas.get(type);
        if (o == null) {
            try {
                java.lang.reflect.Constructor<T> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                o = c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("area state needs a no-arg constructor: " + type, e);
            }
            areas.put(type, o);
        }
        return (T) o;
    }

    /** Makes an already built object the area state of its class (the server does this for the socket hub). */
    <T> void putArea(Class<T> type, T state) {
        areas.put(type, state);
    }

    // ---- users and sessions

    public User user(int id) {
        return users.get(id);
    }

    public User userByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public User userByNickname(String nickname) {
        if (nickname == null) {
            return null;
        }
        for (User u : users.values()) {
            if (nickname.equals(u.nickname)) {
                return u;
            }
        }
        return null;
    }

    public User userByClientId(String clientId) {
        if (clientId == null) {
            return null;
        }
        for (User u : users.values()) {
            if (clientId.equals(u.im_client_id)) {
                return u;
            }
        }
        return null;
    }

    public User userByInvitationCode(String code) {
        if (code == null) {
            return null;
        }
        for (User u : users.values()) {
            if (code.equalsIgnoreCase(u.invitationCode)) {
                return u;
            }
        }
        return null;
    }

    /** The first customer-service user (type "K"), or null. */
    public User serviceUser() {
        for (User u : users.values()) {
            if ("K".equals(u.type)) {
                return u;
            }
        }
        return null;
    }

    public User userByToken(String token) {
        if (token == null) {
            return null;
        }
        Integer id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** A new plain user ("U"). */
    public User newUser(String phone, String passwordMd5, String nickname) {
        User u = new User();
        u.id = nextId();
        u.phone = phone;
        u.password = passwordMd5;
        u.nickname = nickname;
        u.type = "U";
        u.im_client_id = "im" + u.id;
        u.invitationCode = newInvitationCode();
        u.created = now();
        users.put(u.id, u);
        return u;
    }

    public String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        String token = sb.toString();
        tokens.put(token, u.id);
        return token;
    }

    public void dropToken(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    private String newInvitationCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            if (userByInvitationCode(sb.toString()) == null) {
                return sb.toString();
            }
        }
    }

    // ---- follows

    public boolean follows(int from, int to) {
        LinkedHashMap<Integer, Integer> m = attentions.get(from);
        return m != null && m.containsKey(to);
    }

    /** from follows to: one attention for from, one fan for to. */
    public void follow(int from, int to) {
        if (follows(from, to)) {
            return;
        }
        int t = now();
        attentions.computeIfAbsent(from, k -> new LinkedHashMap<>()).put(to, t);
        fans.computeIfAbsent(to, k -> new LinkedHashMap<>()).put(from, t);
        User target = users.get(to);
        if (target != null) {
            target.unreadFans++;
        }
    }

    /** Removes both the attention and the fan. */
    public void unfollow(int from, int to) {
        LinkedHashMap<Integer, Integer> a = attentions.get(from);
        if (a != null) {
            a.remove(to);
        }
        LinkedHashMap<Integer, Integer> f = fans.get(to);
        if (f != null) {
            f.remove(from);
        }
    }

    /** Users uid follows, latest first. */
    public List<User> attentionsOf(int uid) {
        return usersLatestFirst(attentions.get(uid));
    }

    /** Users following uid, latest first. */
    public List<User> fansOf(int uid) {
        return usersLatestFirst(fans.get(uid));
    }

    public int attentionCount(int uid) {
        LinkedHashMap<Integer, Integer> m = attentions.get(uid);
        return m == null ? 0 : m.size();
    }

    public int fanCount(int uid) {
        LinkedHashMap<Integer, Integer> m = fans.get(uid);
        return m == null ? 0 : m.size();
    }

    // ---- blacklist

    public boolean blocked(int owner, int other) {
        LinkedHashMap<Integer, Integer> m = blacklists.get(owner);
        return m != null && m.containsKey(other);
    }

    /** owner blacklists other: the follows between them end both ways. */
    public void block(int owner, int other) {
        blacklists.computeIfAbsent(owner, k -> new LinkedHashMap<>()).put(other, now());
        unfollow(owner, other);
        unfollow(other, owner);
    }

    public void unblock(int owner, int other) {
        LinkedHashMap<Integer, Integer> m = blacklists.get(owner);
        if (m != null) {
            m.remove(other);
        }
    }

    public List<User> blacklistOf(int owner) {
        return usersLatestFirst(blacklists.get(owner));
    }

    private List<User> usersLatestFirst(LinkedHashMap<Integer, Integer> m) {
        List<User> out = new ArrayList<>();
        if (m != null) {
            for (Integer id : m.keySet()) {
                User u = users.get(id);
                if (u != null) {
                    out.add(u);
                }
            }
        }
        Collections.reverse(out);
        return out;
    }

    /** The items after the one whose id is sinceId (all from the start when sinceId is 0 or unknown), at most count. */
    public static List<User> pageAfter(List<User> list, int sinceId, int count) {
        int from = 0;
        if (sinceId != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == sinceId) {
                    from = i + 1;
                    break;
                }
            }
        }
        int to = Math.min(list.size(), from + Math.max(0, count));
        return from >= to ? new ArrayList<User>() : new ArrayList<>(list.subList(from, to));
    }

    // ---- coins

    /** from spends coins on to (a gift, a vote...): debits from and records it; false if from has too few. */
    public boolean spend(User from, User to, long coins) {
        if (from.coins < coins) {
            return false;
        }
        from.coins -= coins;
        ledger.add(new Spend(from.id, to == null ? 0 : to.id, coins, now()));
        return true;
    }

    /** Coins uid has spent on others in total. */
    public long spentBy(int uid) {
        long n = 0;
        for (Spend s : ledger) {
            if (s.from == uid) {
                n += s.coins;
            }
        }
        return n;
    }

    /** Whether from ever spent coins on to. */
    public boolean hasSpentOn(int from, int to) {
        for (Spend s : ledger) {
            if (s.from == from && s.to == to) {
                return true;
            }
        }
        return false;
    }

    /** Who spent coins on uid, most coins first (user id -> coins). */
    public LinkedHashMap<Integer, Long> contributors(int uid) {
        Map<Integer, Long> sums = new HashMap<>();
        for (Spend s : ledger) {
            if (s.to == uid) {
                sums.merge(s.from, s.coins, Long::sum);
            }
        }
        List<Map.Entry<Integer, Long>> entries = new ArrayList<>(sums.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        LinkedHashMap<Integer, Long> out = new LinkedHashMap<>();
        for (Map.Entry<Integer, Long> e : entries) {
            out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    // ---- files

    public StoredFile putFile(String key, byte[] data, String contentType) {
        StoredFile f = new StoredFile(key, data, contentType, sha1(data), now());
        files.put(key, f);
        return f;
    }

    public StoredFile file(String key) {
        return files.get(key);
    }

    // ---- the JSON the app reads

    /** A user as org.rj.stars.beans.UserBean JSON (friends / fans_count counted from the follows). */
    public JsonObject userBean(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("local_city", u.local_city);
        o.addProperty("gender", u.gender);
        o.addProperty("career", u.career);
        o.addProperty("company", u.company);
        o.addProperty("birthday", u.birthday);
        o.addProperty("type", u.type);
        o.addProperty("s_rank", u.s_rank);
        o.addProperty("t_rank", u.t_rank);
        o.addProperty("popularity", u.popularity);
        o.addProperty("friends", attentionCount(u.id));
        o.addProperty("fans_count", fanCount(u.id));
        o.addProperty("im_client_id", u.im_client_id);
        return o;
    }

    /** A user as org.rj.stars.beans.UserBeanNew JSON (sRank / tRank instead of s_rank / t_rank). */
    public JsonObject userBeanNew(User u) {
        JsonObject o = userBean(u);
        o.remove("s_rank");
        o.remove("t_rank");
        o.addProperty("sRank", u.s_rank);
        o.addProperty("tRank", u.t_rank);
        return o;
    }

    /** A user as org.rj.stars.beans.CommentUserBean JSON. */
    static JsonObject commentUser(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("type", u.type);
        o.addProperty("sRank", u.s_rank);
        o.addProperty("tRank", u.t_rank);
        return o;
    }

    public JsonArray userBeans(List<User> list) {
        JsonArray a = new JsonArray();
        for (User u : list) {
            a.add(userBean(u));
        }
        return a;
    }

    // ---- helpers

    public static String md5(String s) {
        return hex("MD5", s.getBytes(StandardCharsets.UTF_8));
    }

    public static String sha1(byte[] data) {
        return hex("SHA-1", data);
    }

    private static String hex(String algo, byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance(algo).digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
