package com.avoscloud.leanchatlib.controller;

import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avoscloud.leanchatlib.model.AVIMAnnounceMessage;
import com.avoscloud.leanchatlib.model.AVIMGiftMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveAnnounceGiftVoteMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveAnnounceOpenedMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveFinishMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveGiftMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveHeartBeatMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveJoinMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveLeftMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveLikeMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveSystemMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveTextMessage;
import com.avoscloud.leanchatlib.model.ConversationType;
import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.services.UserService;
import org.rj.stars.utils.SessionManager;

/**
 * 聊天的入口：当前用户的 im client（打开/关闭）、单聊会话的查找与创建、最近会话表
 */
public class ChatManager {
    private static ChatManager chatManager;

    private String selfId;
    private RoomsTable roomsTable;
    private volatile boolean connect = false;

    public interface ConnectionListener {
        void onConnectionChanged(boolean connect);
    }

    // the message types and the handler of received messages are registered once, when the class is loaded
    static {
        AVIMMessageManager.registerAVIMMessageType(AVIMAnnounceMessage.class);
        AVIMMessageManager.registerAVIMMessageType(AVIMGiftMessage.class);
        AVIMMessageManager.registerAVIMMessageType(AVIMLiveAnnounceOpenedMessage.class);
        AVIMMessageManager.registerAVIMMessageType(AVIMLiveAnnounceGiftVoteMessage.class);
        AVIMMessageManager.registerAVIMMessageType(AVIMLiveTextMessage.class);
        AVIMMessageManager.registerAVIMMessageType(AVIMLiveGiftMessage.class);
        AVIMMessageManager.registerAVIMMessageType(AVIMLiveSystemMessage.class);
        AVIMMessageManager.registerAVIMMessageType(AVIMLiveLikeMessage.class);
        AVIMMessageManager.registerAVIMMessageType(AVIMLiveFinishMessage.class);
        AVIMMessageManager.registerAVIMMessageType(AVIMLiveJoinMessage.class);
        AVIMMessageManager.registerAVIMMessageType(AVIMLiveLeftMessage.class);
        AVIMMessageManager.registerAVIMMessageType(AVIMLiveHeartBeatMessage.class);
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new MessageHandler());
    }

    private ChatManager() {
    }

    public static synchronized ChatManager getInstance() {
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        return chatManager;
    }

    public static Context getContext() {
        return StarApplication.getInstance();
    }

    /**
     * 用当前登录用户的 im client id 设置并打开 client
     */
    public static void initClientId() {
        UserBean user = SessionManager.getmInstance(getContext()).getUser();
        if (user != null && !TextUtils.isEmpty(user.getIm_client_id())) {
            ChatManager manager = getInstance();
            manager.setupManagerWithUserId(user.getIm_client_id());
            manager.openClient(null);
        }
    }

    public void setupManagerWithUserId(String clientId) {
        this.selfId = clientId;
        this.roomsTable = RoomsTable.getInstanceByUserId(clientId);
    }

    public void openClient(final AVIMClientCallback callback) {
        AVIMClient.getInstance(selfId).open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                connect = (e == null);
                if (callback != null) {
                    callback.done(client, e);
                }
            }
        });
    }

    public void closeWithCallback(final AVIMClientCallback callback) {
        if (TextUtils.isEmpty(selfId)) {
            return;
        }
        AVIMClient.getInstance(selfId).close(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                connect = false;
                if (callback != null) {
                    callback.done(client, e);
                }
            }
        });
        selfId = null;
        roomsTable = null;
    }

    public String getSelfId() {
        return selfId;
    }

    public boolean isConnect() {
        return connect;
    }

    public RoomsTable getRoomsTable() {
        return roomsTable;
    }

    /**
     * 取与该用户的单聊会话，没有就创建
     */
    public void fetchConversationWithUserId(final String userId, final AVIMConversationCreatedCallback callback) {
        if (TextUtils.isEmpty(selfId) || TextUtils.isEmpty(userId)) {
            callback.done(null, new AVIMException(4103, "no client id"));
            return;
        }
        final AVIMClient client = AVIMClient.getInstance(selfId);
        final List<String> members = Arrays.asList(userId);
        client.getQuery()
                .withMembers(members, true)
                .whereEqualTo(ConversationType.ATTR_TYPE_KEY, ConversationType.Single.getValue())
                .findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> conversations, AVIMException e) {
                        if (e != null) {
                            callback.done(null, e);
                        } else if (conversations != null && !conversations.isEmpty()) {
                            callback.done(conversations.get(0), null);
                        } else {
                            Map<String, Object> attrs = new HashMap<String, Object>();
                            attrs.put(ConversationType.TYPE_KEY, ConversationType.Single.getValue());
                            client.createConversation(members, "", attrs, false, callback);
                        }
                    }
                });
    }

    /**
     * 缓存该用户，并取与其的单聊会话
     */
    public void fetchConversationWithUserHolder(UserService.UserInfoHolder userInfoHolder,
                                                AVIMConversationCreatedCallback callback) {
        AVUserCacheUtils.cacheUser(userInfoHolder);
        fetchConversationWithUserId(userInfoHolder.getUser().getIm_client_id(), callback);
    }
}
