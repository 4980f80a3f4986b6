package org.rj.stars;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.rj.stars.activities.ApplyStarActivity_;
import org.rj.stars.activities.BlackListActivity_;
import org.rj.stars.activities.FamousActivity;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.MainActivity_;
import org.rj.stars.activities.MyAttentionsActivity_;
import org.rj.stars.activities.MyFansActivity_;
import org.rj.stars.server.StarApi;
import org.rj.stars.server.Store;
import org.rj.stars.server.UserApi;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Star pages — homepage, follow and unfollow, fans, attentions, black list, report, famous ranks, apply. */
public class StarPageTest extends AppTest {

    private void openHomepage(Store.User u) {
        d.open(HomepageNewActivity_.class, new Intent(RuntimeEnvironment.getApplication(), HomepageNewActivity_.class)
                .putExtra("user_id", u.id));
        assertTrue(d.waitFor(u.nickname));
    }

    /** Clicks the item showing text in the popup menu the screen opened last. */
    private void clickPopup(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = find(popup.getContentView(), text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        d.idle(0);
        d.follow();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private boolean follows(Store.User from, Store.User to) {
        synchronized (server.store()) {
            return server.store().follows(from.id, to.id);
        }
    }

    @Test
    public void followFromTheHomeListMakesAFanAndAnAttention() {
        Store.User me = newUser("追星族");
        logIn(me);
        d.open(MainActivity_.class);
        assertTrue(d.waitFor("林晓月"));
        d.clickText("林晓月");
        assertEquals(HomepageNewActivity_.class, d.current().getClass());
        assertTrue(d.waitFor("加关注"));
        d.click("layout_attention");
        assertTrue(d.waitFor("已关注"));
        Store.User star = server.store().user(1);
        assertTrue(follows(me, star));
        d.open(MyAttentionsActivity_.class);
        assertTrue(d.waitFor("林晓月"));
        assertTrue(d.texts(), d.texts().contains("明星"));
        logIn(star);
        d.open(MyFansActivity_.class);
        assertTrue(d.waitFor("追星族"));
    }

    @Test
    public void unfollowRemovesTheFanAndTheAttention() {
        Store.User star = newStar("追光");
        Store.User me = newUser("路人");
        synchronized (server.store()) {
            server.store().follow(me.id, star.id);
        }
        logIn(me);
        openHomepage(star);
        assertTrue(d.waitFor("已关注"));
        d.click("layout_attention");
        d.click("btn_dialog_ok");
        assertTrue(d.waitFor("加关注"));
        assertFalse(follows(me, star));
        d.open(MyAttentionsActivity_.class);
        assertTrue(d.waitFor(RuntimeEnvironment.getApplication().getString(R.string.no_content)));
        logIn(star);
        d.open(MyFansActivity_.class);
        assertTrue(d.waitFor("还没有粉丝"));
    }

    @Test
    public void blacklistingEndsTheFollowAndShowsInTheBlackList() {
        Store.User pest = newUser("烦人精");
        Store.User me = newUser("清净");
        synchronized (server.store()) {
            server.store().follow(pest.id, me.id);
        }
        logIn(me);
        openHomepage(pest);
        d.click("iv_more");
        clickPopup("加入黑名单");
        d.settle(500);
        assertEquals("已加入黑名单", d.toast());
        assertFalse(follows(pest, me));
        d.open(MyFansActivity_.class);
        assertTrue(d.waitFor("还没有粉丝"));
        d.click("iv_more");
        clickPopup("黑名单");
        assertEquals(BlackListActivity_.class, d.current().getClass());
        assertTrue(d.waitFor("烦人精"));
    }

    @Test
    public void reportKeepsTheChosenReason() {
        Store.User bad = newUser("骗子");
        Store.User me = newUser("正义");
        logIn(me);
        openHomepage(bad);
        d.click("iv_more");
        clickPopup("举报");
        d.clickText("欺诈骗钱");
        d.settle(500);
        assertEquals("举报成功，我们会尽快处理", d.toast());
        List<UserApi.Report> reports = server.store().area(UserApi.State.class).reports;
        UserApi.Report r = reports.get(reports.size() - 1);
        assertEquals(me.id, r.from);
        assertEquals(bad.id, r.userId);
        assertEquals("欺诈骗钱", r.content);
    }

    @Test
    public void famousRanksListTheSeededTyrantsBySevenDaysAndAllTime() {
        logIn(newUser("围观"));
        d.open(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class).putExtra("tab", 1));
        d.click("layout_famous");
        assertEquals(FamousActivity.class, d.current().getClass());
        assertTrue(d.waitFor("金先生"));
        String seven = d.texts();
        assertTrue(seven, seven.indexOf("金先生") < seven.indexOf("钱老板") && seven.contains("未上榜"));
        ((Spinner) d.view("sp_famous_rank_time")).setSelection(1);
        d.settle(1000);
        String all = d.texts();
        assertTrue(all, all.indexOf("钱老板") < all.indexOf("金先生"));
    }

    /** A picture file on the device, as the gallery hands back. */
    private static Intent picked() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "apply" + System.nanoTime() + ".png");
        try (InputStream in = StarPageTest.class.getResourceAsStream("/files/seed/star2.png");
             FileOutputStream out = new FileOutputStream(f)) {
            out.write(in.readAllBytes());
        }
        return new Intent().setData(Uri.fromFile(f));
    }

    @Test
    public void applyToBeAStarIsKeptAndShownUnderReview() throws Exception {
        Store.User me = newUser("新人");
        synchronized (server.store()) {
            me.local_city = "杭州";
        }
        logIn(me);
        d.open(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class).putExtra("tab", 4));
        d.settle(1000);
        d.click("btn_beStar");
        Activity apply = d.current();
        assertEquals(ApplyStarActivity_.class, apply.getClass());
        d.type("edit_apply_realname", "李新");
        d.type("edit_apply_job", "模特");
        d.type("edit_apply_experience", "拍过两组杂志封面");
        d.click("btn_submit");
        assertEquals("请填写完整的申请资料", d.toast());
        for (String photo : new String[]{"iv_apply_photo1", "iv_apply_photo2", "iv_apply_photo3"}) {
            d.click(photo);
            d.click("btn_pick_img");
            shadowOf(apply).callOnActivityResult(0x39, Activity.RESULT_OK, picked());
        }
        d.click("btn_submit");
        d.settle(3000);
        assertEquals("报名成功", d.toast());
        assertTrue(apply.isFinishing());
        com.google.gson.JsonObject kept = server.store().area(StarApi.State.class).applications.get(me.id);
        assertEquals("李新", kept.get("realname").getAsString());
        assertEquals(3, kept.get("photo").getAsString().split(",").length);

        d.settle(1000);
        d.click("btn_beStar");
        assertEquals(ApplyStarActivity_.class, d.current().getClass());
        assertEquals(View.GONE, d.view("btn_submit").getVisibility());
        assertTrue(d.texts(), d.texts().contains("拍过两组杂志封面"));
    }
}
