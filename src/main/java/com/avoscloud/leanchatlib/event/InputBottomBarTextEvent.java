package com.avoscloud.leanchatlib.event;

/**
 * 类功能描述：聊天页面发送文字消息
 */
public class InputBottomBarTextEvent extends InputBottomBarEvent {
    public String sendContent;

    public InputBottomBarTextEvent(int action, String sendContent, Object tag) {
        super(action, tag);
        this.sendContent = sendContent;
    }
}
