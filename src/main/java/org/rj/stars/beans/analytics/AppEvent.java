package org.rj.stars.beans.analytics;

import android.content.Context;
import android.os.Build;

import org.rj.stars.StarApplication;
import org.rj.stars.utils.Network;

/**
 * 统计事件的通用参数：事件类型、时间、用户、渠道及事件发生时的设备信息
 */
public abstract class AppEvent {
    private int uploadType;
    private long starttime;
    private Integer uId;
    private String uType;
    private String channel;
    private String deviceId;
    private String osVersion;
    private String model;
    private String appVersion;
    private Integer netType;

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setuId(int uId) {
        this.uId = uId;
    }

    public void setuType(String uType) {
        this.uType = uType;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * 记下事件发生时的设备信息
     */
    public void updateDeviceInfos() {
        Context context = StarApplication.getInstance();
        deviceId = AppDeviceInfo.getDeviceId(context);
        osVersion = Build.VERSION.RELEASE;
        model = Build.MODEL;
        appVersion = AppDeviceInfo.getAppVersion(context);
        netType = Network.checkNetWorkType(context);
    }
}
