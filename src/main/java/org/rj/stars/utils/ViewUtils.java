package org.rj.stars.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * 按屏幕宽度计算的视图尺寸，及列表尾部"没有更多"的显示
 */
public class ViewUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 动态页头部背景图的高度：背景图按 5:3 裁剪
     */
    public static int getMomentHeaderBgHeiht(Context context) {
        return getScreenWidth(context) * 3 / 5;
    }

    /**
     * 动态页头部的高度：背景图之下留出头像和昵称的位置
     */
    public static int getMomentHeaderHeiht(Context context) {
        return getMomentHeaderBgHeiht(context) + dpToPx(context, 50);
    }

    /**
     * 动态中多图的小图边长：一行三张
     */
    public static int getMomentSmallImageSize(Context context) {
        return (getScreenWidth(context) - dpToPx(context, 15) * 2 - dpToPx(context, 5) * 2) / 3;
    }

    /**
     * 推荐星模头像的边长：一行三个
     */
    public static int getRecomAvatarSize(Context context) {
        return (getScreenWidth(context) - dpToPx(context, 10) * 4) / 3;
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    public static void showNomoreView(View noMoreView) {
        noMoreView.setVisibility(View.VISIBLE);
    }

    public static void hideNomoreView(View noMoreView) {
        noMoreView.setVisibility(View.GONE);
    }

    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
