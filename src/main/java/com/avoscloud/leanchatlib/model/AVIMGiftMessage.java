package com.avoscloud.leanchatlib.model;

import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.HashMap;
import java.util.Map;

import org.rj.stars.beans.GiftBean;

/**
 * 自定义消息：私聊送礼，text 为礼物图片地址，attrs 带礼物信息
 */
@AVIMMessageType(type = 3)
public class AVIMGiftMessage extends AVIMTypedMessage {

    @AVIMMessageField(name = "_lctext")
    String text;

    @AVIMMessageField(name = "_lcattrs")
    Map<String, Object> attrs;

    public AVIMGiftMessage() {
    }

    public AVIMGiftMessage(GiftBean gift) {
        attrs = new HashMap<>();
        attrs.put("giftId", gift.getId());
        attrs.put("giftName", gift.getName());
        attrs.put("giftPath", gift.getImage_url());
        attrs.put("popularity", gift.getPopularity());
        text = gift.getImage_url();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }
}
