package org.rj.stars.beans.analytics;

/**
 * 统计事件：启动(uploadType 8)或关闭(9)App
 */
public class AppStartClose extends AppEvent {
    private Long endtime;

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }
}
