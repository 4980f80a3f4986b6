package org.rj.stars;

import android.content.Intent;

import org.junit.Test;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.MyAttentionsActivity_;
import org.rj.stars.server.Store;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StarsScratchTest extends AppTest {
    @Test
    public void look() {
        d.print = true;
        Store.User me = newUser("看客");
        synchronized (server.store()) { server.store().follow(me.id, 1); server.store().follow(me.id, 3); }
        logIn(me);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HomepageNewActivity_.class).putExtra("user_id", 1);
        d.open(HomepageNewActivity_.class, i);
        d.settle(1500);
        d.click("iv_user_avatar");
        d.settle(500);
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog() + " " + d.texts());
        ShadowDialog.getLatestDialog().dismiss();
        d.open(MyAttentionsActivity_.class);
        d.settle(1500);
        d.click("lly_search");
        d.type("edt_search", "王");
        d.settle(300);
        System.out.println("SEARCH " + d.texts());
        d.clickText("王子轩");
        d.settle(2000);
        d.show();
        d.click("iv_more");
        d.settle(300);
        d.show();
    }
}
