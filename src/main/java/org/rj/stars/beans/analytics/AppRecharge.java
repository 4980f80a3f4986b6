package org.rj.stars.beans.analytics;

/**
 * 统计事件：充值
 */
public class AppRecharge extends AppEvent {
    private float amount;
    private String rechargeChannel;//0:支付宝 1:微信 2:银联
    private Integer rechargeStatus;

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setRechargeChannel(String rechargeChannel) {
        this.rechargeChannel = rechargeChannel;
    }

    public void setRechargeStatus(Integer rechargeStatus) {
        this.rechargeStatus = rechargeStatus;
    }
}
