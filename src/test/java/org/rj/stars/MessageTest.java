package org.rj.stars;

import android.content.Intent;

import org.junit.Test;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.MainActivity_;
import org.rj.stars.server.Store;
import org.robolectric.RuntimeEnvironment;

public class MessageTest extends AppTest {

    @Test
    public void chatFromStarHomepage() {
        Store.User me = newUser("小明");
        Store.User star = newUser("星星");
        synchronized (server.store()) {
            star.type = "E";
            server.store().follow(star.id, me.id);
        }
        logIn(me);
        d.print = true;
        d.open(MainActivity_.class);
        d.settle(500);
        com.avoscloud.leanchatlib.activity.AVChatActivity.gotoChatByMenberId(d.current(), star.im_client_id);
        d.follow();
        d.settle(500);
        d.show();
        d.type("edt_chat", "你好");
        d.click("btn_send_text");
        d.settle(300);
        d.show();
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) d.view("fragment_chat_rv_chat");
        System.out.println("DBG items=" + rv.getAdapter().getItemCount() + " children=" + rv.getChildCount() + " h=" + rv.getHeight() + " edit=" + ((android.widget.TextView) d.view("edt_chat")).getText()+ " vis=" + d.view("edt_chat").getVisibility() + " w=" + d.view("edt_chat").getWidth());
        d.back();
        d.settle(500);
        d.back();
        d.settle(500);
        d.show();
    }
}
