/*
 * Shows a paging banner of Focus items with dot indicators under it. setupViews gives the
 * ViewPager an adapter that holds the pageViews list, attaches page-change and touch listeners,
 * and renders the current focusList. setFocusList stores a non-empty list and rebuilds the pages
 * whenever the fragment is added. refreshPages inflates one item_focus view per item, notifies the
 * adapter and adds one dot per page when there are two or more. Between onResume and onPause a
 * single-thread scheduler runs AutoScrollTask, and currentPage, handler and autoScroll are kept as
 * fields for that paging.
 */
package com.ralsania.lib.fragments;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.ViewPagerAdapter;
import com.ralsania.lib.beans.Focus;
import com.ralsania.lib.ui.EmptyView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 发现页首页焦点图
 */
@EFragment(resName = "fragment_focus")
public class FocusFragment extends BaseFragment {

	// 焦点图
	@ViewById(resName = "layout_content")
	ViewGroup contentLayout;
	/**
	 * Filled in by FocusFragment_.onViewChanged before setupViews runs.
	 */
	@ViewById(resName = "vp_focus")
	ViewPager viewPager;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;
	@ViewById(resName = "layout_dot")
	ViewGroup dotLayout;
	private ViewPagerAdapter pagerAdapter;

	// 下拉触发刷新
	SwipyRefreshLayout refreshLayout;
	// 得到当前的频道
	String category;

	// 滚动图片可点的页面
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Stays null until setFocusList gets a non-empty list; null and empty both render the empty
	 * state.
	 */
	private List<Focus> focusList = null;

	// 底部小点图片
	ImageView[] dots = null;
	// 记录当前选中位置
	AtomicInteger currentPage = new AtomicInteger(0);
	// 执行轮播图切换任务
	boolean autoScroll = true;
	// 切换页卡
	final Handler handler = new PagerHandler(this);

	// 定时轮播图片，需要和ViewPager结合使用
	private ScheduledExecutorService scheduler;

	// 启动页面
	public static FocusFragment newInstance(String category) {
		// Returns the FocusFragment_ subclass so its views get bound, and sets category directly
		// on the field.
		FocusFragment fragment = new FocusFragment_();
		fragment.category = category;
		return fragment;
	}

	public void setRefreshLayout(SwipyRefreshLayout refreshLayout) {
		this.refreshLayout = refreshLayout;
	}

	@AfterViews
	void setupViews() {
		// 设置数据
		pagerAdapter = new ViewPagerAdapter(pageViews);
		// The adapter is given the same pageViews list that refreshPages clears and refills in
		// place.
		viewPager.a(pagerAdapter);
		viewPager.a(new PageChangeListener(this));
		viewPager.setOnTouchListener(new PagerTouchListener(this));
		// 填充列表
		emptyView.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		// The loading state is replaced at once by refreshPages when no list has arrived yet, so
		// the empty state shows instead.
		emptyView.showLoading();
		refreshPages();
	}

	private void refreshPages() {
		if (focusList == null || focusList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			emptyView.showEmpty();
		} else {
			emptyView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			// Old page views are dropped first so repeated calls do not add duplicate pages.
			pageViews.clear();
			LayoutInflater inflater = LayoutInflater.from(activity);
			View v;
			for (int i = 0; i < focusList.size(); i++) {
				Focus fa = focusList.get(i);
				// 每一页的实现
				v = inflater.inflate(R.layout.item_focus, null);
				// 加载图像
				ImageView iv = (ImageView) v.findViewById(R.id.iv);
				StarApplication.imageLoader.displayImage(fa.getPicUrl(), iv,
						StarApplication.defaultImageOptions);
				// 设置内容
				TextView tv = (TextView) v.findViewById(R.id.tv);
				tv.setText(fa.getIntroduction());
				// 加入列表
				v.setOnClickListener(new FocusItemClickListener(this, fa));
				pageViews.add(v);
			}
			// 通知页面数据已更新
			pagerAdapter.c();
			// 列表不为空啊，
			dotLayout.removeAllViews();
			// A single banner gets no dots, but the earlier removeAllViews still clears old ones;
			// with 3 items there are 3 dots of 15 by 15 px, each with 10 px on both sides, 105 px
			// wide in all.
			if(focusList.size() > 1){
				dots = new ImageView[pageViews.size()];
				for (int i = 0; i < pageViews.size(); i++) {
					ImageView iv = new ImageView(activity);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
					params.setMargins(10, 0, 10, 0);
					iv.setLayoutParams(params);

					dots[i] = iv;
					if (i == 0) {
						dots[i].setBackgroundResource(R.drawable.icon_point_select);
					} else {
						dots[i].setBackgroundResource(R.drawable.icon_point_unselect);
					}
					dotLayout.addView(dots[i]);
				}
			}
		}
	}

	public void setFocusList(List<Focus> focusList) {
		// Null or empty input is ignored and any earlier list and pages stay in place.
		if (focusList == null || focusList.size() == 0)
			return;
		// TODO 并未启动滑动
		this.focusList = focusList;
		// Before the fragment is added the views are not bound; setupViews renders the stored list
		// later.
		if(isAdded()){
			refreshPages();
		}
	}

	/**
	 * Runs only with more than one item and makes a new scheduler on each call; the first task
	 * runs at once, then 3 seconds after each run ends.
	 */
	private void startAutoScroll() {
		if (focusList != null && focusList.size() > 1) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
			// 每隔3秒自动滑动一页
			scheduler.scheduleWithFixedDelay(new AutoScrollTask(this), 0, 3, TimeUnit.SECONDS);
		}
	}

	/**
	 * The scheduler is null if auto-scroll never started; shutdown stops any further runs of the
	 * task.
	 */
	private void stopAutoScroll() {
		if (scheduler != null && !scheduler.isShutdown()) {
			scheduler.shutdown();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopAutoScroll();
	}
}
