/*
 * Shows a paged list of gift activity, filled first from a JSON cache and then from
 * MyGiftsService. getGift is the only loader. The first load and a top pull pass offset 0 and
 * replace both lists; a bottom pull passes the number of raw items already received and appends.
 * Each page goes whole into giftOldList, which drives paging, while FilterByType copies only
 * entries with resType up to 4 into giftList, the list the adapter shows and row clicks index.
 * Tapping a row opens an announcement, a video or a blog moment by resType, and the footer icons
 * jump to other screens.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.MyGiftsAdapter;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.beans.BlogBean;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.BlogService;
import org.rj.stars.services.HomePageService;
import org.rj.stars.services.MyGiftsService;
import org.rj.stars.services.MyGiftsService.MyGiftBean;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.AnnounceEntryByAnnounceBeanUtils;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.RedDotUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.listview_with_divide_layout_mygifts)
public class MyGiftsActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener, MyGiftsAdapter.OnDataChangeListener{
		
	private static final String ANNOUNCEBEAN = "AnnounceBean";
	private static final String MYCOMMENTSBEAN= "MyCommentsBean";
	/**
	 * Session user ID, read once in init and handed to the adapter.
	 */
	private int mMyId;
	
	private MyGiftsService service;
	private MyGiftsAdapter mAdapter;
	
	private HomePageService mService;
	
	
	@ViewById(R.id.list_view)
	ListView mListView;
	@ViewById(R.id.refresh_layout)
	SwipyRefreshLayout mSwipyRefresh;
	
	@ViewById(R.id.iv_nearby)
	ImageView iv_nearby;
	@ViewById(R.id.iv_famous)
	ImageView iv_famous;
	@ViewById(R.id.iv_xingmo)
	ImageView iv_xingmo;
	@ViewById(R.id.empty_view)
	EmptyView emptyView;
	@ViewById(R.id.chat_phone_contact_rlly)
	RelativeLayout chatPhoneContactRlly;
	
	private AnnounceService announcService;
	private BlogService mBlogService;
	/**
	 * Rebuilt for every non-empty page, so it only ever wraps the most recent response.
	 */
	private FilterByType filterByType;
	private MyGiftsService.MyGiftBean  myGiftBean;
	/**
	 * Every item received from the server, unfiltered; its size is the offset for the next
	 * bottom-pull page.
	 */
	private  List<MyGiftsService.MyGiftBean>  giftOldList;
	/**
	 * Filtered items backing the adapter; cached items are added here only, so giftOldList stays
	 * empty until the first server page arrives.
	 */
	private  List<MyGiftsService.MyGiftBean>  giftList;
	private AnnounceBean announceBean;
	
	/**
	 * The cache is loaded before the adapter is built so cached gifts show while the first request
	 * runs. Services must be created before getGift(0), which uses service immediately.
	 */
	@AfterViews
	public void init(){
		setCurrentModuleId("44");
		mMyId = SessionManager.getmInstance(this).getID();
		giftOldList = new ArrayList<MyGiftsService.MyGiftBean>();
		giftList = new ArrayList<MyGiftsService.MyGiftBean>();
		loadCommentCache();
		mAdapter = new MyGiftsAdapter(this, giftList, mMyId);
		mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
		mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
		mSwipyRefresh.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
		emptyView.setEmptyString("没有礼物动态");
		mListView.setEmptyView(emptyView);
		mListView.setOnScrollListener(new PauseOnScrollListener(
				StarApplication.mImageLoader, false, true));
		mListView.setOnItemClickListener(this);
		iv_famous.setOnClickListener(this);
		iv_xingmo.setOnClickListener(this);
		iv_nearby.setOnClickListener(this);
		service = StarApplication.mRestAdapterNew.create(MyGiftsService.class);
		announcService = StarApplication.mRestAdapterNew.create(AnnounceService.class);
		mBlogService = StarApplication.mRestAdapter.create(BlogService.class);
		getGift(0);
		RedDotUtil.clearCount(MyGiftsActivity.this, "new_gift");
		
	}
	private void getBlog(int rsID) {
		mBlogService.getBlog(rsID, new Callback<BlogBean>() {

			@Override
			public void success(BlogBean blog, Response response) {
				if (blog != null) {
					Intent i = new Intent(MyGiftsActivity.this,
							MomentDetailActivity_.class);
					i.putExtra("moment", blog);
					startActivity(i);
				}

			}

			@Override
			public void failure(RetrofitError error) {

			}
		});
	}
	/**
	 * 获取我的礼物信息
	 */
	private void getGift(final int start) {
		// The adapter listener is set in both callbacks, so it is only attached once a response or
		// error has come back. An empty page with a nonzero offset means the end was reached: the
		// lists stay untouched and only a toast is shown. An empty first page clears the lists but
		// does not save, so the old cache remains for the next launch. For example, a first page
		// of 10 items with two of resType 5 puts 10 items in giftOldList and 8 in giftList, and
		// caches those 8.
		emptyView.showLoading();
		service.more(start, new ServiceResult<List<MyGiftBean>>(this) {
			@Override
			public void success(final List<MyGiftBean> gifts) {
				mAdapter.setOnDataChangeListener(MyGiftsActivity.this);
				if (gifts == null || gifts.size() == 0) {
					if (start != 0) {
						Utils.showToast(getApplicationContext(), R.string.no_more);
						mSwipyRefresh.setRefreshing(false);
						return;
					}					
					emptyView.showEmpty();
					giftOldList.clear();
					giftList.clear();	
				}else{
					filterByType = new FilterByType(gifts);
					if (start == 0) {
						giftOldList.clear();
						giftList.clear();
						saveGiftCache(filterByType.getNewList());
					}
					giftOldList.addAll(gifts);
					giftList.addAll(filterByType.getNewList());
				}
				mAdapter.notifyDataSetChanged();
				mSwipyRefresh.setRefreshing(false);
				LogUtil.d("MyNoticeActivity", "get gifts:" + (gifts == null ? 0 : gifts.size())
						+ "  start id:" + start);
			}

			@Override
			public void error() {
				mAdapter.setOnDataChangeListener(MyGiftsActivity.this);
				mSwipyRefresh.setRefreshing(false);
				emptyView.showError();
			}
		});
	}
	
	/**
	 * AId is a JSON object string such as {"aId":123}, built in onItemClick. A null result or an
	 * error does nothing.
	 */
	private void getAnnounceByAid(String AId) {
		announcService.getAnnounceByAid(AId,
				new ServiceResult<AnnounceBean>(this) {

					@Override
					public void success(AnnounceBean announceBeans) {
						if (announceBeans != null) {							
							AnnounceEntryByAnnounceBeanUtils beanUtils = new AnnounceEntryByAnnounceBeanUtils(MyGiftsActivity.this, announceBeans, "");;
		                	beanUtils.enterAnnounceByAnnounceBean();
						}

					}

					@Override
					public void error() {
					}
				});
	}
	/**
	 * Only non-empty lists are written, so the cache under "my_gift" always holds the last
	 * non-empty filtered first page.
	 */
	private void saveGiftCache(List<MyGiftBean> gifts) {
		if (gifts != null && !gifts.isEmpty()) {
			saveCache("my_gift", new Gson().toJson(gifts));
		}
	}

	/**
	 * Reads the "my_gift" entry written by saveGiftCache and fills giftList with it; when nothing
	 * is cached, giftList stays empty.
	 */
	private void loadCommentCache() {
		String json = loadCache("my_gift");
		if (json != null) {
			Gson gson = new Gson();
			List<MyGiftBean> list = gson.fromJson(json,
					new TypeToken<List<MyGiftBean>>() {
					}.getType());
			giftList.addAll(list);
		}
	}

	/**
	 * Gifts are paged by offset, not by ID or time. With 20 raw items loaded, a bottom pull
	 * requests start 20. With none loaded (for example, only cached items showing), it requests 0,
	 * which takes the reload-and-replace path.
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			getGift(0);		
		} else {
			int id = 0;
			if(giftOldList.size()>0){
				id= giftOldList.size();
			}
			getGift(id);
		}
	}

	/**
	 * The famous and xingmo icons open MainActivity_ on tab 1 and tab 0 and finish this screen.
	 * The nearby icon opens NearByActivity_ on top of it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_famous:
			AnalyticsAgent.singleClick("44.5");
			Intent intent1 = new Intent(getApplicationContext(), MainActivity_.class);
			intent1.putExtra("tab", 1);
			startActivity(intent1);
			finish();
			break;
		case R.id.iv_xingmo:
			AnalyticsAgent.singleClick("44.6");
			Intent intent2 = new Intent(getApplicationContext(), MainActivity_.class);
			intent2.putExtra("tab", 0);
			startActivity(intent2);
			finish();
			break;
		case R.id.iv_nearby:
			AnalyticsAgent.singleClick("44.7");
			Intent intent3 = new Intent(getApplicationContext(), NearByActivity_.class);
			startActivity(intent3);
			break;
		default:
			break;
		}

	}

	/**
	 * position indexes giftList, the same filtered list the adapter was built on, so it matches
	 * the row tapped. resType 1 looks up an announcement asynchronously, 2 opens the video
	 * directly, and every other type fetches a blog first. After filtering, this branch covers
	 * types up to 4 other than 1 and 2.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {	
		
		int resType = giftList.get(position).resType;
		int resSubType = giftList.get(position).resSubType;
		
		if(resType == 1){
			AnalyticsAgent.singleClick("44.2");
			Map<String, Object> announceMap = new HashMap<String, Object>();
			announceMap.put("aId", giftList.get(position).resId);
			getAnnounceByAid(new Gson().toJson(announceMap));			
		}else if(resType == 2){
			AnalyticsAgent.singleClick("44.3");
			Intent intent2 = new Intent(this, VideoDetailActivity.class);
			intent2.putExtra("vid", giftList.get(position).resId);;
			intent2.putExtra("tab", 1);
			startActivity(intent2);
		}else{
			AnalyticsAgent.singleClick("44.1");
			getBlog(giftList.get(position).resId);
		}
		
		
	}
	 /**
	  * The action bar custom view is set up again each time the screen comes to the front.
	  */
	 protected void onResume() {
	        initActionBar();
	        super.onResume();
	    }
	 
	 /**
	     * action bar 设置
	     */
	    public void initActionBar() {
	        // Replaces the action bar with the shared message layout, sets the gifts title, hides
	        // the people menu, and makes the back area finish the screen.
	        ActionBar actionBar = getActionBar();
	        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	        actionBar.setCustomView(R.layout.actionbar_customview_message);
	        View view = actionBar.getCustomView();
	        TextView sendId = (TextView) view.findViewById(R.id.sendId);
	        sendId.setText(R.string.gifts_notice);
	        view.findViewById(R.id.menu_people).setVisibility(View.INVISIBLE);
	        
	        view.findViewById(R.id.layout_back).setOnClickListener(
	                new View.OnClickListener() {

	                    @Override
	                    public void onClick(View v) {
	                        finish();
	                    }
	                });

	    }
	    
	    
	    /**
	     * Wraps one server page and extracts the entries with resType of at most 4. getNewList
	     * returns the same internal list object each time, so callers copy it, as addAll does,
	     * before calling again.
	     */
	    public class FilterByType {
			private List<MyGiftBean> list;
			private List<MyGiftBean>  oldList;
			
			public FilterByType(List<MyGiftBean> oldList) {
				super();
				list = new ArrayList<MyGiftBean>();
				this.oldList = oldList;
			}

			public List<MyGiftBean> getNewList(){
				// rebuilt on every call so repeated calls don't duplicate entries
				list.clear();
				for (int i = 0; i < oldList.size(); i++) {
					if(oldList.get(i).resType<=4){
						list.add(oldList.get(i));
					}
					
				}
				return  list;
			}

		}

	/**
	 * Adapter callback: the contact row is shown only when the adapter reports a size of 0.
	 */
	@Override
	public void setOnDataChange(int size) {
		if(size == 0){
			chatPhoneContactRlly.setVisibility(View.VISIBLE);
		}else{
			chatPhoneContactRlly.setVisibility(View.INVISIBLE);
		}
	}
}
