// Backend stand-in: videos (VideoService, VideoResolveService, the Youku open API).
package org.rj.stars.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Videos are seeded from seed/videos.json ("videos": type 1 影视 / 2 星模, Youku id, actors) and added at run time
 * with {@link #add} (MomentApi: a posted moment with a Youku video). Each keeps its comments. The Youku open API (/youku/videos/show.json) resolves a Youku id
 * for real: an id is "X" + base64 of four times the video's number; titles of known videos come from the seed.
 * <p>
 * Other areas read the videos through {@link #videos(Store)}, {@link #videosOf(Store, int)} and {@link #recVideo}.
 */
public final class VideoApi {

    /** A video; {@code thumb} may be a /files/ path. */
    public static final class Video {
        public int id;
        /** the Youku video id the player plays */
        public String videoId;
        /** 1 影视, 2 星模 (VideoMoreActivity.VIDEO_TYPE_YS / VIDEO_TYPE_XM) */
        public int type;
        public String title;
        public String introduction;
        public String thumb;
        public String url;
        public int click;
        public int created;
        public List<Actor> actors = new ArrayList<>();
        final transient List<Comment> comments = new ArrayList<>();
    }

    public static final class Actor {
        public int uid;
        public String role;
    }

    static final class Comment {
        int id;
        int from;
        int to;
        String content;
        long created;
        /** a sent gift (GiftBean JSON), or null */
        JsonObject gift;
    }

    public static final class State {
        final List<Video> videos = new ArrayList<>();
        /** Youku id -> {title, thumbnail} the Youku stand-in knows */
        final Map<String, JsonObject> youku = new LinkedHashMap<>();
    }

    private static final int PAGE = 10;

    private VideoApi() {
    }

    public static List<Video> videos(Store s) {
        return s.area(State.class).videos;
    }

    public static Video video(Store s, int vid) {
        for (Video v : videos(s)) {
            if (v.id == vid) {
                return v;
            }
        }
        return null;
    }

    /** The videos uid plays in, latest first. */
    public static List<Video> videosOf(Store s, int uid) {
        List<Video> out = new ArrayList<>();
        for (Video v : videos(s)) {
            if (actsIn(v, uid)) {
                out.add(0, v);
            }
        }
        return out;
    }

    /** The videos of one type, latest first. */
    public static List<Video> videosOfType(Store s, int type) {
        List<Video> out = new ArrayList<>();
        for (Video v : videos(s)) {
            if (v.type == type) {
                out.add(0, v);
            }
        }
        return out;
    }

    /** A user's own video from a Youku link: listed on the owner's videos, and with the 星模 videos when a star's. */
    public static Video add(Store s, Store.User owner, String videoId, String title, String thumb, String url) {
        Video v = new Video();
        v.id = s.nextId();
        v.videoId = videoId;
        v.type = "E".equals(owner.type) ? 2 : 0;
        v.title = title;
        v.introduction = owner.nickname;
        v.thumb = thumb;
        v.url = url;
        v.created = Store.now();
        Actor a = new Actor();
        a.uid = owner.id;
        a.role = "本人";
        v.actors.add(a);
        videos(s).add(v);
        return v;
    }

    /** A video as org.rj.stars.beans.RecVideo JSON. */
    public static JsonObject recVideo(Video v) {
        JsonObject o = new JsonObject();
        o.addProperty("vid", v.id);
        o.addProperty("title", v.title);
        o.addProperty("introduction", v.introduction);
        o.addProperty("thumb", v.thumb);
        o.addProperty("click", v.click);
        return o;
    }

    static JsonArray recVideos(List<Video> list, int sinceId, int count) {
        int from = 0;
        if (sinceId > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == sinceId) {
                    from = i + 1;
                    break;
                }
            }
        }
        JsonArray out = new JsonArray();
        for (int i = from; i < list.size() && i < from + count; i++) {
            out.add(recVideo(list.get(i)));
        }
        return out;
    }

    static void register(Router r, final Store s) {
        State st = s.area(State.class);
        JsonElement seed = s.seed("videos");
        if (seed != null && seed.isJsonObject()) {
            JsonObject o = seed.getAsJsonObject();
            if (o.has("videos")) {
                for (JsonElement e : o.getAsJsonArray("videos")) {
                    Video v = Reply.GSON.fromJson(e, Video.class);
                    v.created = Store.now();
                    st.videos.add(v);
                    st.youku.put(v.videoId, youkuEntry(v.title, v.thumb));
                }
            }
            if (o.has("youku")) {
                for (JsonElement e : o.getAsJsonArray("youku")) {
                    JsonObject y = e.getAsJsonObject();
                    st.youku.put(y.get("id").getAsString(), youkuEntry(y.get("title").getAsString(),
                            y.get("thumbnail").getAsString()));
                }
            }
        }

        // ---- VideoService

        r.getResult("/video/2/list", q -> recVideos(videosOfType(s, q.queryInt("videoType", 2)), q.queryInt("sinceId", 0), PAGE));

        r.getResult("/video/userVideos", q -> recVideos(videosOf(s, q.queryInt("targetUid", 0)), q.queryInt("sinceId", 0), PAGE));

        r.getResult("/video/detail", q -> {
            Video v = found(s, q.queryInt("vid", 0));
            v.click++;
            JsonObject o = new JsonObject();
            o.addProperty("id", v.id);
            o.addProperty("videoId", v.videoId);
            o.addProperty("videoThumb", v.thumb);
            o.addProperty("videoPlayUrl", "http://v.youku.com/v_show/id_" + v.videoId + ".html");
            o.addProperty("totalCommentCount", v.comments.size());
            return o;
        });

        r.getResult("/video/getVideoActors", q -> {
            Video v = found(s, q.queryInt("vid", 0));
            JsonArray out = new JsonArray();
            for (Actor a : v.actors) {
                Store.User u = s.user(a.uid);
                if (u == null) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("uid", u.id);
                o.addProperty("avatar", u.avatar);
                o.addProperty("nickname", u.nickname);
                o.addProperty("role", a.role);
                out.add(o);
            }
            return out;
        });

        r.getResult("/video/getRelatedVideos", q -> {
            Video v = found(s, q.queryInt("vid", 0));
            JsonArray out = new JsonArray();
            for (int i = videos(s).size() - 1; i >= 0; i--) {
                Video other = videos(s).get(i);
                if (other != v && sharesActor(v, other)) {
                    out.add(recVideo(other));
                }
            }
            return out;
        });

        // comments, oldest first (the screen adds each page on top); sinceId = the oldest one shown: older ones
        r.getResult("/video/getComments", q -> {
            Video v = found(s, q.queryInt("vid", 0));
            int sinceId = q.queryInt("sinceId", 0);
            int end = v.comments.size();
            if (sinceId > 0) {
                end = 0;
                for (int i = 0; i < v.comments.size(); i++) {
                    if (v.comments.get(i).id == sinceId) {
                        end = i;
                        break;
                    }
                }
            }
            JsonArray page = new JsonArray();
            for (int i = Math.max(0, end - 20); i < end; i++) {
                page.add(comment(s, v.comments.get(i)));
            }
            JsonObject o = new JsonObject();
            o.addProperty("totalCommentCount", v.comments.size());
            o.add("comments", page);
            return o;
        });

        r.getResult("/video/addComment", q -> {
            Store.User me = q.me();
            Video v = found(s, q.queryInt("vid", 0));
            String content = q.query("content");
            if (content == null || content.trim().isEmpty()) {
                throw Reply.code(2, "empty comment");
            }
            Comment c = new Comment();
            c.id = s.nextId();
            c.from = me.id;
            c.to = q.queryInt("toUserId", 0);
            c.content = content;
            c.created = System.currentTimeMillis();
            v.comments.add(c);
            return null;
        });

        // a gift to one of the video's actors (GiftApi debits the coins): listed among the comments
        r.getResult("/video/sendGift", q -> {
            Store.User me = q.me();
            Video v = found(s, q.queryInt("vid", 0));
            Store.User to = s.user(q.queryInt("toUserId", 0));
            if (to == null || !actsIn(v, to.id)) {
                throw Reply.code(LiveApi.ResultCodes.NO_THIS_ID, "no such actor");
            }
            if (to.id == me.id) {
                throw Reply.code(LiveApi.ResultCodes.GIFT_TO_SELF, "cannot send to yourself");
            }
            int giftId = q.queryInt("giftId", 0);
            JsonObject gift = GiftApi.gift(s, giftId);
            if (gift == null) {
                throw Reply.code(10102, "gift cannot be sent");
            }
            int amount = Math.max(1, q.queryInt("amount", 1));
            if (GiftApi.give(s, me, to, giftId, amount, 0) == null) {
                throw Reply.code(LiveApi.ResultCodes.NOT_ENOUGH_COINS, "not enough coins");
            }
            Comment c = new Comment();
            c.id = s.nextId();
            c.from = me.id;
            c.to = to.id;
            c.gift = gift;
            c.gift.addProperty("amount", amount);
            c.created = System.currentTimeMillis();
            v.comments.add(c);
            return null;
        });

        // ---- the Youku open API (AddVideoActivity's youku_api_url)

        r.raw("GET", "/youku/videos/show.json", q -> {
            String id = q.query("video_id");
            long number = youkuNumber(id);
            if (number <= 0) {
                JsonObject err = new JsonObject();
                err.addProperty("code", 120010223);
                err.addProperty("type", "VideoException");
                err.addProperty("description", "Video not found");
                JsonObject o = new JsonObject();
                o.add("error", err);
                return Reply.json(400, o);
            }
            JsonObject known = st.youku.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", known != null ? known.get("title").getAsString() : "优酷视频" + number);
            o.addProperty("link", "http://v.youku.com/v_show/id_" + id + ".html");
            o.addProperty("thumbnail", known != null ? known.get("thumbnail").getAsString() : "/files/seed/video1.png");
            return o;
        });
    }

    private static JsonObject youkuEntry(String title, String thumbnail) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("thumbnail", thumbnail);
        return o;
    }

    /** The number behind a Youku id ("X" + base64(4 * n)), or 0 when it is not one. */
    static long youkuNumber(String id) {
        if (id == null || id.length() < 2 || id.charAt(0) != 'X') {
            return 0;
        }
        try {
            String digits = new String(Base64.getDecoder().decode(id.substring(1)), StandardCharsets.US_ASCII);
            long n = Long.parseLong(digits);
            return n > 0 && n % 4 == 0 ? n / 4 : 0;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private static Video found(Store s, int vid) {
        Video v = video(s, vid);
        if (v == null) {
            throw Reply.code(LiveApi.ResultCodes.NO_THIS_ID, "no such video");
        }
        return v;
    }

    private static boolean actsIn(Video v, int uid) {
        for (Actor a : v.actors) {
            if (a.uid == uid) {
                return true;
            }
        }
        return false;
    }

    private static boolean sharesActor(Video v, Video other) {
        for (Actor a : v.actors) {
            if (actsIn(other, a.uid)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject comment(Store s, Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.add("fromUser", Store.commentUser(s.user(c.from)));
        if (c.to > 0 && s.user(c.to) != null) {
            o.add("toUser", Store.commentUser(s.user(c.to)));
        }
        o.addProperty("content", c.content);
        o.addProperty("created", c.created);
        if (c.gift != null) { // PostGiftHistoryBean
            JsonObject g = new JsonObject();
            g.addProperty("id", c.gift.get("id").getAsInt());
            g.addProperty("name", c.gift.get("name").getAsString());
            g.addProperty("imageUrl", c.gift.get("image_url").getAsString());
            g.addProperty("price", c.gift.get("price").getAsDouble());
            g.addProperty("amount", c.gift.get("amount").getAsInt());
            o.add("gift", g);
        }
        return o;
    }
}
