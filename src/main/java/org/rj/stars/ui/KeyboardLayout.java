/*
 * LinearLayout that infers the soft keyboard state from its own bottom edge on each layout pass
 * and reports it through onKybdsChangeListener. It remembers the largest bottom seen. A drop of
 * more than 60dp below that bottom reports the keyboard shown, and a return to exactly that bottom
 * reports it hidden.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * 通过这个类自定义的ui page 本身就是线性的layout，这样如果键盘蹦出来的时候，就
 * 能取得一个最大的height，当小于这个height超过这个阈值一定值得时候，就认为这个
 * 时候键盘弹出来了。
 * 
 */
public class KeyboardLayout extends LinearLayout {

    private static final String TAG = KeyboardLayout.class.getSimpleName();
    /**
     * True once the first layout pass has run; it is never cleared.
     */
    private boolean mKeyboardShown = false;
    private int mMaxBottom;
    /**
     * True between a shown (-3) and a hidden (-2) report, so each transition is reported once.
     */
    private boolean mKeyboardOpen = false;
    /**
     * 键盘弹出收起监听器
     */
    private onKybdsChangeListener mKeyboardListener;
    /**
     * 通过这个值来判断键盘是否收起。
     */
    private int mKeyboardThreshold;

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyThreshold();
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyThreshold();
    }

    public KeyboardLayout(Context context) {
        super(context);
        applyThreshold();
    }

    private void applyThreshold() {
        // 60dp in pixels for the current screen density.
        mKeyboardThreshold = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
                        .getDisplayMetrics());
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        this.mKeyboardListener = listener;
    }

    /**
     * 记录布局出现过的最大高度。
     * 
     * <p>
     * 布局比最大高度小了超过mKeyboardThreshold时认为键盘弹出来了，
     * 恢复到最大高度时认为键盘收起来了。
     * </p>
     * 
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first pass takes its bottom as the baseline for later comparisons.
        if (!mKeyboardShown) {
            mKeyboardShown = true;
            mMaxBottom = b;
            if (mKeyboardListener != null) {
                // 第一次布局
                mKeyboardListener
                        .onKeyBoardStateChange(-1);
            }
        } else {
            mMaxBottom = mMaxBottom < b ? b : mMaxBottom;
        }

        // Example: with a baseline of 1800 px and a layout shrunk to 1100, the 700 px gap exceeds
        // the threshold and -3 is sent; a later pass back at 1800 sends -2.
        if (mKeyboardShown && !mKeyboardOpen
                && (mMaxBottom - b) > mKeyboardThreshold) {
            mKeyboardOpen = true;
            if (mKeyboardListener != null) {
                // 键盘弹出
                mKeyboardListener
                        .onKeyBoardStateChange(-3);
            }
        }
        if (mKeyboardShown && mKeyboardOpen && mMaxBottom == b) {
            mKeyboardOpen = false;
            if (mKeyboardListener != null) {
                // 键盘收起
                mKeyboardListener
                        .onKeyBoardStateChange(-2);
            }
        }
    }

    /**
     * 键盘状态监听：-1 第一次布局，-2 键盘收起，-3 键盘弹出
     */
    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state);
    }
}
