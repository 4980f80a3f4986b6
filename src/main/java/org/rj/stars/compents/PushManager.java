package org.rj.stars.compents;

import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.utils.NotificationUtils;

import org.rj.stars.StarApplication;

/**
 * 当前用户的聊天消息推送：退出登录时退订，本机不再收该用户的消息与通知
 */
public class PushManager {
    private static PushManager pushManager;

    public static synchronized PushManager getInstance() {
        if (pushManager == null) {
            pushManager = new PushManager();
        }
        return pushManager;
    }

    public void unsubscribeCurrentUserChannel() {
        ChatManager.getInstance().closeWithCallback(null);
        NotificationUtils.cancelNotification(StarApplication.getInstance());
    }
}
