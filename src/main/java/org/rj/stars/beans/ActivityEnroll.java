package org.rj.stars.beans;

import java.io.Serializable;

/**
 * 活动(酒吧)的一条报名：被代付的星模(toUser)与付款人(fromUser)
 */
public class ActivityEnroll implements Serializable {
    private int id;
    private String code;//兑换码
    private boolean isPay;
    private Integer fromUserId;
    private String fromUserName;
    private String fromUserAvatar;
    private String fromUserImClientId;
    private Integer toUserId;
    private String toUserName;
    private String toUserAvatar;
    private String toUserImClientId;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public boolean getIsPay() {
        return isPay;
    }

    public Integer getFromUserId() {
        return fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public String getFromUserImClientId() {
        return fromUserImClientId;
    }

    public Integer getToUserId() {
        return toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public String getToUserAvatar() {
        return toUserAvatar;
    }

    public String getToUserImClientId() {
        return toUserImClientId;
    }
}
