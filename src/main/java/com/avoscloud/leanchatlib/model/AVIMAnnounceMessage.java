/*
 * Typed IM message of type 4 holding a text and an attribute map, bound to the "_lctext" and
 * "_lcattrs" message fields. It can be built empty, from a text and a map, or by parsing the raw
 * JSON content of a plain message. In the parsing case the title becomes the text and five string
 * attributes are copied into a new map.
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
 * 类功能描述：用于发通知公告的消息
 */

@AVIMMessageType(
        type = 4
)
public class AVIMAnnounceMessage extends AVIMTypedMessage {
    @AVIMMessageField(
            name = "_lctext"
    )
    String text;
    @AVIMMessageField(
            name = "_lcattrs"
    )
    Map<String, Object> attrs;

    public AVIMAnnounceMessage() {
    }

    public AVIMAnnounceMessage(String text, Map<String, Object> attrs) {
        this.text = text;
        this.attrs = attrs;
    }


    public AVIMAnnounceMessage(AVIMMessage message) {
        // Bad JSON or any missing key is caught and only logged. Text and attrs can then stay
        // null, or the map can hold only the keys read before the failure.
        try {
            String content = message.getContent();
            JSONObject jsonObject = new JSONObject(content);
            JSONObject jsonAttri = jsonObject.getJSONObject("_lcattrs");
            text = jsonAttri.getString("title");
            attrs = new HashMap<>();
            attrs.put("url", jsonAttri.getString("url"));
            attrs.put("title", jsonAttri.getString("title"));
            attrs.put("time", jsonAttri.getString("time"));
            attrs.put("abstracts", jsonAttri.getString("abstracts"));
            attrs.put("picUrl", jsonAttri.getString("picUrl"));

        } catch (Exception e) {
            Logger.e("AVIMAnnounceMessage build by AVIMMessage failed!!!");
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
