/*
 * Bottom-bar event that adds a gift bean; action and tag go to the parent constructor.
 */
package com.avoscloud.leanchatlib.event;

import org.rj.stars.beans.GiftBean;

/**
 * 类功能描述：发送礼物
 */

public class InputBottomBarGiftEvent extends InputBottomBarEvent {
    public GiftBean giftBean;

    public InputBottomBarGiftEvent(int action, GiftBean giftBean, Object tag) {
        super(action, tag);
        this.giftBean = giftBean;
    }
}
