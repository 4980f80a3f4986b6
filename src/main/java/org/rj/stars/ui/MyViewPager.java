/*
 * ViewPager whose swiping stays off until setScrollable(true). While off, both touch hooks return
 * false, so swipes are neither intercepted nor consumed here.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止滑动的ViewPager
 */
public class MyViewPager extends ViewPager {

    /**
     * Starts false, so new pagers don't swipe.
     */
    private boolean mScrollEnable = false;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否可以滚动
     *
     * @param value false 则不能滚动
     */
    public void setScrollable(boolean value) {
        this.mScrollEnable = value;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mScrollEnable) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mScrollEnable) {
            return super.onTouchEvent(event);
        }
        return false;
    }
}
