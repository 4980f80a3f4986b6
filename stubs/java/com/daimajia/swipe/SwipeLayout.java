// Stand-in for daimajia's SwipeLayout (real behaviour, small): swiping the surface (last child) left reveals the bottom view (first child) at the right edge.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private boolean clickToClose;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downTranslation;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** the view on top, moved by the swipe (the last child) */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    /** when open, a click on the surface closes the layout */
    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int width = right - left;
            bottomView.layout(width - getPaddingRight() - bottomView.getMeasuredWidth(), bottomView.getTop(),
                    width - getPaddingRight(), bottomView.getBottom());
        }
    }

    private int revealWidth() {
        View bottomView = getBottomView();
        return bottomView == null ? 0 : bottomView.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null || getBottomView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTranslation = surface.getTranslationX();
                dragging = false;
                return open && clickToClose && ev.getX() < surface.getRight() + surface.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                return startDragIfSwiped(ev);
            default:
                return false;
        }
    }

    private boolean startDragIfSwiped(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null || getBottomView() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTranslation = surface.getTranslationX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfSwiped(ev)) {
                    float x = downTranslation + ev.getX() - downX;
                    surface.setTranslationX(Math.max(-revealWidth(), Math.min(0, x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle(surface.getTranslationX() < -revealWidth() / 2f);
                } else if (open && clickToClose) {
                    settle(false);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle(open);
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void settle(boolean toOpen) {
        open = toOpen;
        getSurfaceView().animate().translationX(toOpen ? -revealWidth() : 0).setDuration(200).start();
    }
}
