/*
 * Bottom-bar event adding no fields; it only forwards action and tag.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 类功能描述：直播页面 退出直播之前点击了关闭
 */

public class InputBottomBarLiveCloseEvent extends InputBottomBarEvent {

    public InputBottomBarLiveCloseEvent(int action, Object tag) {
        super(action, tag);
    }

}
