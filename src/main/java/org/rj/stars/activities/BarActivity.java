/*
 * Shows a pageable list of entries fetched through BarService, with a header image whose URL comes
 * from the same response. On start, init restores the last saved first page from a local JSON
 * cache so rows can draw before the network answers, then requests the first page with end time 0.
 * Pulling down reloads from 0, and pulling up asks for the page after the last row's endTimeLong,
 * which is appended on success. barsList is shared by cache loading, paging, the adapter and click
 * handling, and a row tap opens BarDetailInfoActivity_ with that row's id.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.BarListBean;
import org.rj.stars.beans.BarsBean;
import org.rj.stars.services.BarService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EActivity(R.layout.activity_bar)
public class BarActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		SwipyRefreshLayout.OnRefreshListener {
	/**
	 * Extra key under which the tapped row's id is passed to the detail screen, which must read
	 * the same key.
	 */
	private static final String BARBEANID = "BarBeanId";
	@ViewById(R.id.refresh_layout)
	SwipyRefreshLayout mSwipyRefresh;
	@ViewById(R.id.empty_view)
	EmptyView emptyView;
	@ViewById(R.id.list_view)
	ListView mListView;
	@ViewById(R.id.iv_header_empty)
	ImageView ivHeaderEmpty;
	@ViewById(R.id.lly_empty_bars)
	LinearLayout llyEmptyBars;
	@ViewById(R.id.lly_bars)
	LinearLayout llyBars;
	private ImageView ivHeader;
	/**
	 * Set from the cache in loadBarsCache and again from each successful response, and used for
	 * both header images.
	 */
	private String imageUrl;

	private BarAdapter mAdapter;
	private BarService service;
	/**
	 * Cleared only when a first-page request (end time 0) succeeds, otherwise later pages are
	 * appended to it.
	 */
	private List<BarListBean> barsList;
	private SimpleDateFormat mDateFormat;
	/**
	 * Size given to every row image in getView, computed once in init.
	 */
	private int height;
	private int width;

	@AfterViews
	void init() {
		mDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		setCurrentModuleId("48");
		// Screen width minus 10dp, and the height keeps a 16:9 ratio with rounding: a width of 710
		// gives 710 / 16 * 9 = 399.375, plus 0.5, cast to 399.
		width = Utils.getDefaultWidth(this) - Utils.dpToPx(this, 10);
		height = (int) (width / 16.0f * 9 + 0.5f);
		initActionBar();
		barsList = new ArrayList<BarListBean>();
		// Must run after barsList is created, since cached rows are added into it, and before the
		// header image is shown, so the cached imageUrl is used.
		loadBarsCache();
		mAdapter = new BarAdapter();
		// 列表头部图片
		RelativeLayout header = (RelativeLayout) View.inflate(this, R.layout.activity_bar_header, null);
		ivHeader = (ImageView) header.findViewById(R.id.iv_header);
		ivHeader.getLayoutParams().width = Utils.getDefaultWidth(this);
		// Two fifths of screen width, rounded: a width of 720 gives 288.
		ivHeader.getLayoutParams().height = (int) (Utils.getDefaultWidth(this) * 1.0f / 5 * 2 + 0.5f);
		// The header is not selectable, but it still takes list position 0, which onItemClick
		// subtracts.
		mListView.addHeaderView(header, null, false);
		StarApplication.mImageLoader.displayImage(imageUrl, ivHeader, StarApplication.defaultDisplayOptions);
		initEmptyView();
		// BOTH enables pull-down reload and pull-up paging, told apart in onRefresh.
		mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
		mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
		mSwipyRefresh.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
		emptyView.setEmptyString(getString(R.string.announce_empty));
		mListView.setEmptyView(emptyView);
		mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));
		mListView.setOnItemClickListener(this);
		// The service must exist before getBar runs, so this stays ahead of the first request.
		service = StarApplication.mRestAdapterNew.create(BarService.class);
		getBar(0);
	}

	private void initEmptyView() {
		ivHeaderEmpty.getLayoutParams().width = Utils.getDefaultWidth(this);
		// Same two-fifths sizing as the list header, so both header images match.
		ivHeaderEmpty.getLayoutParams().height = (int) (Utils.getDefaultWidth(this) * 1.0f / 5 * 2 + 0.5f);
		StarApplication.mImageLoader.displayImage(imageUrl, ivHeaderEmpty, StarApplication.defaultDisplayOptions);
	}

	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_customview_announce);
		View customView = actionBar.getCustomView();
		TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
		tvTitle.setText("活动");
		View iv_more = customView.findViewById(R.id.iv_more);
		iv_more.setVisibility(View.INVISIBLE);
		customView.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取活动列表
	 */
	private void getBar(final long endTimeLong) {
		emptyView.showLoading();
		// An end time of 0 asks for the first page; otherwise the last loaded row's endTimeLong
		// acts as the paging cursor.
		service.getBarList(endTimeLong, 0, new ServiceResult<BarsBean>(this) {
			@Override
			public void success(BarsBean barsListWithPic) {
				List<BarListBean> bars = barsListWithPic.list;
				imageUrl = barsListWithPic.pic;
				StarApplication.mImageLoader.displayImage(imageUrl, ivHeaderEmpty, StarApplication.defaultDisplayOptions);
				// An empty follow-up page means there is no more data: toast and return with the
				// list untouched. An empty first page clears the list and shows the empty state.
				if (bars == null || bars.size() == 0) {
					// 最后一页了
					if (endTimeLong != 0) {
						Utils.showToast(BarActivity.this.getApplicationContext(), R.string.no_more);
						mSwipyRefresh.setRefreshing(false);
						return;
					} else {
						emptyView.showEmpty();
						barsList.clear();
					}
				} else {
					// Only a first page replaces the list and is cached, so the cache holds at
					// most one page.
					if (endTimeLong == 0) {
						barsList.clear();
						saveBarsCache(barsListWithPic);
					}
					barsList.addAll(bars);
				}

				StarApplication.mImageLoader.displayImage(imageUrl, ivHeader, StarApplication.defaultDisplayOptions);
				// Notifying makes the list call getCount, which also switches between the list and
				// empty layouts.
				mAdapter.notifyDataSetChanged();
				mSwipyRefresh.setRefreshing(false);
			}

			@Override
			public void error() {
				// On failure the rows already loaded are kept.
				mSwipyRefresh.setRefreshing(false);
				emptyView.showEmpty();
			}
		});
	}

	private void saveBarsCache(BarsBean barsListWithPic) {
		if (barsListWithPic != null) {
			saveCache("list_bar", new Gson().toJson(barsListWithPic));
		}
	}

	@SuppressWarnings("serial")
	private void loadBarsCache() {
		// The key matches saveBarsCache; the result is null when nothing has been saved.
		String cache = loadCache("list_bar");
		if (cache != null) {
			Gson gson = new Gson();
			BarsBean barsBeanWithPic = gson.fromJson(cache, new TypeToken<BarsBean>() {
			}.getType());
			imageUrl = barsBeanWithPic.pic;
			List<BarListBean> cacheList = barsBeanWithPic.list;
			barsList.addAll(cacheList);
		}
	}

	/**
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Turns the list position into a barsList index by removing the header rows.
		position -= mListView.getHeaderViewsCount();
		if (barsList.size() >= position) {
			BarListBean barBean = barsList.get(position);
			LogUtil.d("BarActivity", "BarBean:" + barBean);
			AnalyticsAgent.singleClick("48.1");
			Intent intent = new Intent(this, BarDetailInfoActivity_.class);
			intent.putExtra(BARBEANID, barBean.id);
			startActivity(intent);
		}
	}

	/**
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * 活动列表适配器
	 */
	private class BarAdapter extends BaseAdapter {

		/**
		 * Reassigned on each getView call, so it is only valid inside that call.
		 */
		private BarViewHolder mHolder;

		class BarViewHolder {
			ImageView ivImg;
			TextView tvTitle;
			TextView tvTime;
			TextView tvLocation;
		}

		@Override
		public int getCount() {
			// Switches the visible layouts every time the list asks for the count, for example
			// after notifyDataSetChanged.
			if (barsList.size() == 0) {
				showEmpty();
			} else {
				showList();
			}
			return barsList.size();
		}

		/**
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return barsList.get(position);
		}

		/**
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// The row id is just its position.
			return position;
		}

		/**
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled: a holder is built once per inflated view, stored as its tag
			// and read back on reuse.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.bar_item, null);
				mHolder = new BarViewHolder();
				mHolder.ivImg = (ImageView) convertView.findViewById(R.id.iv_announce_imgs);
				mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				mHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				mHolder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
				convertView.setTag(mHolder);
			} else {
				mHolder = (BarViewHolder) convertView.getTag();
			}

			BarListBean barBean = barsList.get(position);
			// The cast requires iv_announce_imgs to sit directly inside a RelativeLayout in
			// bar_item.
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mHolder.ivImg.getLayoutParams();
			params.width = width;
			params.height = height;
			mHolder.ivImg.setLayoutParams(params);
			StarApplication.mImageLoader.displayImage(barBean.pic, mHolder.ivImg, StarApplication.defaultDisplayOptions);
			mHolder.tvTitle.setText(barBean.title);
			// Shows endTimeLong formatted with the year-month-day pattern set in init.
			mHolder.tvTime.setText("时间：" + mDateFormat.format(new Date(barBean.endTimeLong)));
			mHolder.tvLocation.setText("地点： " + barBean.address);
			return convertView;
		}
	}

	/**
	 * 
	 * @see com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener#onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection)
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// TOP reloads from scratch; any other direction pages from the last row's endTimeLong, and
		// an empty list falls back to 0, the same as a reload.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			getBar(0);
		} else {
			long endTimeLong = 0;
			if (barsList.size() > 0) {
				endTimeLong = barsList.get(barsList.size() - 1).endTimeLong;
			}
			getBar(endTimeLong);
		}
	}

	/**
	 * Shows llyBars and removes the refresh layout from the screen, so no pull gestures are
	 * available while there are no rows.
	 */
	private void showEmpty() {
		llyBars.setVisibility(View.VISIBLE);
		mSwipyRefresh.setVisibility(View.GONE);
	}

	/**
	 * INVISIBLE hides llyBars but keeps its space in the layout.
	 */
	private void showList() {
		llyBars.setVisibility(View.INVISIBLE);
		mSwipyRefresh.setVisibility(View.VISIBLE);
	}

}
