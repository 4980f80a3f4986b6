/*
 * Draws a horizontal line across the view that rises into a triangular notch above the selected
 * tab's center, then fills the area below that outline with the tab background color. Callers pass
 * the tab views to setTabs, which records each tab's horizontal center, tags each tab with its
 * index and gives all of them one shared click listener. setCurrentTab then picks which recorded
 * center the notch sits over. Those centers are used directly as x positions in this view's own
 * coordinates, so setTabs should run once the tabs have real positions.
 */
package com.ralsania.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.ralsania.lib.R$color;
import com.ralsania.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab标签导航
 */
public class TriIndicatorView extends View {

    /**
     * Every view passed to setTabs is appended here.
     */
    List<View> tabViews;
    OnTabSelectedListener listener;

    /**
     * 背景颜色
     */
    private int tabColor;
    /**
     * 标示颜色
     */
    private int indicatorColor;
    /**
     * 线宽
     */
    private int lineWidth;
    /**
     * 三角形高
     */
    private int triHeight;
    /**
     * 三角形宽
     */
    private int triWidth;
    /**
     * 三角中心坐标
     */
    private int indicatorX;
    /**
     * 水平线Y
     */
    private int lineY;

    /**
     * tab中心点
     */
    private List<Integer> tabCenters;
    /**
     * 当前tab
     */
    int currentTab;

    /**
     * One listener instance serves all tabs; setTabs gives each tab its index as a string tag so
     * the tabs can be told apart.
     */
    private View.OnClickListener tabClickListener = new TabClickListener(this);

    /**
     * Shared by the stroked line and the filled background; onDraw resets style and color before
     * each use.
     */
    Paint paint = new Paint();

    public TriIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TriIndicatorView(Context context) {
        super(context);
        initView();
    }

    /**
     * Defaults are a 1dp stroke and an 18dp wide triangle with half that height, so each side
     * slopes at 45 degrees; at density 2 that is 36px wide and 18px high.
     */
    private void initView() {
        indicatorColor = Color.parseColor("#dad8d4");
        tabColor = getResources().getColor(R$color.moment_detail_item_color);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
        triWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, metrics);
        triHeight = triWidth / 2;

        currentTab = 0;
        tabCenters = new ArrayList<>();
        tabViews = new ArrayList<>();


        paint.setAntiAlias(true);//去除锯齿
        paint.setStrokeWidth(lineWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a center exists for currentTab, as before setTabs or when
        // currentTab is past the last recorded tab.
        if (tabCenters != null && tabCenters.size() > currentTab) {
            indicatorX = tabCenters.get(currentTab);
            // Puts the base line half a triangle height below the vertical middle, so the apex
            // sits the same distance above it; height 100 and triHeight 18 give lineY 59 and an
            // apex at 41.
            lineY = (getHeight() + triHeight) / 2;

            /** draw 三角箭头 */
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(indicatorColor);

            // The outline runs from the left edge to the notch and on to the right edge, and is
            // stroked in the indicator color.
            Path path1 = new Path();
            path1.moveTo(0, lineY);
            path1.lineTo(indicatorX - triWidth / 2, lineY);
            path1.lineTo(indicatorX, lineY - triHeight);
            path1.lineTo(indicatorX + triWidth / 2, lineY);
            path1.lineTo(getWidth(), lineY);
            canvas.drawPath(path1, paint);

            /** draw bg */
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(tabColor);
            // The same path is extended down to the bottom corners and closed, turning the outline
            // into the boundary of the background fill, which is drawn after the stroke.
            path1.lineTo(getWidth(), getHeight());
            path1.lineTo(0, getHeight());
            path1.close();
            canvas.drawPath(path1, paint);

        }
    }


    /**
     * Replaces the recorded centers but keeps the previous tab views; the position in views
     * becomes the tab index.
     */
    public void setTabs(View... views) {
        Rect rect = new Rect();
        tabCenters.clear();
        for (int i = 0; i < views.length; i++) {
            views[i].getGlobalVisibleRect(rect);
            LogUtils.d("tri", "tab " + i + " center x:" + rect.centerX() + "  rect:" + rect);
            tabCenters.add(rect.centerX());
            views[i].setTag(i + "");
            views[i].setOnClickListener(tabClickListener);
            tabViews.add(views[i]);
        }
        invalidate();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }


    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        paint.setColor(this.indicatorColor);
    }


    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        paint.setStrokeWidth(this.lineWidth);
    }

    /**
     * Switches to an equilateral triangle, height = sqrt(3) / 2 × width; width 20 gives 17.32,
     * truncated to 17. There is no invalidate, so the change appears on the next draw.
     */
    public void setTriWidth(int triWidth) {
        this.triWidth = triWidth;
        triHeight = (int) (Math.sqrt(3) * this.triWidth / 2);
        lineY = triHeight / 2;
    }

    /**
     * Only an index into the recorded centers; a value out of range makes onDraw draw nothing.
     */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        invalidate();
    }

    public int getCurrentTab() {
        return currentTab;
    }


}
