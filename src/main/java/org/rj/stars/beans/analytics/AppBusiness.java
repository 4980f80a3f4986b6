package org.rj.stars.beans.analytics;

/**
 * 统计事件：页面(模块)之间的跳转及停留时间
 */
public class AppBusiness extends AppEvent {
    private Long endtime;
    private String moduleNo;
    private String fromModuleNo;

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setModuleNo(String moduleNo) {
        this.moduleNo = moduleNo;
    }

    public void setFromModuleNo(String fromModuleNo) {
        this.fromModuleNo = fromModuleNo;
    }
}
