package org.rj.stars;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.activity.AVChatActivity;
import com.avoscloud.leanchatlib.activity.ChatRoomActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.MainActivity_;
import org.rj.stars.activities.MyNoticeActivity_;
import org.rj.stars.activities.ServiceConvActivity_;
import org.rj.stars.server.StarServer;
import org.rj.stars.server.Store;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat, the conversation list, the service conversation over socket.io, my notices. */
public class MessageTest extends AppTest {

    /** A logged-in user on the main screen (which opens the IM client and the socket). */
    private Store.User start(String nickname) {
        Store.User me = newUser(nickname);
        logIn(me);
        d.open(MainActivity_.class);
        d.settle(300);
        return me;
    }

    @Test
    public void chatTextShowsHeadsListAndReachesOtherClient() {
        Store.User star = newUser("星星");
        final List<String> received = new ArrayList<>();
        final String starClient = star.im_client_id;
        AVIMMessageManager.registerMessageHandler(AVIMTextMessage.class, new AVIMMessageHandler() {
            @Override
            public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
                if (starClient.equals(client.getClientId())) {
                    received.add(((AVIMTextMessage) message).getText());
                }
            }
        });
        AVIMClient.getInstance(starClient).open(null);
        Store.User me = newUser("小明");
        synchronized (server.store()) {
            star.type = "E";
            server.store().follow(star.id, me.id); // a star chats with the fans it follows
        }
        logIn(me);
        d.open(MainActivity_.class);
        d.open(HomepageNewActivity_.class, new Intent(d.current(), HomepageNewActivity_.class).putExtra("user_id", star.id));
        d.settle(500);
        d.click("layout_send_message");
        assertEquals(ChatRoomActivity.class, d.current().getClass());
        d.settle(300);
        d.type("edt_chat", "你好星星");
        d.click("btn_send_text");
        d.settle(300);
        assertTrue(d.texts(), d.texts().contains("你好星星"));
        assertEquals(List.of("你好星星"), received);
        d.click("iv_conv_emoji");
        ViewPager emojiPages = (ViewPager) d.view("pager_emo");
        assertEquals(3, emojiPages.getAdapter().getCount());
        GridView firstPage = (GridView) emojiPages.getChildAt(0);
        assertEquals(21, firstPage.getAdapter().getCount());
        firstPage.performItemClick(null, 0, 0);
        d.click("btn_send_text");
        d.settle(300);
        assertEquals(List.of("你好星星", "\\ue415"), received);
        d.back(); // closes the emoji panel
        assertEquals(ChatRoomActivity.class, d.current().getClass());
        d.back();
        d.back();
        d.clickText("消息");
        assertTrue(d.waitFor("星星"));
        String list = d.texts();
        assertTrue(list, list.indexOf("\\ue415") > list.indexOf("星小秘"));
    }

    @Test
    public void emptyTextIsNotSent() {
        Store.User other = newUser("路人");
        start("小红");
        AVChatActivity.gotoChatByMenberId(d.current(), other.im_client_id);
        d.follow();
        d.settle(300);
        d.type("edt_chat", "");
        assertEquals(android.view.View.GONE, d.view("btn_send_text").getVisibility());
        d.click("btn_send_text");
        d.settle(200);
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) d.view("fragment_chat_rv_chat");
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void servicePushShowsInServiceConversation() {
        Store.User me = start("小刚");
        long end = System.currentTimeMillis() + 10000;
        while (!server.hub().isOnline(me.id) && System.currentTimeMillis() < end) {
            d.settle(100);
        }
        StarServer.pushServiceMessage(me.id, "欢迎来到星模圈");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        end = System.currentTimeMillis() + 10000;
        while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            d.settle(100);
        }
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        try {
            n.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        d.follow();
        assertEquals(ServiceConvActivity_.class, d.current().getClass());
        assertTrue(d.waitFor("欢迎来到星模圈"));
    }

    @Test
    public void myNoticesListTheSeededNotice() {
        start("小丽");
        d.clickText("消息");
        d.clickText("活动通知");
        assertEquals(MyNoticeActivity_.class, d.current().getClass());
        assertTrue(d.waitFor("夏日星模选拔赛"));
    }

    @Test
    public void pushOfNewGiftCountsOnMessagesHead() {
        Store.User me = start("小芳");
        Context app = RuntimeEnvironment.getApplication();
        d.clickText("消息");
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_CONTENT_TYPE, "1001")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "你收到了一个礼物")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"user_id\":" + me.id + "}"));
        assertTrue(d.waitFor("礼物 | 1"));
    }

    @Test
    public void openingAPushNotificationWithoutExtrasLeavesTheAppRunning() {
        start("小青");
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 1));
        d.idle(0);
        assertEquals(MainActivity_.class, d.current().getClass());
    }
}
