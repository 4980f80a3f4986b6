package org.rj.stars.beans;

/**
 * 直播间的经典礼物(只用于显示礼物图片)
 */
public class ClassicGiftsBean {
    private int id;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
