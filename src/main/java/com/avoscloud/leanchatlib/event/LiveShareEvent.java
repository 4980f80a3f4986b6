/*
 * Bottom-bar event with no extra data beyond action and tag.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 类功能描述：分享事件
 */

public class LiveShareEvent extends InputBottomBarEvent {
    public LiveShareEvent(int action, Object tag) {
        super(action, tag);
    }
}
