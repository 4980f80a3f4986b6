package org.rj.stars;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.rj.stars.activities.Announce2Activity_;
import org.rj.stars.activities.AnnounceMoreStarActivity_;
import org.rj.stars.activities.AnnounceApplyActivity_;
import org.rj.stars.activities.AnnounceReviewDetail2Activity_;
import org.rj.stars.activities.HomeAnnounce2Activity_;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.beans.AnnounceReviewBean;
import org.rj.stars.fragments.AnnounceMoreStarByNoFragment;
import org.rj.stars.server.AnnounceApi;
import org.rj.stars.server.Store;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Castings — detail from the home list, apply, gift votes into ranks and contribution, comments. */
public class CastingTest extends AppTest {

    private Activity openCasting(int aId, String title) {
        AnnounceBean b = new AnnounceBean();
        b.setaId(aId);
        b.setaTitle(title);
        Activity a = d.open(Announce2Activity_.class, new Intent(RuntimeEnvironment.getApplication(),
                Announce2Activity_.class).putExtra("AnnounceBean", b));
        assertTrue(d.waitFor(title));
        d.settle(300);
        return a;
    }

    /** Clicks the vote button in the row of this star in the rank list; returns the row. */
    private View voteFor(ViewGroup ranks, String nickname) {
        for (int i = 0; i < ranks.getChildCount(); i++) {
            View row = ranks.getChildAt(i);
            if (nickname.contentEquals(((TextView) row.findViewById(R.id.tv_user_name)).getText())) {
                row.findViewById(R.id.bt_announce_vote).performClick();
                d.idle(0);
                return row;
            }
        }
        throw new AssertionError("no rank row " + nickname + ": " + d.texts());
    }

