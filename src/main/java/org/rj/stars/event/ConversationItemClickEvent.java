package org.rj.stars.event;

/**
 * 最近会话列表中点击了一个会话
 */
public class ConversationItemClickEvent {
    public String conversationId;
}
