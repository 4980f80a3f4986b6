/*
 * Carries an announcement-opened notice as a typed chat message registered under type 55, mapping
 * text and attributes to the "_lcattrs" and "_lctext" fields. It is built from text and
 * attributes, or rebuilt from a generic received message's JSON content.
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
 * 自定义消息：公告开启
 */
@AVIMMessageType(type = 55)
public class AVIMLiveAnnounceOpenedMessage extends AVIMTypedMessage {

    public AVIMLiveAnnounceOpenedMessage() {
    }

    public AVIMLiveAnnounceOpenedMessage(String text, Map<String, Object> attrs) {
        this.text = text;
        this.attrs = attrs;
    }

    /**
     * Only the attribute map is rebuilt here: aid, rid, num and rank are read as ints and title as
     * a string. A parse failure or missing key is logged, leaving attrs null or partly filled.
     */
    public AVIMLiveAnnounceOpenedMessage(AVIMMessage message) {
        super();
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            JSONObject attr = jsonObject.getJSONObject("_lcattrs");
            attrs = new HashMap<>();
            attrs.put("aid", attr.getInt("aid"));
            attrs.put("title", attr.getString("title"));
            attrs.put("rid", attr.getInt("rid"));
            attrs.put("num", attr.getInt("num"));
            attrs.put("rank", attr.getInt("rank"));
        } catch (Exception e) {
            Logger.e("AVIMLiveAnnounceOpenedMessage build by AVIMMessage failed!!!");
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
