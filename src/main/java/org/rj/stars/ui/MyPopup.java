package org.rj.stars.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出菜单：点击外部或返回键时收起。
 * 默认大小随内容；带动画样式的构造方法用于底部整行弹出的面板（如分享）。
 */
public class MyPopup extends PopupWindow {

    public MyPopup(Context ctx) {
        super(ctx);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * @param animStyle 弹出/收起的动画样式
     * @param bgColor   弹窗背景色
     */
    public MyPopup(Context ctx, int animStyle, int bgColor) {
        this(ctx);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(bgColor));
        setAnimationStyle(animStyle);
    }
}
