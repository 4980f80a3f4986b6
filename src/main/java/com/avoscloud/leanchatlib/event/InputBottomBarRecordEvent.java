package com.avoscloud.leanchatlib.event;

/**
 * 类功能描述：聊天页面录好了一段语音
 */
public class InputBottomBarRecordEvent extends InputBottomBarEvent {
    public String audioPath;
    public int audioDuration;

    public InputBottomBarRecordEvent(int action, String path, int duration, Object tag) {
        super(action, tag);
        this.audioPath = path;
        this.audioDuration = duration;
    }
}
