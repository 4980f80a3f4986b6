package org.rj.stars.beans;

import java.io.Serializable;

/**
 * 活动(酒吧)详情
 */
public class BarBean implements Serializable {
    private String title;
    private String pic;
    private String organizer;
    private long startTimeLong;
    private long endTimeLong;
    private String address;
    private String content;
    private String giftName;//活动套餐
    private int giftPrice;//套餐价格(星币)

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getOrganizer() {
        return organizer;
    }

    public long getStartTimeLong() {
        return startTimeLong;
    }

    public long getEndTimeLong() {
        return endTimeLong;
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftPrice() {
        return giftPrice;
    }
}
