package org.rj.stars.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态
 */
public class Network {

    /**
     * 是否有可用的网络连接
     */
    public static boolean checkNetWork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络类型：无网络时为{@link Constant#NETWORK_CLASS_UNKNOWN}(0)，
     * 否则为{@link Constant#NETWORK_WIFI}、{@link Constant#NETWORK_CLASS_2G}、
     * {@link Constant#NETWORK_CLASS_3G}或{@link Constant#NETWORK_CLASS_4G}
     */
    public static int checkNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return Constant.NETWORK_CLASS_UNKNOWN;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return Constant.NETWORK_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return Constant.NETWORK_CLASS_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return Constant.NETWORK_CLASS_4G;
            default:
                return Constant.NETWORK_CLASS_2G;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
