/*
 * ViewPager whose touch interception is off by default, so child views keep every gesture until
 * setScrollable(true) restores normal paging.
 */
package com.ralsania.lib.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭触摸事件拦截的ViewPager，默认不拦截。
 *
 */
public class MyViewPager extends ViewPager {

	private boolean mScrollable = false;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 是否可以在滑动到改ViewPager的时候，滑动到ViewPager才能够获取触摸事件。
	 * 
	 * @param mScrollable
	 */
	public void setScrollable(boolean mScrollable) {
		this.mScrollable = mScrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false means the pager never takes events away from its children.
		return mScrollable ? super.onInterceptTouchEvent(event) : false;
	}

}
