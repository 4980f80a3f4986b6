package com.avoscloud.leanchatlib.model;

import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * 自定义消息：直播间点赞（冒爱心），只有类型没有内容
 */
@AVIMMessageType(type = 104)
public class AVIMLiveLikeMessage extends AVIMTypedMessage {

    public AVIMLiveLikeMessage() {
    }
}
