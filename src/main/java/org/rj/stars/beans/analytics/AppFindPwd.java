package org.rj.stars.beans.analytics;

/**
 * 统计事件：找回密码
 */
public class AppFindPwd extends AppEvent {
    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
