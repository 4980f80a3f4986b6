/*
 * A popup that fills the screen width and is as tall as its content, takes focus, and closes when
 * the user touches outside it. It uses a white shaped background and the popup_anim transitions.
 * No content view is set here.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.rj.stars.R;

/**
 * 消息提醒弹框
 */
public class AnnouncePopup extends PopupWindow {

    @SuppressWarnings("deprecation")
    public AnnouncePopup(Context ctx)
    {
        super(ctx);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_white_shape));
        update();
        setAnimationStyle(R.style.popup_anim);
    }
}
