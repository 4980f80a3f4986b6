package org.rj.stars.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

/**
 * 小红点：当前用户各类新消息的数量，存在 "org.rj.stars.msg_用户id" 中
 * (new_reply、new_gift、new_fan、new_announce、new_esq)
 */
public class RedDotUtil {

    private static SharedPreferences getPreferences(Context context) {
        int uid = SessionManager.getmInstance(context).getID();
        return context.getSharedPreferences("org.rj.stars.msg_" + uid, Context.MODE_PRIVATE);
    }

    public static int getCount(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void incrCount(Context context, String key, int count) {
        SharedPreferences preferences = getPreferences(context);
        preferences.edit().putInt(key, preferences.getInt(key, 0) + count).commit();
    }

    public static void clearCount(Context context, String key) {
        getPreferences(context).edit().putInt(key, 0).commit();
    }

    /**
     * 有新消息时显示红点
     */
    public static void setView(View view, int count) {
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 有新消息时显示数量
     */
    public static void setViewCount(TextView view, int count) {
        if (count > 0) {
            view.setText(count > 99 ? "99+" : String.valueOf(count));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
