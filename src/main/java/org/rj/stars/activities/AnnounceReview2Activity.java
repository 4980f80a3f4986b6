/*
 * Lists review entries in a ListView that can be refreshed by pulling at the top or the bottom. On
 * start it fills announcesList from the JSON saved under "announce_review", then requests the
 * first page from offset 0. A pull at the top reloads from 0. A pull at the bottom requests the
 * next page, using the current list size as the offset. A non-empty first page replaces the list
 * and is written back to that cache, while later pages are appended. The adapter reads
 * announcesList directly, and tapping a row opens the detail activity with that row's bean as an
 * extra.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.AnnounceReviewBean;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EActivity(R.layout.activity_announce_review)
public class AnnounceReview2Activity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

	private static final String ANNOUNCEREVIEWBEAN = "AnnounceReviewBean";

	@ViewById(R.id.list_view)
	ListView mListView;
	@ViewById(R.id.empty_view)
	EmptyView emptyView;
	@ViewById(R.id.refresh_layout)
	SwipyRefreshLayout mSwipyRefresh;

	private AnnounceReviewAdapter mAdapter;
	    private int width;
	    private int height;
	private List<AnnounceReviewBean> announcesList;
	private AnnounceService service;

	@AfterViews
	void init() {
		// The list must exist before loadReviewCache, which adds the cached entries into it.
		announcesList = new ArrayList<AnnounceReviewBean>();
		loadReviewCache();
		setCurrentModuleId("8");
		initActionbar();
		initParam();
		getAnnounceReview(0);
	}

	private void loadReviewCache() {
		// A null result means nothing was saved yet. Otherwise the string is the JSON array that
		// saveReviewCache wrote under the same key, parsed back into a bean list with Gson.
		String cache = loadCache("announce_review");
		if(cache !=null){
			Gson gson = new Gson();
			List<AnnounceReviewBean> cacheList = gson.fromJson(cache, new TypeToken<List<AnnounceReviewBean>>() {}.getType());
			announcesList.addAll(cacheList);
		} 
		
	} 

	private void initParam() {
		// The image width is the default width minus 10dp, and the height keeps 16:9 with
		// rounding. For example, a width of 710 gives 710 / 16 * 9 = 399.375, plus 0.5 gives
		// 399.875, which truncates to 399.
		width = Utils.getDefaultWidth(this)-Utils.dpToPx(this, 10);
        height = (int) (width / 16F * 9F + 0.5F);
		mAdapter = new AnnounceReviewAdapter();
		mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
		mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
		mSwipyRefresh.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
		emptyView.setEmptyString("该地方暂无精彩回顾，换个地方试试吧");
		mListView.setEmptyView(emptyView);
		// Passing false, true to Universal Image Loader's listener keeps loading during normal
		// scrolling and pauses it only while the list flings.
		mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));
		mListView.setOnItemClickListener(this);
		// service is created here, so initParam has to run before init's first getAnnounceReview
		// call.
		service = StarApplication.mRestAdapterNew.create(AnnounceService.class);
		emptyView.showLoading();
	}

	private void initActionbar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_announce_review);
		actionBar.getCustomView().findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracting header rows turns the list position into an index into announcesList.
		int pos = position - mListView.getHeaderViewsCount();
		if (announcesList.size() >= pos) {
			AnnounceReviewBean announceBean = announcesList.get(pos);
			LogUtil.d("HomeAnnounceFragment", "announceBean:" + announceBean);
			// The click is recorded under module "8.1", matching the "8" module id set in init,
			// before the detail screen opens.
			AnalyticsAgent.singleClick("8.1");
			Intent intent = new Intent(this, AnnounceReviewDetail2Activity_.class);
			intent.putExtra(ANNOUNCEREVIEWBEAN, announceBean);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Bottom pulls page by how many entries are already held. With 20 rows, start is 20. With
		// an empty list, start stays 0, so a bottom pull then acts like a full reload.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			getAnnounceReview(0);
		} else {
			int start = 0;
			if (announcesList.size() > 0) {
				start = announcesList.size();
			}
			getAnnounceReview(start);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void getAnnounceReview(final int start) {
		new HashMap<String, Object>();
	
		// Loading is shown for every request, including pulls to refresh.
		emptyView.showLoading();
		service.getAnnounceReviewList(start, new ServiceResult<List<AnnounceReviewBean>>(this) {
			@Override
			public void success(List<AnnounceReviewBean> announces) {
				// An empty reply to a later page keeps the rows already shown and only toasts that
				// there is no more. An empty first page clears the list, including rows that came
				// from the cache, and shows the empty state.
				if (announces == null || announces.size() == 0) {
					if (start != 0) {
						Utils.showToast(getApplicationContext(), R.string.no_more);
						mSwipyRefresh.setRefreshing(false);
						return;
					} 
					announcesList.clear();
					emptyView.showEmpty();
					mAdapter.notifyDataSetChanged();
					mSwipyRefresh.setRefreshing(false);
					return;
				}

				// Only first-page replies are cached, so the cache holds the newest first page and
				// never the appended pages.
				if (start == 0) {
					saveReviewCache(announces);
					announcesList.clear();
					announcesList.addAll(announces);
				} else {
					announcesList.addAll(announces);
				}
				mAdapter.notifyDataSetChanged();
				mSwipyRefresh.setRefreshing(false);
	      LogUtil.d("AnnounceReviewActivity", "get announceReview:" + announces.size() + "  start id:" + start);
			}

			@Override
			public void error() {
				// On failure the spinner stops and the empty state is shown, but announcesList is
				// left as it was.
				mSwipyRefresh.setRefreshing(false);
				emptyView.showEmpty();
			}
		});
	}
	
	
	private void saveReviewCache(List<AnnounceReviewBean> announces){
		// Null or empty lists are not written, so an empty reply never overwrites the last saved
		// first page.
		if(announces != null && !announces.isEmpty()){
			Gson gson = new Gson();   
			String json = gson.toJson(announces);
			saveCache("announce_review", json);
		}
	}

	private class AnnounceReviewAdapter extends BaseAdapter {

		/**
		 * One holder field is reused across calls and is reassigned on every getView, either newly
		 * built or read back from the recycled view's tag.
		 */
		private AnnounceReViewHolder mHolder;
		
		@Override
		public int getCount() {
			return announcesList.size();
		}

		@Override
		public Object getItem(int position) {
			return  announcesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
      convertView = View.inflate(getApplicationContext(), R.layout.announce2_item, null);
			mHolder = new AnnounceReViewHolder();
			mHolder.ivImg = (ImageView) convertView.findViewById(R.id.iv_announce_imgs);
			mHolder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
			mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			mHolder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			mHolder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
			mHolder.tvHotDegree = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(mHolder);
		} else {
			mHolder = (AnnounceReViewHolder) convertView.getTag();
		}

	 
			
			AnnounceReviewBean announceReviewBean = announcesList.get(position);
			
			// Each row image is forced to the width and height computed in initParam, so images
			// show at 16:9. The cast relies on the image's parent in announce2_item being a
			// RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHolder.ivImg.getLayoutParams();
      params.width = width;
      params.height = height;
      mHolder.ivImg.setLayoutParams(params);
      
      StarApplication.mImageLoader.displayImage(announceReviewBean.getBg(), mHolder.ivImg,StarApplication.defaultDisplayOptions);

			mHolder.ivSelect.setImageResource(R.drawable.icon1_choice);
			mHolder.tvTitle.setText(announceReviewBean.getaTitle());
			// Only types 0, 1 and 2 set the label. Any other value leaves whatever text the
			// recycled row already has.
			int type = announceReviewBean.getaType();
			if(type == 0){
				mHolder.tvType.setText("类型："+getString(R.string.announce_type_all));
			}else if(type ==1){
			  mHolder.tvType.setText("类型："+getString(R.string.announce_type_model));
			}else if(type ==2){
        mHolder.tvType.setText("类型："+getString(R.string.announce_type_actor));
      }
			mHolder.tvLocation.setText("地区： "+announceReviewBean.getaCity());
			// The click count is formatted into the announce_hot string resource.
			mHolder.tvHotDegree.setText(getString(R.string.announce_hot,announceReviewBean.getClickNum()));
    
			return convertView;
		}
		
		class AnnounceReViewHolder{
			ImageView ivImg;
			TextView tvTitle;
			TextView tvType;
			TextView tvLocation;
			TextView tvHotDegree;
			ImageView ivSelect;
		}

	}

}
