/*
 * Typed IM message of type 102 for a gift shown on the shared screen, binding an attribute map to
 * "_lcattrs" and a text to "_lctext". The message-based constructor parses the raw JSON content
 * into a fresh map. It copies uid and popularity as ints and five other attributes as strings, and
 * it uses the gift path as the text.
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
 * 类功能描述：公屏送礼消息
 */

@AVIMMessageType(
        type = 102
)
public class AVIMLiveGiftMessage extends AVIMTypedMessage {
    @AVIMMessageField(
            name = "_lcattrs"
    )
    Map<String, Object> attrs;
    @AVIMMessageField(
            name = "_lctext"
    )
    String text;

    public AVIMLiveGiftMessage() {
    }

    public AVIMLiveGiftMessage(String text, Map<String, Object> attrs) {
        this.text = text;
        this.attrs = attrs;
    }

    public AVIMLiveGiftMessage(AVIMMessage message) {
        // Bad JSON, a missing key or an unconvertible value is caught and only logged. The text is
        // set last, so after any failure it stays null, while attrs may be null or partly filled.
        try {
            String content = message.getContent();
            JSONObject jsonObject = new JSONObject(content);
            JSONObject jsonAttri = jsonObject.getJSONObject("_lcattrs");
            attrs = new HashMap<>();
            attrs.put("uid", jsonAttri.getInt("uid"));
            attrs.put("nickname", jsonAttri.getString("nickname"));
            attrs.put("avatar", jsonAttri.getString("avatar"));
            attrs.put("type", jsonAttri.getString("type"));
            attrs.put("giftName", jsonAttri.getString("giftName"));
            attrs.put("giftPath", jsonAttri.getString("giftPath"));
            attrs.put("popularity", jsonAttri.getInt("popularity"));

            text = jsonAttri.getString("giftPath");

        } catch (Exception e) {
            Logger.e("AVIMLiveGiftMessage build by AVIMMessage failed!!!");
        }
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return this.attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }
}
