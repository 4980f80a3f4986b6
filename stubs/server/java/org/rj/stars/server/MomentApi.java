// Backend stand-in: moments (BlogService, CommentService, MomentService, MyCommentsService, HomePageService posts).
package org.rj.stars.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * Moments (posts) with their comments; gifts on a moment are kept by {@link GiftApi} and also show as a
 * comment holding the gift. A post's popularity is the popularity of the gifts it got, its interaction the
 * number of its comments. The feed of a user holds their own posts and those of the users they follow.
 */
public final class MomentApi {

    public static final class Post {
        public int id;
        public int userId;
        public String content;
        public List<String> images;
        public JsonObject video;
        public int created;
        public int popularity;
        public String position;
        public double longitude;
        public double latitude;
        public int postType;
        public JsonObject postContent;
    }

    public static final class Comment {
        public int id;
        public int postId;
        public int from;
        public int to;
        public String content;
        public int giftId;
        public int created;
    }

    /** Read by tests: {@code server.store().area(MomentApi.State.class)}. */
    public static final class State {
        public final List<Post> posts = new ArrayList<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    private MomentApi() {
    }

    static void register(Router r, final Store s) {
        // PostActivity / AnnounceApplyActivity: field "post" = BlogService.AddPostBean JSON
        r.postResult("/post/add", q -> {
            Store.User me = q.me();
            JsonObject b = Reply.GSON.fromJson(q.form("post"), JsonObject.class);
            Post p = new Post();
            p.content = str(b, "content");
            p.images = new ArrayList<>();
            if (b != null && b.has("imageList") && b.get("imageList").isJsonArray()) {
                for (JsonElement e : b.getAsJsonArray("imageList")) {
                    p.images.add(e.getAsString());
                }
            }
            if (str(b, "videoUrl") != null) {
                p.video = new JsonObject();
                p.video.addProperty("video_id", str(b, "videoId"));
                p.video.addProperty("video_url", str(b, "videoUrl"));
                p.video.addProperty("video_thumb", str(b, "videoThumb"));
                p.video.addProperty("video_title", str(b, "videoTitle"));
                p.video.addProperty("video_play_url", str(b, "videoPlayUrl"));
            }
            if ((p.content == null || p.content.trim().isEmpty()) && p.images.isEmpty() && p.video == null) {
                return Reply.code(2, "empty post");
            }
            p.id = s.nextId();
            p.userId = me.id;
            p.created = Store.now();
            p.longitude = b.has("longitude") ? b.get("longitude").getAsDouble() : 0;
            p.latitude = b.has("latitude") ? b.get("latitude").getAsDouble() : 0;
            p.postType = b.has("postType") ? b.get("postType").getAsInt() : 0;
            if (b.has("postContentObj") && b.get("postContentObj").isJsonObject()) {
                p.postContent = b.getAsJsonObject("postContentObj");
            }
            s.area(State.class).posts.add(p);
            if (p.video != null) { // a moment's Youku video is listed on the poster's videos (VideoApi)
                VideoApi.add(s, me, str(b, "videoId"), str(b, "videoTitle"), str(b, "videoThumb"), str(b, "videoUrl"));
            }
            me.latestPost = p.content;
            return p.id;
        });

        r.get("/post/{post_id}", q -> {
            Post p = post(s, q.paramInt("post_id"));
            return p == null ? Reply.status(404) : blogBean(s, p);
        });

        // MomentDetailActivity reads 400 = no such moment
        r.post("/post/{post_id}/delete", q -> {
            Store.User me = q.me();
            Post p = post(s, q.paramInt("post_id"));
            if (p == null) {
                return Reply.status(400);
            }
            if (p.userId != me.id) {
                return Reply.status(403);
            }
            s.area(State.class).posts.remove(p);
            return null;
        });

        // the moments feed: mine and those of the users I follow, newest first, older than since_id
        r.get("/post/user_friends", q -> {
            Store.User me = q.me();
            List<Post> feed = new ArrayList<>();
            for (Post p : newestFirst(s)) {
                if (p.userId == me.id || s.follows(me.id, p.userId)) {
                    feed.add(p);
                }
            }
            return blogBeans(s, page(feed, p -> p.id, q.queryInt("since_id", 0), 0, q.queryInt("rowCount", 10)));
        });

        // one user's moments (my blog, homepages), newest first
        r.get("/post/user/{user_id}", q -> {
            List<Post> theirs = new ArrayList<>();
            for (Post p : newestFirst(s)) {
                if (p.userId == q.paramInt("user_id")) {
                    theirs.add(p);
                }
            }
            return blogBeans(s, page(theirs, p -> p.id, q.queryInt("since_id", 0), q.queryInt("latest", 0),
                    q.queryInt("rowCount", 10)));
        });

        // a moment's comments (CommentGiftBean), newest first; latest=1 newer than since_id
        r.get("/comment/post/{post_id}", q -> {
            List<Comment> onPost = new ArrayList<>();
            for (Comment c : newestComments(s)) {
                if (c.postId == q.paramInt("post_id")) {
                    onPost.add(c);
                }
            }
            JsonArray out = new JsonArray();
            for (Comment c : page(onPost, c -> c.id, q.queryInt("since_id", 0), q.queryInt("latest", 0),
                    q.queryInt("rowCount", 10))) {
                JsonObject o = commentJson(s, c);
                if (c.giftId != 0) {
                    o.add("gift", GiftApi.gift(s, c.giftId));
                }
                out.add(o);
            }
            return out;
        });

        // MomentsNewActivity / MomentDetailActivity read 404 = the moment is gone; to_user_id 0 = its author
        r.post("/comment", q -> {
            Store.User me = q.me();
            Post p = post(s, q.formInt("post_id", 0));
            if (p == null) {
                return Reply.status(404);
            }
            String content = q.form("content");
            if (content == null || content.trim().isEmpty()) {
                return Reply.status(400);
            }
            Store.User to = s.user(q.formInt("to_user_id", 0));
            Comment c = new Comment();
            c.id = s.nextId();
            c.postId = p.id;
            c.from = me.id;
            c.to = to == null ? p.userId : to.id;
            c.content = content;
            c.created = Store.now();
            s.area(State.class).comments.add(c);
            if (c.to != me.id) {
                s.user(c.to).unreadComment++;
            }
            if (p.userId != me.id && p.userId != c.to) {
                s.user(p.userId).unreadComment++;
            }
            return null;
        });

        // CommentMenu: the comment's author or the moment's author may delete it
        r.post("/comment/{comment_id}/delete_interact", q -> {
            Store.User me = q.me();
            for (Comment c : s.area(State.class).comments) {
                if (c.id == q.paramInt("comment_id")) {
                    Post p = post(s, c.postId);
                    if (c.from != me.id && (p == null || p.userId != me.id)) {
                        return Reply.status(403);
                    }
                    s.area(State.class).comments.remove(c);
                    return null;
                }
            }
            return Reply.status(404);
        });

        // CommentsActivity: comments on my moments or to me by others (AllCommentHolder), newest first
        r.get("/comment/user", q -> {
            Store.User me = q.me();
            List<Comment> mine = new ArrayList<>();
            for (Comment c : newestComments(s)) {
                Post p = post(s, c.postId);
                if (c.giftId == 0 && c.from != me.id && p != null && (c.to == me.id || p.userId == me.id)) {
                    mine.add(c);
                }
            }
            JsonArray out = new JsonArray();
            for (Comment c : page(mine, c -> c.id, q.queryInt("since_id", 0), q.queryInt("latest", 0),
                    q.queryInt("rowCount", 10))) {
                JsonObject comment = commentJson(s, c);
                comment.addProperty("post_id", c.postId);
                comment.addProperty("praises", 0);
                JsonObject o = new JsonObject();
                o.add("comment", comment);
                o.add("post", blogBean(s, post(s, c.postId)));
                out.add(o);
            }
            return out;
        });

        // MyCommentsActivity: comments I wrote or got (on my moments or to me), newest first, 10 from offset start
        r.getResult("/contact/findCommon", q -> {
            Store.User me = q.me();
            int start = q.queryInt("start", 0);
            if (start == 0) {
                me.unreadComment = 0;
            }
            JsonArray out = new JsonArray();
            int i = 0;
            for (Comment c : newestComments(s)) {
                Post p = post(s, c.postId);
                if (c.giftId != 0 || p == null || (c.from != me.id && c.to != me.id && p.userId != me.id)) {
                    continue;
                }
                if (i++ < start || out.size() == 10) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("content", c.content);
                o.addProperty("created", c.created * 1000L);
                o.add("fromUser", contactUser(s.user(c.from)));
                if (c.to != p.userId) {
                    o.add("toUser", contactUser(s.user(c.to)));
                }
                addRes(o, p);
                o.addProperty("resUserName", s.user(p.userId).nickname);
                out.add(o);
            }
            return out;
        });

        // PickMomentBgActivity
        r.post("/user/background", q -> {
            Store.User me = q.me();
            me.bg = q.form("bg");
            JsonObject o = new JsonObject();
            o.addProperty("bg", me.bg);
            return o;
        });
    }

