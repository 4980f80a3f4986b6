package org.rj.stars;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.rj.stars.activities.MomentDetailActivity;
import org.rj.stars.activities.MomentDetailActivity_;
import org.rj.stars.activities.MomentsNewActivity_;
import org.rj.stars.activities.MyCommentsActivity_;
import org.rj.stars.activities.PickMomentBgActivity_;
import org.rj.stars.activities.MyBlogActivity_;
import org.rj.stars.activities.PostActivity_;
import org.rj.stars.server.MomentApi;
import org.rj.stars.server.Store;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Moments — post, feed, my blog, detail with comments and gifts, my comments, background picture. */
public class MomentTest extends AppTest {

    /** A picture file on the device, as the picture picker hands back. */
    private static String picture() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
        try (InputStream in = MomentTest.class.getResourceAsStream("/files/seed/star1.png");
             FileOutputStream out = new FileOutputStream(f)) {
            out.write(in.readAllBytes());
        }
        return f.getAbsolutePath();
    }

    /** What the picture picker answers when one picture is chosen. */
    private static Intent picked(String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        return new Intent().putStringArrayListExtra("selected_imgs", paths);
    }

    /** A moment of u already on the server. */
    private MomentApi.Post moment(Store.User u, String text) {
        Store store = server.store();
        synchronized (store) {
            MomentApi.Post p = new MomentApi.Post();
            p.id = store.nextId();
            p.userId = u.id;
            p.content = text;
            p.images = new ArrayList<>();
            p.created = Store.now();
            store.area(MomentApi.State.class).posts.add(p);
            return p;
        }
    }

    @Test
    public void postWithPictureHeadsFeedAndMyBlog() throws Exception {
        Store.User me = newUser("发帖人");
        Store.User friend = newUser("好友");
        synchronized (server.store()) {
            server.store().follow(me.id, friend.id);
        }
        moment(friend, "旧动态");
        logIn(me);
        d.open(MomentsNewActivity_.class);
        assertTrue(d.waitFor("旧动态"));
        d.click("btn_post");
        Activity post = d.current();
        assertEquals(PostActivity_.class, post.getClass());
        d.type("edt_post_content", "今天拍了一组新照片");
        d.click("iv_post_add_image");
        d.back(); // the picker's media store is empty here: hand back a picture as the picker would
        shadowOf(post).callOnActivityResult(57, Activity.RESULT_OK, picked(picture()));
        d.click("layout_more");
        d.settle(3000);
        assertTrue(post.isFinishing());
        assertTrue(d.waitFor("今天拍了一组新照片"));
        MomentApi.Post p = server.store().area(MomentApi.State.class).posts.get(
                server.store().area(MomentApi.State.class).posts.size() - 1);
        assertEquals(me.id, p.userId);
        assertEquals(1, p.images.size());
        String key = p.images.get(0).substring(p.images.get(0).indexOf("/files/") + 7);
        assertTrue(server.store().file(key).data.length > 0); // the picture reached the upload host
        int mine = d.texts().indexOf("今天拍了一组新照片");
        int older = d.texts().indexOf("旧动态"); // may be laid out below the screen
        assertTrue(mine >= 0 && (older < 0 || mine < older));

        d.open(MyBlogActivity_.class);
        assertTrue(d.waitFor("今天拍了一组新照片"));
        assertFalse(d.texts().contains("旧动态"));
    }

    @Test
    public void commentAndGiftInTheFeedChangeTheMomentsCounts() {
        Store.User author = newUser("作者");
        Store.User fan = newUser("粉丝");
        synchronized (server.store()) {
            server.store().follow(fan.id, author.id);
            fan.coins = 100;
        }
        moment(author, "新剧开拍啦");
        logIn(fan);
        d.open(MomentsNewActivity_.class);
        assertTrue(d.waitFor("新剧开拍啦"));
        d.clickText("回复");
        d.type("edt_comment", "加油！");
        d.click("btn_send_text");
        assertTrue(d.waitFor("评论 1"));
        assertEquals("评论成功", d.toast());

        d.clickText("回复");
        d.click("iv_send_gift");
        assertTrue(d.waitFor("咖啡"));
        d.clickText("咖啡");
        d.click("btn_send");
        assertTrue(d.waitFor("礼物 50"));
        assertTrue(d.texts().contains("评论 2"));
        assertEquals(50, fan.coins);

        d.clickText("评论 2");
        assertEquals(MomentDetailActivity_.class, d.current().getClass());
        assertEquals(MomentDetailActivity.SHOW_COMMENT, d.current().getIntent().getIntExtra("show_mode", 0));
        d.back();
        d.clickText("礼物 50");
        assertEquals(MomentDetailActivity_.class, d.current().getClass());
        assertEquals(MomentDetailActivity.SHOW_GIFT, d.current().getIntent().getIntExtra("show_mode", 0));
    }

    @Test
    public void myCommentsListTheCommentAndOpenTheMoment() {
        Store.User author = newUser("楼主");
        Store.User fan = newUser("评论者");
        MomentApi.Post p = moment(author, "周末去看海");
        logIn(fan);
        synchronized (server.store()) {
            MomentApi.Comment c = new MomentApi.Comment();
            c.id = server.store().nextId();
            c.postId = p.id;
            c.from = fan.id;
            c.to = author.id;
            c.content = "带上我";
            c.created = Store.now();
            server.store().area(MomentApi.State.class).comments.add(c);
        }
        d.open(MyCommentsActivity_.class);
        assertTrue(d.waitFor("带上我"));
        ListView list = (ListView) d.view("list_view");
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(d.waitFor("评论 1"));
        assertEquals(MomentDetailActivity_.class, d.current().getClass());
        assertTrue(d.texts().contains("周末去看海"));
        d.type("edt_comment", "几点出发？");
        d.click("btn_send_text");
        assertTrue(d.waitFor("评论 2"));
        assertEquals("评论成功", d.toast());
        assertTrue(d.texts().contains("几点出发？")); // in the list: the input box is empty again
    }

    @Test
    public void postingAnEmptyMomentIsRefused() {
        logIn(newUser("空帖"));
        d.open(PostActivity_.class);
        d.click("layout_more");
        assertEquals("内容不能为空", d.toast());
        assertEquals(PostActivity_.class, d.current().getClass());
        assertFalse(d.current().isFinishing());
    }

    @Test
    public void aPickedBackgroundShowsOnTheFeedHeader() throws Exception {
        Store.User me = newUser("换背景");
        logIn(me);
        Activity feed = d.open(MomentsNewActivity_.class);
        ListView list = (ListView) feed.findViewById(R.id.list_view);
        ImageView header = (ImageView) list.getChildAt(0).findViewById(R.id.iv_moment_header_bg);
        header.performClick();
        d.click("tv_change_bg");
        Activity pick = d.current();
        assertEquals(PickMomentBgActivity_.class, pick.getClass());
        d.click("action_pick");
        d.back(); // as above: the picture comes back as the picker would hand it
        shadowOf(pick).callOnActivityResult(101, Activity.RESULT_OK, picked(picture()));
        d.settle(300);
        assertTrue(d.waitFor("DONE")); // the crop screen
        d.clickText("DONE");
        for (int i = 0; i < 60 && !String.valueOf(me.bg).equals(header.getTag()); i++) {
            d.settle(250); // upload, then the feed loads the new picture into its header
        }
        assertEquals(feed, d.current());
        assertEquals("更换背景成功", d.toast());
        assertTrue(me.bg.endsWith(".jpg"));
        assertEquals(me.bg, header.getTag());
    }
}