    /** Fills the apply form, the three photos picked from the gallery, and submits it. */
    private void submitApplication(Activity apply) throws Exception {
        for (String photo : new String[]{"iv_apply_photo1", "iv_apply_photo2", "iv_apply_photo3"}) {
            d.click(photo);
            d.click("btn_pick_img");
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c" + System.nanoTime() + ".png");
            try (InputStream in = CastingTest.class.getResourceAsStream("/files/seed/star3.png");
                 FileOutputStream out = new FileOutputStream(f)) {
                out.write(in.readAllBytes());
            }
            shadowOf(apply).callOnActivityResult(57, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        }
        d.type("edit_apply_realname", "周小舟");
        d.type("edit_apply_phone", "13812345678");
        d.type("edit_apply_experience", "拍过运动品牌广告");
        d.click("btn_submit");
        d.settle(3000);
    }

    @Test
    public void seededCastingOpensFromHomeListWithItsStarsAndComments() {
        logIn(newUser("看客"));
        d.open(HomeAnnounce2Activity_.class);
        assertTrue(d.waitFor("夏日星模选拔赛"));
        d.clickText("夏日星模选拔赛");
        assertTrue(d.waitFor("星光传媒"));
        String t = d.texts();
        assertTrue(t, t.contains("林晓月") && t.contains("陈思琪") && t.contains("期待这次选拔！"));
        assertTrue("the address stays hidden until the user votes: " + t, t.contains("北京******"));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void starAppliesAndIsListedInTheCastingAndItsReview() throws Exception {
        Store.User me = newStar("周小舟");
        logIn(me);
        Activity detail = openCasting(3, "运动品牌男模招募");
        d.click("lly_announce_apply");
        Activity apply = d.current();
        assertEquals(AnnounceApplyActivity_.class, apply.getClass());
        d.click("btn_submit");
        assertEquals("请填写完整的申请资料", d.toast());
        submitApplication(apply);
        assertEquals("报名成功", d.toast());
        assertTrue(apply.isFinishing());
        d.settle(1000);
        assertEquals(detail, d.current());
        assertTrue(d.texts(), d.texts().contains("已报名") && d.texts().contains("周小舟"));
        AnnounceApi.Enroll kept = server.store().area(AnnounceApi.State.class).enrolls.stream()
                .filter(e -> e.uId == me.id).findFirst().get();
        assertEquals(3, kept.rPic.split(",").length);

        AnnounceReviewBean review = new AnnounceReviewBean();
        review.setaId(3);
        d.open(AnnounceReviewDetail2Activity_.class, new Intent(RuntimeEnvironment.getApplication(),
                AnnounceReviewDetail2Activity_.class).putExtra("AnnounceReviewBean", review));
        assertTrue(d.waitFor("周小舟"));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void applyingTwiceIsRefused() throws Exception {
        Store.User me = newStar("钱多多");
        logIn(me);
        AnnounceApi.Enroll e = new AnnounceApi.Enroll();
        synchronized (server.store()) {
            e.rId = server.store().nextId();
            e.aId = 2;
            e.uId = me.id;
            server.store().area(AnnounceApi.State.class).enrolls.add(e);
        }
        openCasting(2, "网络剧女二号试镜");
        assertTrue(d.texts(), d.texts().contains("已报名"));
        d.click("lly_announce_apply");
        assertEquals(Announce2Activity_.class, d.current().getClass());

        AnnounceBean b = new AnnounceBean();
        b.setaId(2);
        Activity apply = d.open(AnnounceApplyActivity_.class, new Intent(RuntimeEnvironment.getApplication(),
                AnnounceApplyActivity_.class).putExtra("AnnounceBean", b));
        submitApplication(apply);
        assertEquals("报名失败", d.toast());
        assertFalse(apply.isFinishing());
        assertEquals(1, server.store().area(AnnounceApi.State.class).enrolls.stream()
                .filter(x -> x.uId == me.id).count());
    }

    @Test
    public void giftVoteDebitsCoinsRaisesTheRankAndShowsInContribution() {
        Store.User me = newUser("投票王");
        synchronized (server.store()) {
            me.coins = 500;
        }
        logIn(me);
        openCasting(1, "夏日星模选拔赛");
        String before = d.texts();
        assertTrue(before, before.indexOf("林晓月") < before.indexOf("陈思琪"));
        voteFor((ViewGroup) d.view("rank_list_View"), "陈思琪");
        d.clickText("咖啡");
        d.click("btn_send");
        d.settle(1500);
        assertEquals("礼物赠送成功", d.toast());
        String after = d.texts();
        assertTrue(after, after.indexOf("陈思琪") < after.indexOf("林晓月") && after.contains("贡献60票"));
        assertTrue("a voter sees the whole address: " + after, after.contains("北京市朝阳区三里屯路19号"));
        assertTrue(after, after.contains("送给了陈思琪") && after.contains("+50票"));
        assertEquals(450, me.coins);

        d.back();
        openCasting(1, "夏日星模选拔赛");
        assertTrue(d.waitFor("投票王"));
        assertTrue(d.texts(), d.texts().contains("50票"));
    }

    @Test
    public void aVoteFromTheByNumberListShowsTheCountTheServerKeeps() {
        Store.User me = newUser("按号投票");
        synchronized (server.store()) {
            me.coins = 100;
        }
        logIn(me);
        openCasting(1, "夏日星模选拔赛");
        d.click("lly_all");
        assertEquals(AnnounceMoreStarActivity_.class, d.current().getClass());
        d.clickText("按编号");
        d.settle(1000);
        View byNumber = null;
        for (Fragment f : ((FragmentActivity) d.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof AnnounceMoreStarByNoFragment) {
                byNumber = f.getView();
            }
        }
        View row = voteFor((ViewGroup) byNumber.findViewById(R.id.rank_list_view), "林晓月");
        d.clickText("棒棒糖"); // 10 votes (gift 2), as the list counts them
        byNumber.findViewById(R.id.btn_send).performClick();
        d.settle(1500);
        assertEquals("礼物赠送成功", d.toast());
        AnnounceApi.Enroll kept = server.store().area(AnnounceApi.State.class).enrolls.stream()
                .filter(x -> x.aId == 1 && x.uId == 1).findFirst().get();
        assertEquals(40, kept.rNum);
        assertEquals("贡献40票", ((TextView) row.findViewById(R.id.tv_user_rank)).getText().toString());
    }

    @Test
    public void voteWithTooFewCoinsAsksToRecharge() {
        logIn(newUser("穷学生"));
        openCasting(1, "夏日星模选拔赛");
        voteFor((ViewGroup) d.view("rank_list_View"), "林晓月");
        d.clickText("鲜花");
        d.click("btn_send");
        d.settle(1000);
        assertTrue(d.texts(), d.texts().contains("你的星币余额不足，是否去充值？"));
    }

    @Test
    public void commentIsKeptAndListedAndAnEmptyOneIsRefused() {
        logIn(newUser("评论家"));
        openCasting(2, "网络剧女二号试镜");
        d.click("lly_announce_comment");
        assertEquals(View.VISIBLE, d.view("ll_announce_input").getVisibility());
        d.click("btn_send_text");
        assertEquals("内容不能为空", d.toast());
        d.type("edt_comment", "我想去试镜");
        d.click("btn_send_text");
        d.settle(1000);
        assertEquals("评论成功", d.toast());
        assertTrue(d.waitFor("我想去试镜"));
        assertTrue(d.texts(), d.texts().contains("评论家"));
    }

    @Test
    public void aTappedCommentOpensTheInputAndOnlyTheNextCommentIsAReply() {
        Store.User me = newUser("回复者");
        logIn(me);
        openCasting(1, "夏日星模选拔赛");
        View row = d.find("期待这次选拔！");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals(View.VISIBLE, d.view("ll_announce_input").getVisibility());
        send("我也期待");
        d.click("lly_announce_comment");
        send("报名了");
        List<Integer> to = new ArrayList<>();
        synchronized (server.store()) {
            for (AnnounceApi.Comment c : server.store().area(AnnounceApi.State.class).comments) {
                if (c.from == me.id) {
                    to.add(c.to);
                }
            }
        }
        assertEquals(Arrays.asList(3, 0), to);
    }

    @Test
    public void aCastingOpenedOverAnotherKeepsTheFirstOnesComments() {
        Store.User me = newUser("两场");
        logIn(me);
        openCasting(1, "夏日星模选拔赛");
        openCasting(2, "网络剧女二号试镜");
        d.back();
        d.click("lly_announce_comment");
        send("第一场见");
        synchronized (server.store()) {
            for (AnnounceApi.Comment c : server.store().area(AnnounceApi.State.class).comments) {
                if (c.from == me.id) {
                    assertEquals(1, c.aId);
                }
            }
        }
    }

    /** Sends a comment and waits until the screen has taken its answer (the input is emptied) and lists it. */
    private void send(String text) {
        d.type("edt_comment", text);
        d.click("btn_send_text");
        TextView input = (TextView) d.view("edt_comment");
        for (long end = System.currentTimeMillis() + 10000; input.length() > 0 && System.currentTimeMillis() < end; ) {
            d.settle(50);
        }
        assertTrue(d.waitFor(text));
    }
}
