package com.avoscloud.leanchatlib.event;

/**
 * 类功能描述：输入栏上的操作事件，tag 为所在会话的 id
 */
public class InputBottomBarEvent {
    public static final int INPUTBOTTOMBAR_IMAGE_ACTION = 0;
    public static final int INPUTBOTTOMBAR_CAMERA_ACTION = 1;
    public static final int INPUTBOTTOMBAR_VIDEO_ACTION = 2;
    public static final int INPUTBOTTOMBAR_SEND_TEXT_ACTION = 4;
    public static final int INPUTBOTTOMBAR_SEND_AUDIO_ACTION = 5;
    public static final int INPUTBOTTOMBAR_SEND_GIFT_ACTION = 6;

    public int eventAction;
    public Object tag;

    public InputBottomBarEvent(int action, Object tag) {
        this.eventAction = action;
        this.tag = tag;
    }
}
