package org.rj.stars;

import android.content.Intent;

import org.junit.Test;
import org.rj.stars.activities.ContributionActivity_;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.MainActivity_;
import org.rj.stars.activities.MyAccountActivity_;
import org.rj.stars.activities.MyGiftsActivity_;
import org.rj.stars.activities.PrepaidActivity_;
import org.rj.stars.activities.PrepaidRecordActivity_;
import org.rj.stars.server.GiftApi;
import org.rj.stars.server.Store;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Gifts and coins — send a gift from a star's homepage, too few coins, prepaid orders (unpaid). */
public class GiftTest extends AppTest {

    private Store.User user(String nickname, long coins) {
        Store.User u = newUser(nickname);
        synchronized (server.store()) {
            u.coins = coins;
        }
        return u;
    }

    /** Opens the star's homepage and sends her the gift named giftName from its gift pan. */
    private void sendFromHomepage(Store.User star, String giftName) {
        d.open(HomepageNewActivity_.class, new Intent(RuntimeEnvironment.getApplication(), HomepageNewActivity_.class)
                .putExtra("user_id", star.id));
        d.settle(500);
        d.click("layout_send_gift");
        assertTrue(d.waitFor(giftName));
        d.clickText(giftName);
        d.click("btn_send");
        d.settle(1000);
    }

    @Test
    public void giftToAStarDebitsCoinsAndShowsInHerGiftsAndContributionBoard() {
        Store.User fan = user("送礼粉丝", 100);
        Store.User star = user("收礼明星", 0);
        logIn(fan);
        sendFromHomepage(star, "咖啡");
        assertEquals("礼物赠送成功", d.toast());
        assertEquals(50, fan.coins);
        d.open(MyAccountActivity_.class);
        assertTrue(d.waitFor("50"));

        logIn(star);
        d.open(MyGiftsActivity_.class);
        assertTrue(d.waitFor("送礼粉丝"));
        assertTrue(d.texts().contains("（人气+50）"));
        synchronized (server.store()) {
            GiftApi.give(server.store(), fan, star, 2, 1, 0); // 棒棒糖 from the fan's other device
        }
        d.open(MainActivity_.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class)
                .putExtra("tab", 3));
        assertTrue(d.waitFor(server.store().fanCount(star.id) + " | 粉丝")); // 我的 has its answer: her fans count
        d.click("rlly_contribution");
        assertEquals(ContributionActivity_.class, d.current().getClass());
        assertTrue(d.waitFor("送礼粉丝"));
        assertTrue(d.texts().contains("人气 60"));
        assertTrue(d.texts().contains("总人气: 60"));
    }

    @Test
    public void aGiftCostingMoreThanTheBalanceIsRefusedAndOffersPrepaid() {
        Store.User fan = user("穷粉丝", 3);
        logIn(fan);
        sendFromHomepage(user("明星乙", 0), "咖啡");
        assertTrue(d.texts().contains("星币不足"));
        assertEquals(3, fan.coins);
        d.click("btn_dialog_ok");
        assertEquals(PrepaidActivity_.class, d.current().getClass());
    }

    @Test
    public void aPrepaidOrderStaysUnpaidUntilTheTestPaysIt() {
        Store.User fan = user("充值粉丝", 10);
        logIn(fan);
        d.open(PrepaidActivity_.class);
        assertTrue(d.waitFor("6元（60星币）"));
        d.click("btn_confirm_pay");
        d.settle(1500);
        assertEquals("充值失败", d.toast());
        assertEquals(PrepaidActivity_.class, d.current().getClass());
        GiftApi.State billing = server.store().area(GiftApi.State.class);
        GiftApi.Order order = billing.orders.get(billing.orders.size() - 1);
        assertEquals(fan.id, order.userId);
        assertFalse(order.paid);
        assertEquals(10, fan.coins);
        d.open(PrepaidRecordActivity_.class);
        assertTrue(d.waitFor("暂无充值记录"));

        GiftApi.markPaid(server.store(), order.id);
        assertEquals(70, fan.coins);
        d.open(PrepaidRecordActivity_.class);
        assertTrue(d.waitFor("60星币"));
    }
}
