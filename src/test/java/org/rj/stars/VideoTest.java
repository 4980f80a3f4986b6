package org.rj.stars;

import android.content.Intent;
import android.widget.GridView;


import org.junit.Test;
import org.rj.stars.activities.AddVideoActivity_;
import org.rj.stars.activities.PostActivity_;
import org.rj.stars.activities.HomeVideoMoreActivity_;
import org.rj.stars.activities.PlayerActivity;
import org.rj.stars.activities.VideoDetailActivity;
import org.rj.stars.activities.VideoMoreActivity_;
import org.rj.stars.beans.RecVideo;
import org.rj.stars.server.Store;
import org.rj.stars.server.VideoApi;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Video lists, detail with actors / comments / related, adding a video by a Youku link, the player. */
public class VideoTest extends AppTest {

    @Test
    public void youkuLinkIsResolvedAndTheVideoListedOnTheStarsVideos() {
        Store.User me = newStar("加视频的星模");
        logIn(me);
        d.open(PostActivity_.class);
        d.type("edt_post_content", "新视频");
        d.click("tv_post_add_video");
        assertEquals(AddVideoActivity_.class, d.current().getClass());
        // a Youku id is "X" + base64 of four times the video's number: XMzQ3MTU2MDQ4 = 347156048 = 4 * 86789012
        d.type("edt_video_link", "http://v.youku.com/v_show/id_XMzQ3MTU2MDQ4.html?from=s1");
        d.click("btnAddVideoComplete");
        assertTrue(d.waitFor("优酷视频86789012"));
        assertEquals(PostActivity_.class, d.current().getClass());
        d.click("layout_more");
        d.settle(1000);

        d.open(HomeVideoMoreActivity_.class, new Intent(RuntimeEnvironment.getApplication(), HomeVideoMoreActivity_.class)
                .putExtra("uid", me.id));
        assertTrue(d.texts(), d.waitFor("优酷视频86789012") && d.texts().contains("我的影视"));
        d.open(VideoMoreActivity_.class, new Intent(RuntimeEnvironment.getApplication(), VideoMoreActivity_.class)
                .putExtra("videoType", 2).putExtra("moduleId", "32"));
        assertTrue(d.waitFor("优酷视频86789012"));
    }

    @Test
    public void linksThatAreNotYoukusOrNotAVideoGiveTheCodesMessages() {
        logIn(newStar("贴错链接的星模"));
        AddVideoActivity_ add = d.open(AddVideoActivity_.class);
        d.type("edt_video_link", "http://www.tudou.com/programs/view/abc/");
        d.click("btnAddVideoComplete");
        assertTrue(d.texts().contains("目前支持优酷视频链接"));
        d.type("edt_video_link", "http://v.youku.com/v_show/id_XYWJj.html");
        d.click("btnAddVideoComplete");
        d.settle(1500);
        assertTrue(d.texts(), d.texts().contains("添加视频失败，请稍后重试"));
        assertFalse(add.isFinishing());
    }

    @Test
    public void videoDetailShowsActorsAndRelatedAndPlays() {
        logIn(newUser("看视频的人"));
        d.open(VideoDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("vid", 1));
        assertTrue(d.texts(), d.waitFor("女主角"));
        d.settle(300);
        String texts = d.texts();
        assertTrue(texts, texts.contains("林晓月") && texts.contains("王子轩") && texts.contains("男主角"));
        // related = the videos one of the actors (林晓月, 王子轩) plays in
        GridView related = (GridView) d.view("grid_view");
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < related.getAdapter().getCount(); i++) {
            titles.append(((RecVideo) related.getAdapter().getItem(i)).getTitle()).append(' ');
        }
        assertTrue(titles.toString(), titles.indexOf("林晓月时装周后台") >= 0 && titles.indexOf("夏日来信") >= 0
                && titles.indexOf("王子轩弹唱《远方》") >= 0 && titles.indexOf("第七站") < 0);
        // the player stand-in shows the Youku id it plays
        assertTrue(texts, texts.contains("XMzE1MDA0OTM2"));
    }

    @Test
    public void aCommentIsListedAndAnEmptyOneRefused() {
        logIn(newUser("评论视频的人"));
        int vid;
        synchronized (server.store()) {
            vid = VideoApi.add(server.store(), server.store().user(3), "XMzM4MjcxNTYw", "评论用的视频", null, null).id;
        }
        d.open(VideoDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("vid", vid));
        assertTrue(d.waitFor("评论(0)"));
        d.click("btn_send_text");
        assertEquals("内容不能为空", d.toast());
        d.type("edt_comment", "演得真好");
        d.click("btn_send_text");
        assertTrue(d.texts(), d.waitFor("评论(1)") && d.texts().contains("演得真好") && d.texts().contains("评论视频的人"));
    }

    @Test
    public void playerScreenPlaysOnTheStandIn() {
        logIn(newUser("全屏看视频"));
        PlayerActivity p = d.open(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("video_id", "XMzIwNDQ5Mzgw"));
        assertFalse(p.isFinishing());
        assertTrue(d.texts().contains("XMzIwNDQ5Mzgw"));
    }
}
