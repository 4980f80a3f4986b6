package org.rj.stars.beans.analytics;

/**
 * 报名结果中的活动信息
 */
public class ActivityInfo {
    private String title;
    private String organizer;
    private long startTimeLong;
    private long endTimeLong;
    private String address;
    private String content;
    private int giftPrice;

    public String getTitle() {
        return title;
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

    public int getGiftPrice() {
        return giftPrice;
    }
}
