package com.avoscloud.leanchatlib.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avoscloud.leanchatlib.activity.ChatRoomActivity;
import com.avoscloud.leanchatlib.event.ImTypeLiveMessageEvent;
import com.avoscloud.leanchatlib.event.ImTypeMessageEvent;
import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;
import com.avoscloud.leanchatlib.utils.Constants;
import com.avoscloud.leanchatlib.utils.NotificationUtils;

import de.greenrobot.event.EventBus;

import org.rj.stars.R;
import org.rj.stars.beans.UserBean;
import org.rj.stars.im.IMHelper;
import org.rj.stars.utils.Constant;
import org.rj.stars.utils.RedDotUtil;

/**
 * 收到的聊天消息：直播间消息转给直播页面；私聊消息记入会话表、计未读、通知栏提醒并通知页面
 */
public class MessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {
    @Override
    public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
        Context context = ChatManager.getContext();
        String selfId = ChatManager.getInstance().getSelfId();
        if (message == null || selfId == null || !selfId.equals(client.getClientId())) {
            return;
        }
        if (isLiveMessage(message, conversation)) {
            ImTypeLiveMessageEvent event = new ImTypeLiveMessageEvent();
            event.conversation = conversation;
            event.message = message;
            EventBus.getDefault().post(event);
            return;
        }
        if (selfId.equals(message.getFrom())) {
            return;
        }
        RoomsTable roomsTable = ChatManager.getInstance().getRoomsTable();
        roomsTable.insertRoom(conversation.getConversationId());
        roomsTable.insertConversation(conversation);
        roomsTable.insertMessage(message);
        boolean showNotification = NotificationUtils.isShowNotification(conversation.getConversationId());
        if (ConversationHelper.isESQ(conversation)) {
            if (showNotification) {
                RedDotUtil.incrCount(context, Constant.NEW_ESQ, 1);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.NEW_ESQ_ACTION));
            }
        } else {
            increaseUnreadCount(context, message);
        }
        if (showNotification) {
            sendNotification(context, message, conversation);
        }
        sendEvent(message, conversation);
    }

    /**
     * 直播间（暂态会话）的消息和直播消息类型（55、56、100 以上）
     */
    private static boolean isLiveMessage(AVIMTypedMessage message, AVIMConversation conversation) {
        int type = message.getMessageType();
        return conversation.isTransient() || type >= 100 || type == 55 || type == 56;
    }

    public static void sendNotification(Context context, AVIMTypedMessage message, AVIMConversation conversation) {
        String title;
        if (ConversationHelper.isESQ(conversation)) {
            title = context.getString(R.string.xingxiaomi);
        } else {
            UserBean user = AVUserCacheUtils.getCachedUser(ConversationHelper.otherIdOfConversation(conversation));
            title = user != null ? user.getNickname() : context.getString(R.string.noti_new_message_ticker);
        }
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.putExtra(Constants.CONVERSATION_ID, conversation.getConversationId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationUtils.showNotification(context, title, MessageHelper.outlineOfMsg(message), intent);
    }

    /**
     * 会话未读数加一，并通知首页更新未读
     */
    public static void increaseUnreadCount(Context context, AVIMTypedMessage message) {
        RoomsTable roomsTable = ChatManager.getInstance().getRoomsTable();
        if (roomsTable != null) {
            roomsTable.increaseUnreadCount(message.getConversationId());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(IMHelper.UNREAD_MESSAGE));
    }

    public static void sendEvent(AVIMTypedMessage message, AVIMConversation conversation) {
        ImTypeMessageEvent event = new ImTypeMessageEvent();
        event.message = message;
        event.conversation = conversation;
        EventBus.getDefault().post(event);
    }
}
