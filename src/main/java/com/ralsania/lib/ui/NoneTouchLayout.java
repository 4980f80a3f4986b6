/*
 * FrameLayout that intercepts every touch event, so its children never receive touches while it is
 * their parent.
 */
package com.ralsania.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 通过自定义这个阻止子view接收一切的touch事件
 */
public class NoneTouchLayout extends FrameLayout {

	public NoneTouchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}
	
}
