package org.rj.stars.beans.analytics;

/**
 * 统计事件：送礼消费
 */
public class AppConsumption extends AppEvent {
    private Integer fromUserId;
    private String fromUserType;
    private Integer toUserId;
    private String toUserType;
    private Integer giftId;
    private String giftName;
    private Integer giftNum;
    private double payCoin;

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setFromUserType(String fromUserType) {
        this.fromUserType = fromUserType;
    }

    public void setToUserId(Integer toUserId) {
        this.toUserId = toUserId;
    }

    public void setToUserType(String toUserType) {
        this.toUserType = toUserType;
    }

    public void setGiftId(Integer giftId) {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftNum(Integer giftNum) {
        this.giftNum = giftNum;
    }

    public void setPayCoin(double payCoin) {
        this.payCoin = payCoin;
    }
}
