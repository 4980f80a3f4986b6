/*
 * Holds one chat message (a timestamp row, or a text, image or gift message) and converts it to
 * and from the JSON sent over the wire. Direction and status are local fields that are never read
 * from or written to JSON, so a parsed message stays RECEIVED and STATUS_SENDING until they are
 * set.
 */
package org.rj.stars.im;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 消息<br>
 *
 */
public class Message {

    /**
     * json格式(携带图片信息)
     * <br>{@code "text":"hello","image":"#base64URL","created":144826481,type":1}
     * <p>
     * 不携带图片信息
     * <br>{@code "text":"hello","created":144826481,type":1}
     * <p>
     * 携带礼物信息
     * <br> {@code "gift":{"amount":5, "gift":{"id":1,"image_url":"[http://....",price:1,audioId:1}},"created":144826481,type":1
     */
    private String text;
    private String image;
    private MessageGift gift;
    private int created;    //单位秒
    private int direction;     //0收到 1在发 100时间
    private int status;     //0Sending 1成功 2失败
    private int type;

    /**
     * Empty text or image values are skipped, and image wins over gift, so input with both keeps
     * only the image. A JSONException stops parsing, but the partly filled message is still
     * returned.
     */
    public static Message createFromJson(JSONObject jsonObject) {
        Message message = new Message();
        try {
            if (jsonObject.has("text") && !TextUtils.isEmpty(jsonObject.getString("text"))) {
                message.setText(jsonObject.getString("text"));
            }
            if (jsonObject.has("image") && !TextUtils.isEmpty(jsonObject.getString("image"))) {
                message.setImage(jsonObject.getString("image"));
            } else if (jsonObject.has("gift") && !TextUtils.isEmpty(jsonObject.getString("gift"))) {
                message.setGift(MessageGift.createFromJson(jsonObject.getJSONObject("gift")));
            }
            if (jsonObject.has("created")) {
                message.setCreated(jsonObject.getInt("created"));
            }
            if (jsonObject.has("type")) {
                message.setType(jsonObject.getInt("type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    public JSONObject toJsonObject() throws JSONException {
        // type and created are always written. Of the content fields, only the first non-null one
        // of text, image and gift is written, so a message with both text and an image is sent
        // with only its text.
        JSONObject jsonObject = new JSONObject().put("type", type).put("created",created);
        if (text != null) {
            jsonObject.put("text", text);
        } else if (image != null) {
            jsonObject.put("image", image);
        } else if (gift != null) {
            jsonObject.put("gift",gift.toJsonObject());
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "Message{" +
                "text='" + text + '\'' +
                ", image='" + image + '\'' +
                ", gift=" + gift +
                ", created=" + created +
                ", direction=" + direction +
                ", status=" + status +
                ", type=" + type +
                '}';
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public MessageGift getGift() {
        return gift;
    }

    public int getCreated() {
        return created;
    }

    public int getDirection() {
        return direction;
    }

    public int getStatus() {
        return status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setGift(MessageGift gift) {
        this.gift = gift;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
