package com.avoscloud.leanchatlib.controller;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avoscloud.leanchatlib.model.ConversationType;

import java.util.List;

import org.rj.stars.utils.NetworkManager;

/**
 * 会话的类型与成员
 */
public class ConversationHelper {

    /**
     * 是否是与客服（星小秘）的会话
     */
    public static boolean isESQ(AVIMConversation conversation) {
        return conversation.getMembers().contains(NetworkManager.ESQ_CLIENTID);
    }

    /**
     * 单聊中对方的 client id
     */
    public static String otherIdOfConversation(AVIMConversation conversation) {
        List<String> members = conversation.getMembers();
        String selfId = ChatManager.getInstance().getSelfId();
        for (String member : members) {
            if (!member.equals(selfId)) {
                return member;
            }
        }
        return "";
    }

    public static ConversationType typeOfConversation(AVIMConversation conversation) {
        Object type = conversation.getAttribute(ConversationType.TYPE_KEY);
        if (type instanceof Number) {
            return ConversationType.fromInt(((Number) type).intValue());
        }
        return conversation.getMembers().size() == 2 ? ConversationType.Single : ConversationType.Group;
    }
}
