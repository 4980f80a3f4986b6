/*
 * A dialog pinned to the bottom of the window that spans the full screen width and is as tall as
 * its content. Its content comes either from a layout resource or from a view that is already
 * built. Both constructors apply the same gravity, animation and size to the window.
 */
package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.rj.stars.R;

/**
 * 底部弹出菜单的dialog.
 */
public class BottomDialog extends Dialog
{

    /**
     * layoutId must name a layout resource, and that layout becomes the whole dialog content.
     */
    public BottomDialog(Context context, int layoutId) {
        super(context, R.style.bottom_dialog_style);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_animation);
        setContentView(layoutId);

        //添加了下面的代码，dialog一旦出现，背景就是具体屏幕宽度的
        // 设置大小
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
    public BottomDialog(Context context, View view) {
        super(context, R.style.bottom_dialog_style);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_animation);

        setContentView(view);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
