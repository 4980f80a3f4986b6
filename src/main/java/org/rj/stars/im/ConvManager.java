package org.rj.stars.im;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.rj.stars.beans.UserBean;
import org.rj.stars.db.DBHelper;

/**
 *
 * 当前用户的会话（经 socket 收发的私信与客服消息），按对方用户 id 管理<br>
 *
 */
public class ConvManager {
    private static ConvManager instance;
    private Context mContext;
    private final Map<Integer, Conversation> conversations = new LinkedHashMap<Integer, Conversation>();

    private ConvManager(Context context) {
        mContext = context.getApplicationContext();
        DBHelper.getInstance(mContext).getConversationList(this);
    }

    public static synchronized ConvManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConvManager(context);
        }
        return instance;
    }

    public Conversation getConversation(int userId) {
        return conversations.get(userId);
    }

    /**
     * 与该用户的会话，没有就新建（并记下该用户）
     */
    public Conversation create(UserBean user) {
        Conversation conversation = conversations.get(user.getId());
        if (conversation == null) {
            DBHelper.getInstance(mContext).addUser(user);
            conversation = new Conversation(mContext, user);
            conversations.put(user.getId(), conversation);
        }
        return conversation;
    }

    /**
     * 由本地库中的会话记录建会话
     */
    public Conversation create(UserBean user, String lastMessage, int time, int unread) {
        Conversation conversation = new Conversation(mContext, user, lastMessage, time, unread);
        conversations.put(user.getId(), conversation);
        return conversation;
    }

    public void openConversation(Conversation conversation) {
        conversation.open();
        sendUnreadMsgBoard();
    }

    public void closeConversation(Conversation conversation) {
        conversation.close();
    }

    public void deleteConversation(int userId) {
        conversations.remove(userId);
        DBHelper.getInstance(mContext).deleteConversation(userId);
        sendUnreadMsgBoard();
    }

    /**
     * 退出登录时清空
     */
    public void clear() {
        conversations.clear();
    }

    /**
     * 广播未读消息总数（extra "count"）
     */
    public void sendUnreadMsgBoard() {
        int count = 0;
        for (Conversation conversation : conversations.values()) {
            count += conversation.getUnreadCount();
        }
        Intent intent = new Intent(IMHelper.UNREAD_MESSAGE);
        intent.putExtra("count", count);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
}
