package org.rj.stars;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.rj.stars.activities.EditNameActivity_;
import org.rj.stars.activities.LoginActivity_;
import org.rj.stars.activities.MainActivity_;
import org.rj.stars.activities.PolicyActivity_;
import org.rj.stars.activities.UserInfoSettingActivity_;
import org.rj.stars.server.Store;
import org.rj.stars.ui.wheel.WheelView;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile edit, about, policy, check update; analytics reports. */
public class SettingsTest extends AppTest {

    private void openMine(Store.User u) {
        logIn(u);
        d.open(MainActivity_.class);
        d.clickText("我的");
    }

    @Test
    public void editNameGenderAndCity() {
        Store.User u = newUser("before" + System.nanoTime() % 100000);
        openMine(u);
        d.click("rly_edit");
        assertEquals(UserInfoSettingActivity_.class, d.current().getClass());

        d.click("rlly_user_name");
        Activity edit = d.current();
        assertEquals(EditNameActivity_.class, edit.getClass());
        String name = "after" + u.id;
        d.type("et_userName", name);
        d.click("layout_more");
        d.settle(1000);
        d.follow();
        assertTrue(d.texts().contains(name));

        d.click("edt_usersetting_gender");
        ((WheelView) d.view("wv_gender")).setCurrentItem(1);
        d.click("btn_confirm");
        d.click("edt_usersetting_region");
        ((WheelView) d.view("wv_province")).setCurrentItem(19);
        ((WheelView) d.view("wv_city")).setCurrentItem(2);
        d.click("btn_confirm");
        assertTrue(d.texts().contains("女 | ") && d.texts().contains("深圳"));

        d.click("layout_back");
        // the screen saves, then closes: back on 我的, the tab shows it when it comes back
        for (long end = System.currentTimeMillis() + 10000; !(d.current() instanceof MainActivity_) && System.currentTimeMillis() < end; ) {
            d.settle(50);
        }
        d.clickText("首页");
        d.clickText("我的");
        assertTrue(d.waitFor(name));
        assertEquals(MainActivity_.class, d.current().getClass());
        assertEquals(name, u.nickname);
        assertEquals("F", u.gender);
        assertEquals("深圳", u.local_city);
    }

    @Test
    public void emptyNameGivesTheCodesMessage() {
        logIn(newUser("named"));
        d.open(UserInfoSettingActivity_.class);
        d.click("rlly_user_name");
        d.click("llyEditNameDelete");
        d.click("layout_more");
        assertEquals("昵称不能为空", d.toast());
        assertEquals(EditNameActivity_.class, d.current().getClass());
    }

    @Test
    public void aboutShowsVersionPolicyAndNoUpdate() {
        openMine(newUser("curious"));
        d.click("lly_about_xmq");
        assertTrue(d.texts().contains("版本 1.0"));
        d.click("view_check_update");
        d.idle(0);
        assertEquals("已是最新版本", d.toast());
        d.click("view_agreement");
        assertEquals(PolicyActivity_.class, d.current().getClass());
        assertEquals("file:///android_asset/policy.html", shadowOf((WebView) d.view("wv_policy")).getLastLoadedUrl());
    }

    @Test
    public void appStartAndLoginSendTheirEvents() {
        Store.User u = newUser("counted");
        d.open(LoginActivity_.class);
        d.type("edt_login_name", u.phone);
        d.type("edt_login_passwd", "123456");
        d.click("btn_user_login");
        assertTrue(d.waitFor("我的"));
        d.idle(3000);
        d.settle(1500);
        Set<Integer> types = new HashSet<>();
        for (JsonElement e : server.analyticsEvents()) {
            if (e.getAsJsonObject().has("uId") && e.getAsJsonObject().get("uId").getAsInt() == u.id) {
                types.add(e.getAsJsonObject().get("uploadType").getAsInt());
            }
        }
        assertTrue(types.toString(), types.contains(8) && types.contains(3));
    }
}
