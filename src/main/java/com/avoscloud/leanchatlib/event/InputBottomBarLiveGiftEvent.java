/*
 * Bottom-bar event carrying a live gift bean and a combo id string; action and tag go to the
 * parent constructor unchanged.
 */
package com.avoscloud.leanchatlib.event;

import org.rj.stars.beans.LiveGiftBean;

/**
 * 类功能描述：连击送礼的礼物点击事件
 */

public class InputBottomBarLiveGiftEvent extends InputBottomBarEvent {
    public LiveGiftBean giftBean;
    public String hitComboId;

    public InputBottomBarLiveGiftEvent(int action, LiveGiftBean giftBean, Object tag, String hitComboId) {
        super(action, tag);
        this.giftBean = giftBean;
        this.hitComboId = hitComboId;
    }
}
