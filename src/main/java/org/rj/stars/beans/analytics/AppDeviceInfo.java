package org.rj.stars.beans.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.rj.stars.StarApplication;
import org.rj.stars.compents.LocationManager;
import org.rj.stars.utils.Network;
import org.rj.stars.utils.SessionManager;

/**
 * 统计上报的设备信息，随每次上报以json发送
 */
public class AppDeviceInfo {
    private transient Context context;

    private String deviceId;
    private String os = "android";
    private String osVersion;
    private String model;
    private String brand;
    private String resolution;
    private String appVersion;
    private String channel;
    private int netType;
    private double longitude;
    private double latitude;
    private Integer uId;
    private String uType;

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        deviceId = getDeviceId(context);
        osVersion = Build.VERSION.RELEASE;
        model = Build.MODEL;
        brand = Build.BRAND;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        resolution = dm.widthPixels + "x" + dm.heightPixels;
        appVersion = getAppVersion(context);
        channel = StarApplication.umengChannel;
        netType = Network.checkNetWorkType(context);
        updateLocation();
        updateUserInfo();
    }

    /**
     * 取最近一次定位的经纬度
     */
    public void updateLocation() {
        double[] location = LocationManager.getInstance(context).getLastLocation();
        if (location.length == 2) {
            longitude = location[0];
            latitude = location[1];
        }
    }

    /**
     * 取当前登录的用户
     */
    public void updateUserInfo() {
        SessionManager sm = SessionManager.getmInstance(context);
        if (sm.isLogin() && sm.getUser() != null) {
            uId = sm.getUser().getId();
            uType = sm.getUser().getType() == null ? null : sm.getUser().getType().name();
        } else {
            uId = null;
            uType = null;
        }
    }

    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
