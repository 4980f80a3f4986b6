/*
 * Bottom-bar event carrying the text to send; action and tag go to the parent constructor.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 类功能描述：直播间发送文字消息
 */

public class InputBottomBarLiveTextEvent extends InputBottomBarEvent {

    public String sendContent;

    public InputBottomBarLiveTextEvent(int action, String sendContent, Object tag) {
        super(action, tag);
        this.sendContent = sendContent;
    }
}
