package org.rj.stars;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.rj.stars.activities.CompletePersonalActivity_;
import org.rj.stars.activities.ConfirmPasswdActivty_;
import org.rj.stars.activities.LoginActivity_;
import org.rj.stars.activities.MainActivity_;
import org.rj.stars.server.Store;
import org.rj.stars.ui.imgpicker.ImgPickerActivity;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 2: sign up by phone + SMS code + password, complete the profile (avatar upload), log in, reset, log out. */
public class AccountTest extends AppTest {

    /** The device's picture library (MediaStore) holding one picture. */
    public static class Media extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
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

    private void logIn(String phone, String password) {
        d.open(LoginActivity_.class);
        d.type("edt_login_name", phone);
        d.type("edt_login_passwd", password);
        d.click("btn_user_login");
    }

    @Test
    public void signUpCompleteProfileThenMainScreen() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Media.path = picture.getAbsolutePath();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        String phone = newPhone();
        d.open(LoginActivity_.class);
        d.clickLink("tv_user_login_noaccount");
        sms(phone);
        assertEquals(ConfirmPasswdActivty_.class, d.current().getClass());
        d.type("edt_nickname", "new" + phone);
        d.type("edt_passwd", "abcdef");
        d.type("edt_passwd_again", "abcdef");
        d.click("next");
        assertTrue(d.waitFor("跳过"));
        assertEquals(CompletePersonalActivity_.class, d.current().getClass());

        d.click("ivCompletePersonalHead");
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) d.current().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        grid.performItemClick(null, 0, 0);
        d.idle(0);
        d.follow();
        System.out.println("current " + d.current() + " " + d.texts());
        d.settle(2000);
        System.out.println("current " + d.current() + " " + d.texts());
    }
}
