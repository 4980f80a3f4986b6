/*
 * Carries a gift-vote announcement as a typed chat message registered under type 56, with its text
 * and attribute map mapped to the "_lctext" and "_lcattrs" fields. It is either built directly
 * from text and attributes or rebuilt from a generic received message by parsing its JSON content.
 * When rebuilt, seven known attributes are copied and the gift path also becomes the text.
 */
package com.avoscloud.leanchatlib.model;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.baseproject.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义消息：礼物投票公告
 */
@AVIMMessageType(type = 56)
public class AVIMLiveAnnounceGiftVoteMessage extends AVIMTypedMessage {

    public AVIMLiveAnnounceGiftVoteMessage() {
    }

    public AVIMLiveAnnounceGiftVoteMessage(String text, Map<String, Object> attrs) {
        this.text = text;
        this.attrs = attrs;
    }

    /**
     * Parses the raw content as JSON and reads the "_lcattrs" object; uid and popularity are read
     * as ints and the rest as strings. Bad JSON or any missing key throws, which is only logged,
     * so attrs may stay null or hold just the keys read before the failure, and text stays null.
     */
    public AVIMLiveAnnounceGiftVoteMessage(AVIMMessage message) {
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            JSONObject attr = jsonObject.getJSONObject("_lcattrs");
            attrs = new HashMap<>();
            attrs.put("uid", attr.getInt("uid"));
            attrs.put("nickname", attr.getString("nickname"));
            attrs.put("avatar", attr.getString("avatar"));
            attrs.put("type", attr.getString("type"));
            attrs.put("giftName", attr.getString("giftName"));
            attrs.put("giftPath", attr.getString("giftPath"));
            attrs.put("popularity", attr.getInt("popularity"));

            text = attr.getString("giftPath");
        } catch (Exception e) {
            Logger.e("AVIMLiveGiftMessage build by AVIMMessage failed!!!");
        }
    }

    @AVIMMessageField(name = "_lctext")
    String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    @AVIMMessageField(name = "_lcattrs")
    Map<String, Object> attrs;
}