    /** A moment by id, or null. */
    public static Post post(Store s, int id) {
        for (Post p : s.area(State.class).posts) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** A gift sent on a moment: raises its popularity and shows as a comment holding the gift. */
    static void giftComment(Store s, Post p, GiftApi.Sent sent, int popularity) {
        p.popularity += popularity * sent.amount;
        Comment c = new Comment();
        c.id = s.nextId();
        c.postId = p.id;
        c.from = sent.from;
        c.to = sent.to;
        c.giftId = sent.giftId;
        c.created = sent.created;
        s.area(State.class).comments.add(c);
    }

    /** org.rj.stars.beans.BlogBean JSON */
    static JsonObject blogBean(Store s, Post p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.add("user", s.userBean(s.user(p.userId)));
        o.addProperty("content", p.content);
        if (!p.images.isEmpty()) {
            JsonArray images = new JsonArray();
            for (String i : p.images) {
                images.add(i);
            }
            o.add("images", images);
        }
        if (p.video != null) {
            o.add("video", p.video);
        }
        o.addProperty("created", p.created);
        o.addProperty("popularity", p.popularity);
        int comments = 0;
        for (Comment c : s.area(State.class).comments) {
            if (c.postId == p.id) {
                comments++;
            }
        }
        o.addProperty("interaction", comments);
        o.addProperty("position", p.position);
        o.addProperty("longitude", p.longitude);
        o.addProperty("latitude", p.latitude);
        o.addProperty("postType", p.postType);
        if (p.postContent != null) {
            o.add("postContent", p.postContent);
        }
        return o;
    }

    /** A user as MyCommentsService / MyGiftsService FromUser / ToUser JSON. */
    static JsonObject contactUser(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("bg", u.bg);
        o.addProperty("career", u.career);
        o.addProperty("sRank", u.s_rank);
        o.addProperty("tRank", u.t_rank);
        o.addProperty("type", u.type);
        return o;
    }

    /** The moment a notice is about: resType 0 (a moment), resSubType 0 text / 1 pictures / 2 video. */
    static void addRes(JsonObject o, Post p) {
        o.addProperty("resType", 0);
        o.addProperty("resId", p.id);
        o.addProperty("resSubType", p.video != null ? 2 : p.images.isEmpty() ? 0 : 1);
        o.addProperty("resThumb", p.video != null ? p.video.get("video_thumb").getAsString()
                : p.images.isEmpty() ? null : p.images.get(0));
        o.addProperty("resContent", p.content);
        o.addProperty("resUserId", p.userId);
    }

    /**
     * A page of a newest-first list: latest=0 the items after sinceId (from the start when sinceId is 0 or
     * unknown), latest=1 the items before it (newer), at most count.
     */
    static <T> List<T> page(List<T> newestFirst, ToIntFunction<T> id, int sinceId, int latest, int count) {
        int at = -1;
        for (int i = 0; i < newestFirst.size(); i++) {
            if (id.applyAsInt(newestFirst.get(i)) == sinceId) {
                at = i;
            }
        }
        int from = latest == 1 || at < 0 ? 0 : at + 1;
        int to = latest == 1 && at >= 0 ? at : newestFirst.size();
        return new ArrayList<>(newestFirst.subList(Math.min(from, to), Math.min(to, from + Math.max(0, count))));
    }

    private static JsonArray blogBeans(Store s, List<Post> posts) {
        JsonArray out = new JsonArray();
        for (Post p : posts) {
            out.add(blogBean(s, p));
        }
        return out;
    }

    private static JsonObject commentJson(Store s, Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("content", c.content);
        o.add("from_user", s.userBean(s.user(c.from)));
        o.add("to_user", s.userBean(s.user(c.to)));
        o.addProperty("created", c.created);
        return o;
    }

    private static List<Post> newestFirst(Store s) {
        List<Post> out = new ArrayList<>(s.area(State.class).posts);
        Collections.reverse(out);
        return out;
    }

    private static List<Comment> newestComments(Store s) {
        List<Comment> out = new ArrayList<>(s.area(State.class).comments);
        Collections.reverse(out);
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
