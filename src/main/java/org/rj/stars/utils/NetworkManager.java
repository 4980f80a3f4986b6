package org.rj.stars.utils;

import android.content.Context;

import org.rj.stars.R;
import org.rj.stars.StarApplication;

/**
 * 服务器之外的网址(分享页、认证说明页、消息服务器的备用地址)，取自设置(res/values/settings.xml)
 */
public enum NetworkManager {
    INSTANCE;

    /**
     * 星小秘(客服)的聊天id
     */
    public static final String ESQ_CLIENTID = "xingxiaomi";

    /**
     * 用户分享页，后接 "分享人id/被分享的用户id"
     */
    public final String URL_WEBSITE;
    /**
     * 直播分享页，后接主播id
     */
    public final String URL_SHARE_FOR_LIVE;
    /**
     * 星模认证说明页
     */
    public final String URL_APPLY_FOR_AUTHINFO;
    /**
     * 取不到消息服务器地址时使用的地址
     */
    public final String URL_SOCKET_BACKUP;

    NetworkManager() {
        Context context = StarApplication.getInstance();
        URL_WEBSITE = context.getString(R.string.website_url);
        URL_SHARE_FOR_LIVE = context.getString(R.string.share_live_url);
        URL_APPLY_FOR_AUTHINFO = context.getString(R.string.apply_auth_url);
        URL_SOCKET_BACKUP = context.getString(R.string.socket_backup_url);
    }
}
