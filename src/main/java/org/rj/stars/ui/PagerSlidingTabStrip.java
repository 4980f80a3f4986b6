package org.rj.stars.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏式的Tab条：可绑定ViewPager（标题取自适配器的getPageTitle），
 * 也可单独使用（setTitles + TabSelectedListener）。
 * 选中的Tab下方画一条指示线，或一个小三角（setIndicatorIsTriangle）。
 */
public class PagerSlidingTabStrip extends LinearLayout {

    public interface TabSelectedListener {
        void onTabSelected(int position);
    }

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private TabSelectedListener tabSelectedListener;

    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF333333;
    private boolean indicatorIsTriangle = false;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path trianglePath = new Path();
    private int indicatorHeight;
    private int triangleSize;
    private int tabPadding;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0f;
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = dp(2);
        triangleSize = dp(6);
        tabPadding = dp(10);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        String[] titles = new String[count];
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            titles[i] = title == null ? "" : title.toString();
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        buildTabs(titles);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setTabSelectedListener(TabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /**
     * 设置各Tab的标题；Tab数不变时只更新文字。
     */
    public void setTitles(String[] titles) {
        if (titles.length == getChildCount()) {
            for (int i = 0; i < titles.length; i++) {
                ((TextView) getChildAt(i)).setText(titles[i]);
            }
        } else {
            buildTabs(titles);
        }
    }

    /**
     * 选中某个Tab（不回调TabSelectedListener）；绑定了ViewPager时同时翻到该页。
     */
    public void setCurrentTab(int position) {
        if (pager != null && pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }
        currentPosition = position;
        currentPositionOffset = 0f;
        selectTab(position);
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabColors();
    }

    public void setTextColorResource(int resId) {
        setTextColor(getResources().getColor(resId));
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        updateTabColors();
        invalidate();
    }

    public void setSelectedTextColorResource(int resId) {
        setSelectedTextColor(getResources().getColor(resId));
    }

    public void setIndicatorIsTriangle(boolean isTriangle) {
        this.indicatorIsTriangle = isTriangle;
        invalidate();
    }

    private void buildTabs(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(tabPadding, tabPadding, tabPadding, tabPadding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager != null) {
                        pager.setCurrentItem(position);
                    } else {
                        currentPosition = position;
                        currentPositionOffset = 0f;
                        selectTab(position);
                    }
                    if (tabSelectedListener != null) {
                        tabSelectedListener.onTabSelected(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        selectTab(currentPosition);
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (pager == null) {
            currentPosition = position;
        }
        updateTabColors();
        invalidate();
    }

    private void updateTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ((TextView) child).setTextColor(child.isSelected() ? selectedTextColor : textColor);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0 || currentPosition < 0 || currentPosition >= count) {
            return;
        }
        View tab = getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = getChildAt(currentPosition + 1);
            left = left + (next.getLeft() - left) * currentPositionOffset;
            right = right + (next.getRight() - right) * currentPositionOffset;
        }
        indicatorPaint.setColor(selectedTextColor);
        int bottom = getHeight();
        if (indicatorIsTriangle) {
            float center = (left + right) / 2f;
            trianglePath.reset();
            trianglePath.moveTo(center - triangleSize, bottom);
            trianglePath.lineTo(center, bottom - triangleSize);
            trianglePath.lineTo(center + triangleSize, bottom);
            trianglePath.close();
            canvas.drawPath(trianglePath, indicatorPaint);
        } else {
            canvas.drawRect(left + tabPadding, bottom - indicatorHeight, right - tabPadding, bottom, indicatorPaint);
        }
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
