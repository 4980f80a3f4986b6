package org.rj.stars;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.rj.stars.activities.CompletePersonalActivity_;
import org.rj.stars.activities.ConfirmPasswdActivty_;
import org.rj.stars.activities.LoginActivity_;
import org.rj.stars.activities.MainActivity_;
import org.rj.stars.activities.SplashActivity;
import org.rj.stars.activities.WelcomeActivity;
import org.rj.stars.server.Store;
import org.rj.stars.utils.SessionManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up by phone + SMS code + password, complete the profile (avatar upload), log in, reset, log out. */
public class AccountTest extends AppTest {

    /** The device's picture library (MediaStore) holding one picture. */
    public static class Media extends RowsProvider {
        public Media() {
            super(MediaStore.Images.Media.DATA);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }


    /** In the SMS page (RegisterPage): enter the phone, get the code the log shows, submit it. */
    private void sms(String phone) {
        View page = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) page.findViewWithTag("phone")).setText(phone);
        page.findViewWithTag("get_code").performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String msg = logs.get(logs.size() - 1).msg;
        ((EditText) page.findViewWithTag("code")).setText(msg.substring(msg.lastIndexOf(' ') + 1));
        page.findViewWithTag("submit").performClick();
        d.idle(0);
        d.follow();
    }

    /** Hands the result of the finished activity back to the one that started it for a result (as Android does). */

    private void logIn(String phone, String password) {
        d.open(LoginActivity_.class);
        d.type("edt_login_name", phone);
        d.type("edt_login_passwd", password);
        d.click("btn_user_login");
    }

    @Test
    public void signUpCompleteProfileThenMainScreenThenLogInAgain() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY).rows.add(picture.getAbsolutePath());

        String phone = newPhone();
        d.open(LoginActivity_.class);
        d.clickLink("tv_user_login_noaccount");
        sms(phone);
        assertEquals(ConfirmPasswdActivty_.class, d.current().getClass());
        d.type("edt_nickname", "n" + phone);
        d.type("edt_passwd", "abcdef");
        d.type("edt_passwd_again", "abcdef");
        d.click("next");
        assertTrue(d.waitFor("跳过"));
        assertEquals(CompletePersonalActivity_.class, d.current().getClass());

        d.click("gl_complete_gender");
        d.click("btn_confirm");
        d.click("ivCompletePersonalHead");
        Activity picker = d.current();
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        grid.performItemClick(null, 0, 0);
        d.follow();
        Activity crop = d.current();
        d.settle(1000);
        d.click("btn_done");
        d.settle(1000);
        d.follow();
        d.click("btnCompletePersonOk");
        assertTrue(d.waitFor("我的"));
        assertEquals(MainActivity_.class, d.current().getClass());
        assertEquals(5, ((ViewGroup) d.view("tab_menu_container")).getChildCount());
        assertEquals(5, ((ViewPager) d.view("viewpager")).getAdapter().getCount());

        Store.User u = server.store().userByPhone(phone);
        assertEquals("n" + phone, u.nickname);
        assertEquals("M", u.gender);
        assertNotNull(server.store().file(u.avatar.substring(u.avatar.indexOf("/files/") + 7)));

        logIn(phone, "abcdef");
        assertTrue(d.waitFor("我的"));
        assertEquals(MainActivity_.class, d.current().getClass());
    }

    @Test
    public void laterLaunchWhenLoggedInOpensMainScreen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isFirst", false).commit();
        logIn(newUser("back"));
        d.open(SplashActivity.class);
        d.idle(1500);
        assertEquals(MainActivity_.class, d.follow().getClass());
    }

    @Test
    public void tabsSwitchPagesAndLiveTabOpensItsMenu() {
        logIn(newUser("tabs"));
        d.open(MainActivity_.class);
        ViewPager pager = (ViewPager) d.view("viewpager");
        d.clickText("发现");
        assertEquals(1, pager.getCurrentItem());
        d.clickText("消息");
        assertEquals(3, pager.getCurrentItem());
        d.clickText("我的");
        assertEquals(4, pager.getCurrentItem());
        ((ViewGroup) d.view("tab_menu_container")).getChildAt(2).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertNotNull(menu.getContentView().findViewById(R.id.lly_comment));
    }

    @Test
    public void logInErrors() {
        Store.User u = newUser("errs");
        logIn("", "");
        assertEquals("用户名不能为空", ((EditText) d.view("edt_login_name")).getError().toString());
        d.type("edt_login_name", u.phone);
        d.click("btn_user_login");
        assertEquals("密码不能为空", ((EditText) d.view("edt_login_passwd")).getError().toString());
        d.type("edt_login_passwd", "654321");
        d.click("btn_user_login");
        d.settle(1000);
        assertEquals("用户名或密码错误", d.toast());
        u.frozen = true;
        d.type("edt_login_passwd", "123456");
        d.click("btn_user_login");
        d.settle(1000);
        assertEquals("该账号已被冻结", d.toast());
        assertEquals(LoginActivity_.class, d.current().getClass());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        Store.User u = newUser("forgot");
        d.open(LoginActivity_.class);
        d.clickLink("tv_user_login_forget");
        sms(u.phone);
        assertEquals(View.GONE, d.view("edt_nickname").getVisibility());
        d.type("edt_passwd", "newpass");
        d.type("edt_passwd_again", "newpass");
        d.click("next");
        assertTrue(d.waitFor("忘记密码"));
        assertEquals("密码重置成功，请重新登录", d.toast());
        assertEquals(LoginActivity_.class, d.current().getClass());
        d.type("edt_login_name", u.phone);
        d.type("edt_login_passwd", "newpass");
        d.click("btn_user_login");
        assertTrue(d.waitFor("我的"));
    }

    @Test
    public void setPasswordChecksLengthAndRepeat() {
        d.open(ConfirmPasswdActivty_.class, new Intent(RuntimeEnvironment.getApplication(), ConfirmPasswdActivty_.class)
                .putExtra("account", newPhone()).putExtra("zone", "86").putExtra("code", "1234"));
        d.type("edt_nickname", "short");
        d.type("edt_passwd", "abc");
        d.click("next");
        assertEquals("密码至少6位", ((EditText) d.view("edt_passwd")).getError().toString());
        d.type("edt_passwd", "abcdef");
        d.type("edt_passwd_again", "abcdeg");
        d.click("next");
        assertEquals("两次输入的密码不一致", ((EditText) d.view("edt_passwd_again")).getError().toString());
    }

    @Test
    public void logOutReturnsToLogin() {
        Store.User u = newUser("leaver");
        logIn(u);
        String token = SessionManager.getmInstance(RuntimeEnvironment.getApplication()).getToken();
        d.open(MainActivity_.class);
        d.clickText("我的");
        d.click("lly_about_xmq");
        d.click("btn_logout");
        d.settle(1000);
        assertFalse(SessionManager.getmInstance(RuntimeEnvironment.getApplication()).isLogin());
        assertFalse(server.store().tokens.containsKey(token));
        assertEquals(WelcomeActivity.class, d.current().getClass());
        d.click("btn_welcome_start");
        assertEquals(LoginActivity_.class, d.current().getClass());
    }
}
