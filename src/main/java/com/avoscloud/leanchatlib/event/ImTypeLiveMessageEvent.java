/*
 * Pairs a typed instant message with its conversation in two public, mutable fields.
 */
package com.avoscloud.leanchatlib.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * 类功能描述：直播对话消息事件
 */

public class ImTypeLiveMessageEvent {
    public AVIMConversation conversation;
    public AVIMTypedMessage message;

}
