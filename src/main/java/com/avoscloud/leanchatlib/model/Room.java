package com.avoscloud.leanchatlib.model;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.List;

/**
 * 最近会话列表中的一项：会话、未读数、最后一条消息
 * （会话与消息不进 json 缓存，由 ConversationManager 重新取）
 */
public class Room {
    private String conversationId;
    private int unreadCount;
    private long lastModifyTime;
    private transient AVIMConversation conversation;
    private transient AVIMMessage lastMessage;

    public Room() {
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public AVIMConversation getConversation() {
        return conversation;
    }

    public void setConversation(AVIMConversation conversation) {
        this.conversation = conversation;
    }

    public AVIMMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(AVIMMessage lastMessage) {
        this.lastMessage = lastMessage;
        if (lastMessage != null && lastMessage.getTimestamp() > lastModifyTime) {
            lastModifyTime = lastMessage.getTimestamp();
        }
    }

    public interface MultiRoomsCallback {
        void done(List<Room> roomList, AVException exception);
    }
}
