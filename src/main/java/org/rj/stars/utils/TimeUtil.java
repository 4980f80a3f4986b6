package org.rj.stars.utils;

import android.content.Context;

import org.rj.stars.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 消息时间的显示，时间均为毫秒
 */
public class TimeUtil {

    /**
     * 会话列表的时间：今天显示时分，昨天、前天，今年内显示月日，更早显示年月日
     */
    public static String getMsgIntervalTime(Context context, long time) {
        int days = daysAgo(time);
        if (days == 0) {
            return format("HH:mm", time);
        } else if (days == 1) {
            return context.getString(R.string.yesterday);
        } else if (days == 2) {
            return context.getString(R.string.day_before_yesterday);
        } else if (isThisYear(time)) {
            return format("MM-dd", time);
        }
        return format("yyyy-MM-dd", time);
    }

    /**
     * 聊天消息的时间：今天显示时分，昨天显示"昨天 时分"，今年内显示月日时分，更早显示年月日时分
     */
    public static String getPmIntervalTime(long time) {
        int days = daysAgo(time);
        if (days == 0) {
            return format("HH:mm", time);
        } else if (days == 1) {
            return "昨天 " + format("HH:mm", time);
        } else if (isThisYear(time)) {
            return format("MM-dd HH:mm", time);
        }
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * time 距今天相差几天(按日历日计算，0为今天)
     */
    private static int daysAgo(long time) {
        Calendar today = middayOf(System.currentTimeMillis());
        Calendar day = middayOf(time);
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / (24d * 60 * 60 * 1000));
    }

    private static Calendar middayOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static boolean isThisYear(long time) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) == year;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
