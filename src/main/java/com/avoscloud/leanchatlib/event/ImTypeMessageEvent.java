package com.avoscloud.leanchatlib.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * 类功能描述：私聊会话收到（或转入）一条消息
 */
public class ImTypeMessageEvent {
    public AVIMConversation conversation;
    public AVIMTypedMessage message;
}
