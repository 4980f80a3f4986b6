package org.rj.stars.beans.analytics;

/**
 * 统计事件：注册
 */
public class AppRegister extends AppEvent {
    private String phone;
    private String inviterNo;//邀请码

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setInviterNo(String inviterNo) {
        this.inviterNo = inviterNo;
    }
}
