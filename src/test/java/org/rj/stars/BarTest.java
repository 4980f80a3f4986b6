package org.rj.stars;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.avoscloud.leanchatlib.activity.ChatRoomActivity;
import com.avoscloud.leanchatlib.controller.ChatManager;

import org.junit.Test;
import org.rj.stars.activities.BarActivity_;
import org.rj.stars.activities.BarDetailActivity_;
import org.rj.stars.activities.BarDetailInfoActivity_;
import org.rj.stars.server.BarApi;
import org.rj.stars.server.Store;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bars (events) — list, detail info, enroll, enrollments, pay (unpaid until a test marks it), chat. */
public class BarTest extends AppTest {

    private void openBar(int id, String title) {
        d.open(BarDetailInfoActivity_.class, new Intent(RuntimeEnvironment.getApplication(),
                BarDetailInfoActivity_.class).putExtra("BarBeanId", id));
        assertTrue(d.waitFor(title));
        d.settle(200);
    }

    /** Opens the sign-up popup of the event screen and signs up there. */
    private void signUp() {
        d.click("lly_apply");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_sign_up).performClick();
        d.settle(1000);
    }

    private BarApi.Enroll enrollOf(int barId, int uid) {
        synchronized (server.store()) {
            for (BarApi.Enroll e : server.store().area(BarApi.State.class).enrolls) {
                if (e.aid == barId && e.toUserId == uid) {
                    return e;
                }
            }
        }
        return null;
    }

    private BarApi.Enroll enroll(int barId, Store.User star) {
        BarApi.Enroll e = new BarApi.Enroll();
        synchronized (server.store()) {
            e.id = server.store().nextId();
            e.aid = barId;
            e.toUserId = star.id;
            server.store().area(BarApi.State.class).enrolls.add(e);
        }
        return e;
    }

    private void openEnrollment(int enrollId) {
        d.open(BarDetailActivity_.class, new Intent(RuntimeEnvironment.getApplication(), BarDetailActivity_.class)
                .putExtra("enrollId", enrollId));
        d.settle(1000);
    }

    @Test
    public void listOpensTheEventWithItsInfoAndEnrolledStars() {
        logIn(newUser("夜猫子"));
        d.open(BarActivity_.class);
        assertTrue(d.waitFor("周末音乐趴"));
        ((android.widget.ListView) d.view("list_view")).setSelection(2);
        d.idle(100);
        assertTrue(d.texts(), d.texts().contains("地点： 北京市朝阳区工体北路8号"));
        d.clickText("星模之夜派对");
        assertEquals(BarDetailInfoActivity_.class, d.current().getClass());
        assertTrue(d.waitFor("星光酒吧"));
        String t = d.texts();
        assertTrue(t, t.contains("与星模面对面的夜晚派对") && t.contains("林晓月") && t.contains("双人鸡尾酒套餐"));
        assertEquals("only stars enroll", View.GONE, d.view("lly_apply").getVisibility());
    }

    @Test
    public void starEnrollsAndIsListed() {
        Store.User me = newStar("小野");
        logIn(me);
        openBar(2, "周末音乐趴");
        assertTrue(d.texts(), d.texts().contains("还没有星模报名"));
        signUp();
        assertEquals("报名成功", d.toast());
        assertTrue(d.texts(), d.texts().contains("已报名") && d.texts().contains("小野"));
        assertTrue(enrollOf(2, me.id) != null);
    }

    @Test
    public void enrollingTwiceIsRefused() {
        Store.User me = newStar("小橙");
        logIn(me);
        openBar(1, "星模之夜派对");
        BarApi.Enroll first = enroll(1, me);
        signUp();
        assertEquals("报名失败", d.toast());
        assertEquals(first, enrollOf(1, me.id));
    }

    @Test
    public void payingForAStarStaysUnpaidUntilBillingConfirms() {
        Store.User star = newStar("小蓝");
        BarApi.Enroll e = enroll(1, star);
        Store.User me = newUser("金主");
        synchronized (server.store()) {
            me.coins = 1000;
        }
        logIn(me);
        openEnrollment(e.id);
        assertTrue(d.texts(), d.texts().contains("星模之夜派对") && d.texts().contains("用户为星模代付之后,该星模将获得本套餐"));
        d.click("btn_pay");
        assertTrue(d.texts(), d.texts().contains("确定为该星模支付200星币"));
        d.click("btn_dialog_ok");
        d.settle(1000);
        assertEquals(BarDetailActivity_.class, d.current().getClass());
        assertEquals("支付", ((android.widget.Button) d.view("btn_pay")).getText().toString());
        assertFalse(e.isPay);
        assertEquals(1000, me.coins);
        BarApi.State st = server.store().area(BarApi.State.class);
        assertEquals(me.id, st.payRequests.get(st.payRequests.size() - 1).payerId);

        synchronized (server.store()) {
            st.markPaid(e.id, me.id);
        }
        openEnrollment(e.id);
        assertEquals("已支付", ((android.widget.Button) d.view("btn_pay")).getText().toString());
        assertTrue(d.texts(), d.texts().contains("已获得本次活动套餐") && d.texts().contains("小蓝"));
    }

    @Test
    public void paidEnrollmentOpensTheChatWithTheStarAndSendsAText() {
        Store.User star = newStar("小紫");
        BarApi.Enroll e = enroll(1, star);
        Store.User me = newUser("请客的");
        synchronized (server.store()) {
            server.store().area(BarApi.State.class).markPaid(e.id, me.id);
        }
        logIn(me);
        ChatManager.initClientId();
        openEnrollment(e.id);
        d.click("btn_contact");
        assertEquals(ChatRoomActivity.class, d.current().getClass());
        d.settle(300);
        d.type("edt_chat", "套餐已为你买好");
        d.click("btn_send_text");
        d.settle(300);
        assertTrue(d.texts(), d.texts().contains("套餐已为你买好"));
    }
}
