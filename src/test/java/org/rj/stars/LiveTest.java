package org.rj.stars;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avoscloud.leanchatlib.model.AVIMLiveSystemMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoom;
import com.tencent.av.sdk.AVRoomMulti;

import org.junit.Test;
import org.rj.stars.activities.ContributionActivity_;
import org.rj.stars.activities.MainActivity_;
import org.rj.stars.live.qcloud.activities.LiveAnchorActivity;
import org.rj.stars.live.qcloud.activities.LiveAudienceActivity;
import org.rj.stars.server.Store;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live rooms. The other side of a live (the second device) talks to the server and the chat hub directly. */
public class LiveTest extends AppTest {

    /** The device knows where it is (an anchor's start sends the position). */
    private static void locate() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.4);
        here.setLatitude(39.9);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** A LiveService call of another device, logged in as u: the "result" of the answer. */
    private JsonElement call(Store.User u, String pathAndQuery) {
        String token;
        synchronized (server.store()) {
            token = server.store().newToken(u);
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/v2" + pathAndQuery)
                    .openConnection();
            c.setRequestProperty("token", token);
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("result");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private JsonArray liveList(Store.User u) {
        return call(u, "/live/list?sinceTime=0").getAsJsonArray();
    }

    /** Main screen's live tab, then the live menu's "直播". */
    private void openLiveCreate() {
        ((ViewGroup) d.view("tab_menu_container")).getChildAt(2).performClick();
        d.idle(0);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.lly_live).performClick();
        d.follow();
    }

    @Test
    public void starStartsLiveViewerJoinsAnchorEnds() {
        Store.User anchor = newStar("主播甲");
        Store.User viewer = newUser("观众乙");
        logIn(anchor);
        locate();
        d.open(MainActivity_.class);
        d.settle(300);
        openLiveCreate();
        d.type("edt_comment", "今晚唱歌");
        d.click("lly_friend"); // no share on start: sharing would wait for the share app to return
        d.click("btn_start_live");
        assertTrue(d.waitFor("0 在看"));
        assertEquals(LiveAnchorActivity.class, d.current().getClass());
        d.settle(1000);
        JsonObject head = liveList(viewer).get(0).getAsJsonObject();
        assertEquals("今晚唱歌", head.get("subject").getAsString());
        int liveId = head.get("id").getAsInt();

        call(viewer, "/live/room/enter?liveId=" + liveId);
        assertTrue(d.waitFor("观众乙进入了直播间"));

        d.click("iv_live_close");
        d.click("btn_dialog_ok");
        assertTrue(d.waitFor("直播已结束"));
        for (JsonElement e : liveList(viewer)) {
            assertTrue(e.getAsJsonObject().get("id").getAsInt() != liveId);
        }
    }

    private int liveElsewhere;

    /** The anchor's device: a started live (chat room and video room), and what its chat client receives. */
    private AVIMConversation startLiveElsewhere(Store.User anchor, String subject, final List<String> received) {
        JsonObject prep = call(anchor, "/live/2/prepare?cloudType=0").getAsJsonObject();
        liveElsewhere = prep.get("liveId").getAsInt();
        final AVIMClient im = AVIMClient.getInstance(anchor.im_client_id);
        im.open(null);
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new AVIMMessageHandler() {
            @Override
            public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
                if (client == im) {
                    received.add(((AVIMTypedMessage) message).getMessageType() + " " + message.getContent());
                }
            }
        });
        final AVIMConversation[] conv = new AVIMConversation[1];
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("isTransient", true);
        im.createConversation(Arrays.asList(anchor.im_client_id), "Live-" + anchor.id, attrs, true,
                new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation c, AVIMException e) {
                        conv[0] = c;
                    }
                });
        d.settle(100);
        AVContext.Config config = new AVContext.Config();
        config.identifier = String.valueOf(anchor.id);
        AVContext av = AVContext.createContext(config);
        av.startContext(RuntimeEnvironment.getApplication(), new AVContext.StartContextCompleteCallback() {
            @Override
            protected void OnComplete(int result) {
            }
        });
        av.enterRoom(AVRoom.AV_ROOM_MULTI, new AVRoomMulti.Delegate() {
        }, new AVRoomMulti.EnterRoomParam(prep.get("roomId").getAsInt()));
        call(anchor, "/live/2/start?id=" + prep.get("liveId").getAsInt() + "&cloudType=0&roomId=" + prep.get("roomId").getAsInt()
                + "&convId=" + conv[0].getConversationId() + "&subject=" + subject + "&longitude=0&latitude=0&liveUrl=");
        return conv[0];
    }

    private static boolean has(List<String> received, String prefix, String text) {
        for (String m : new ArrayList<>(received)) {
            if (m.startsWith(prefix) && m.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void viewerEntersSendsTextAndGiftThenIsShutUp() {
        Store.User anchor = newStar("主播丙");
        Store.User viewer = newUser("观众丁");
        synchronized (server.store()) {
            viewer.coins = 100;
        }
        List<String> anchorGot = new ArrayList<>();
        AVIMConversation room = startLiveElsewhere(anchor, "sing", anchorGot);
        logIn(viewer);
        d.open(MainActivity_.class);
        assertTrue(d.waitFor("sing"));
        d.clickText("sing");
        assertEquals(LiveAudienceActivity.class, d.current().getClass());
        d.settle(2500);
        assertTrue(anchorGot.toString(), has(anchorGot, "106", "观众丁"));
        assertTrue(d.texts(), !d.texts().contains("正在进入直播间") && d.texts().contains("1 在看"));

        d.back(); // asks, then leaves the room; entering again works
        assertTrue(d.texts(), d.texts().contains("确定要退出直播"));
        d.click("btn_dialog_ok");
        d.settle(500);
        assertEquals(MainActivity_.class, d.current().getClass());
        d.clickText("sing");
        assertEquals(LiveAudienceActivity.class, d.current().getClass());
        d.settle(2500);
        assertTrue(d.texts(), !d.texts().contains("进入直播间失败") && d.texts().contains("1 在看"));

        d.click("iv_live_chat");
        d.type("edt_chat", "主播好");
        d.click("btn_send_text");
        d.settle(300);
        assertTrue(anchorGot.toString(), has(anchorGot, "101", "主播好"));

        d.click("iv_live_gift");
        d.clickText("鲜花");
        d.click("btn_send_gift");
        d.settle(1000);
        assertTrue(anchorGot.toString(), has(anchorGot, "102", "鲜花"));
        synchronized (server.store()) {
            assertEquals(99, viewer.coins);
        }
        d.back(); // closes the gift pan
        d.click("rl_popularity"); // the board's header holds the room's running total
        assertEquals(ContributionActivity_.class, d.current().getClass());
        assertTrue(d.waitFor("观众丁"));
        assertTrue(d.texts(), d.texts().contains("总人气: 1"));
        d.back();

        // the anchor shuts the viewer up, as LiveChatFragment does: server first, then a system message (1003)
        call(anchor, "/live/shutupCurAudience?targetUid=" + viewer.id);
        AVIMLiveSystemMessage shutup = new AVIMLiveSystemMessage();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("uid", anchor.id);
        attrs.put("nickname", anchor.nickname);
        attrs.put("msgId", 1003);
        attrs.put("shutupUid", viewer.id);
        attrs.put("shutupNickname", viewer.nickname);
        attrs.put("text", viewer.nickname + "已被禁言！");
        shutup.setAttrs(attrs);
        room.sendMessage(shutup, 0, null);
        assertTrue(d.waitFor("观众丁被禁言"));
        d.click("iv_live_chat");
        assertEquals("你已被禁言！", d.toast());

        call(anchor, "/live/close?liveId=" + liveElsewhere);
    }
}
