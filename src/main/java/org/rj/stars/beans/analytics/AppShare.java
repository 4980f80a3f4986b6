package org.rj.stars.beans.analytics;

/**
 * 统计事件：分享
 */
public class AppShare extends AppEvent {
    private Integer fromUserId;
    private String fromUserType;
    private Integer toUserId;
    private String toUserType;
    private String shareChannel;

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

    public void setShareChannel(String shareChannel) {
        this.shareChannel = shareChannel;
    }
}
