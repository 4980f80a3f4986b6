/*
 * Draws a horizontal indicator line with an upward triangular notch under the selected tab, and
 * fills the area below the line with a second color. setTabs records each tab's center x and index
 * tag and attaches a shared click listener. A click updates the tabs' selected states, calls
 * setCurrentTab (which invalidates), and notifies the onTabChangedListener. onDraw reads
 * coors[currentTab] to place the notch and draws nothing until that entry exists.
 */
package org.rj.stars.ui;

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

import java.util.ArrayList;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.utils.LogUtil;

public class TriIndicatorView extends View {
	private int indicatorColor;// 指示线颜色
	private int underColor;// 指示线下方的颜色

	private int lineWidth;// 线宽

	private int triWidth;// 三角形的宽
	private int triHeight;// 三角形的高

	private List<Integer> coors;// Tab中点的位置

	private int currentTab;// 当前的 标签
	private int currentPosX;
	private int startY;// 指示线的高度
	Paint paint = new Paint();

	private List<View> tabs;

	private onTabChangedListener listener;

	private OnClickListener tabSelectedListener = new OnClickListener() {

		@Override
		public void onClick(View paramView) {
			// The tag is the index string written by setTabs; clicking the tab that is already
			// current does nothing.
			int pos = Integer.parseInt(paramView.getTag().toString());
			if (currentTab != pos) {
				paramView.setSelected(true);
				for (View view : tabs) {
					if (paramView != view) {
						view.setSelected(false);
					}
				}
				TriIndicatorView.this.setCurrentTab(pos);
				if (listener != null) {
					listener.onTabChanged(pos);
				}
			}
		}
	};

	public TriIndicatorView(Context paramContext) {
		super(paramContext);
		init();
	}

	public TriIndicatorView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		init();
	}

	private void init() {
		indicatorColor = Color.parseColor("#dad8d4");
		underColor = getResources().getColor(R.color.moment_detail_item_color);
		// 默认1dp
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
		// 默认宽18dp
		triWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, metrics);
		// 高
		triHeight = triWidth / 2;
		currentTab = 0;
		coors = new ArrayList<Integer>();
		tabs = new ArrayList<View>();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(lineWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skips drawing until setTabs has supplied a center for the current tab.
		if (coors != null && coors.size() > currentTab) {
			currentPosX = coors.get(currentTab);
			// Centers the notch vertically. Example: a height of 48 px and a triHeight of 9 px
			// give a startY of 28, so the apex sits at y 19 and the base spans currentPosX ± 9.
			startY = (getHeight() + triHeight) / 2;
			// 画指示线
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(indicatorColor);
			Path path = new Path();
			path.moveTo(0, startY);
			path.lineTo(currentPosX - triWidth / 2, startY);
			path.lineTo(currentPosX, startY - triHeight);
			path.lineTo(currentPosX + triWidth / 2, startY);
			path.lineTo(getWidth(), startY);
			canvas.drawPath(path, paint);

			// 画下方颜色
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(underColor);
			// The fill reuses the stroked path and closes it along the bottom edge, so the colored
			// area lies under the line, notch included.
			path.lineTo(getWidth(), getHeight());
			path.lineTo(0, getHeight());
			path.close();
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * 设置指示线的tab
	 * @param args
	 */
	public void setTabs(View... args) {
		Rect rect = new Rect();
		coors.clear();
		for (int iloop = 0; iloop < args.length; iloop++) {
			// Centers are root-view coordinates but are used as this view's local x, so they line
			// up only when this view's left edge sits at the root's left. The tabs must already be
			// laid out.
			args[iloop].getGlobalVisibleRect(rect);
			LogUtil.d("tri", "tab " + iloop + " center x:" + rect.centerX() + "  rect:" + rect);
			coors.add(rect.centerX());
			args[iloop].setTag(iloop + "");
			args[iloop].setOnClickListener(tabSelectedListener);
			tabs.add(args[iloop]);
		}
		invalidate();
	}

	public void setOnTabChangedListener(onTabChangedListener l) {
		listener = l;
	}

	/**
	 * 设置指示线颜色
	 * 
	 * @param color
	 */
	public void setIndicatorColor(int color) {
		indicatorColor = color;
		// This only stores the color: onDraw sets the paint color itself and nothing here
		// invalidates, so the change shows at the next redraw.
		paint.setColor(indicatorColor);
	}

	/**
	 * 设置线宽
	 * 
	 * @param width
	 */
	public void setLineWidth(int width) {
		lineWidth = width;
		paint.setStrokeWidth(lineWidth);
	}

	/**
	 * 设置三角形宽度,高度根据宽度自动计算
	 * 
	 * @param width
	 */
	public void setTriWidth(int width) {
		triWidth = width;
		// Gives an equilateral height, unlike the width/2 default in init. Example: a width of 20
		// gives a height of 17.
		triHeight = (int) (Math.sqrt(3) * triWidth / 2d);
		startY = triHeight / 2;
	}

	/**
	 * 设置当前的标签索引
	 * 
	 * @param tab
	 */
	public void setCurrentTab(int tab) {
		// Does not change the tabs' selected states or call the listener; only the click path does
		// that.
		currentTab = tab;
		invalidate();
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public interface onTabChangedListener {
		/**
		 * 
		 * @param index
		 *            从0开始
		 */
		public void onTabChanged(int index);
	}
}
