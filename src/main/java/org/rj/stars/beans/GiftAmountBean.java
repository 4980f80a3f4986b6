package org.rj.stars.beans;

/**
 * 某种礼物送出的数量
 */
public class GiftAmountBean {
    private String name;
    private String image_url;
    private int amount;

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getAmount() {
        return amount;
    }
}
