/*
 * Pairs a gift with an amount and maps the pair to JSON. Gson handles the string forms and
 * createFromJson, and toJsonObject builds the object by hand.
 */
package org.rj.stars.im;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.rj.stars.beans.GiftBean;

/**
 *
 * 礼物信息<br>
 *
 */
public class MessageGift {
    //礼物信息
    private GiftBean gift;
    private int amount;

    public GiftBean getGift() {
        return gift;
    }

    public int getAmount() {
        return amount;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public static MessageGift createFromJson(JSONObject jsonObject){
        MessageGift bean = null;
        Gson gson = new Gson();
        // The JSONObject is turned back into text so that Gson can bind the gift and amount fields
        // by name.
        bean = gson.fromJson(String.valueOf(jsonObject), MessageGift.class);
        return bean;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("amount",amount);
        // gift must be set here, and its own toJsonObject supplies the nested object.
        jsonObject.put("gift",gift.toJsonObject()) ;
        return jsonObject;
    }

    /**
     * 礼物字符串转换成对象
     *
     * @param jsonString json
     * @return 礼物对象
     */
    public static MessageGift createFromJsonString(String jsonString) {
        MessageGift giftBean = null;
        // Null or empty input returns null without calling Gson.
        if (TextUtils.isEmpty(jsonString)) return null;
        Gson gson = new Gson();
        giftBean = gson.fromJson(jsonString, MessageGift.class);

        return giftBean;
    }

    /**
     * 礼物转换成json
     *
     * @return json
     */
    public String toJsonString() {
        String jsonString = "";
        Gson gson = new Gson();
        jsonString = gson.toJson(this);

        return jsonString;
    }
}
