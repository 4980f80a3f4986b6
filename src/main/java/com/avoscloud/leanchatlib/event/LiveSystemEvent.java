/*
 * Bottom-bar event carrying a content string; action and tag go to the parent constructor.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 类功能描述：直播 系统消息事件
 */

public class LiveSystemEvent extends InputBottomBarEvent {

    public String sendContent;

    public LiveSystemEvent(int action, String sendContent, Object tag) {
        super(action, tag);
        this.sendContent = sendContent;
    }
}
