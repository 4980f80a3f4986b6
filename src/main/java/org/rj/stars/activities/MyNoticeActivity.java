/*
 * Shows the user's followed announcements as a list, filled first from a JSON cache and then from
 * MyNoticeService. getNotice is the only loader. Offset 0 replaces both lists; a later call passes
 * the time of the last raw notice received and appends the page. Each page has its null entries
 * dropped, goes whole into noticeOldList for paging, and is filtered by FilterByType to types up
 * to 2 into noticeList, the list the adapter displays. enterVoteActivity fetches an announcement
 * by ID into announceBean, and the footer icon opens the announcement home screen.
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.MyNoticeAdapter;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.MyNoticeService;
import org.rj.stars.services.MyNoticeService.MyNoticeBean;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.RedDotUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

/**
 * 我的通告列表
 */
@EActivity(R.layout.activity_my_notice)
public class MyNoticeActivity extends BaseActivity implements
        SwipyRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, MyNoticeAdapter.OnDataChangeListener{
	private static final String ANNOUNCEBEAN = "AnnounceBean";
	private static final String MYNOTICEBEAN= "MyNoticeBean";
	
    private static final String HX = "已获选";
    private static final String CY = "已参与";
    private static final String BM = "已报名";
    private int aid;
    private AnnounceBean announceBean;
    private MyNoticeService service;
    private AnnounceService announcService;
    private MyNoticeAdapter mAdapter;
    @ViewById(R.id.list_view)
    ListView mListView;
    @ViewById(R.id.iv_notice)
    ImageView iv_notice;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;
    @ViewById(R.id.chat_phone_contact_rlly)
    RelativeLayout chatPhoneContactRlly;
    /**
     * Filtered notices backing the adapter; cached items are added here only.
     */
    private  List<MyNoticeService.MyNoticeBean>  noticeList;
    /**
     * Every non-null notice received, unfiltered; its last element's time is the cursor for the
     * next page.
     */
    private  List<MyNoticeService.MyNoticeBean>  noticeOldList;
    private FilterByType filterByType;

    /**
     * The cache is loaded before the adapter is built so cached notices show while the first
     * request runs. Pulling is enabled at the bottom only, for loading older pages.
     */
    @AfterViews
    public void init() {
        setCurrentModuleId("45");
        noticeOldList = new ArrayList<MyNoticeService.MyNoticeBean>();
        noticeList = new ArrayList<MyNoticeService.MyNoticeBean>();
        loadNoticeCache();
        mAdapter = new MyNoticeAdapter(this, noticeList);
        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        mSwipyRefresh.setOnRefreshListener(this);
        mListView.setAdapter(mAdapter);
        emptyView.setEmptyString("没关注通告");
        mListView.setEmptyView(emptyView);
        mListView.setOnScrollListener(new PauseOnScrollListener(
                StarApplication.mImageLoader, false, true));
        mListView.setOnItemClickListener(this);
        iv_notice.setOnClickListener(this);
        service = StarApplication.mRestAdapterNew.create(MyNoticeService.class);
        announcService = StarApplication.mRestAdapterNew.create(AnnounceService.class);
        getNotice(0);
		RedDotUtil.clearCount(this, "new_announce");
    }

    /**
     * 获取我的通告信息
     */
    private void getNotice(final long start) {
        // Unlike gifts, start is a time cursor: 0 means the first page, anything else is the time
        // of the last notice already held. The adapter listener is attached once a response or
        // error arrives. An empty later page only shows a toast, and an empty first page clears
        // the lists without touching the cache.
        emptyView.showLoading();
        service.moreList(start, new ServiceResult<List<MyNoticeBean>>(this) {

            @Override
            public void success(final List<MyNoticeBean> notices) {

                mAdapter.setOnDataChangeListener(MyNoticeActivity.this);
                // Null elements in the response are dropped first, so the empty check, filtering
                // and paging all see only real notices. A page made only of nulls therefore counts
                // as empty.
                List<MyNoticeBean> tempMyNoticeBean = new LinkedList<MyNoticeBean>();
                for (MyNoticeBean tempCacheStatus : notices) {  
                    if (null != tempCacheStatus) {  
                        tempMyNoticeBean.add(tempCacheStatus);  
                    }  
                }  
                List<MyNoticeBean> noticesNew = tempMyNoticeBean;
                if (noticesNew == null || noticesNew.size() == 0) {
                    if (start != 0) {
                        Utils.showToast(getApplicationContext(),
                                R.string.no_more);
                        mSwipyRefresh.setRefreshing(false);
                        return;
                    }					
                    emptyView.showEmpty();
                    noticeOldList.clear();
                    noticeList.clear();
                    }else{
                    filterByType = new FilterByType(noticesNew);
                    if (start == 0) {
                        noticeOldList.clear();
                        noticeList.clear();
                        // Only a fresh first page is cached, so the cache never holds appended
                        // older pages.
                        saveNoticeCache(filterByType.getNewList());
                    		}
                    noticeOldList.addAll(noticesNew);
                    noticeList.addAll(filterByType.getNewList());
                }
                mAdapter.notifyDataSetChanged();
                mSwipyRefresh.setRefreshing(false);
                LogUtil.d("MyNoticeActivity", "get notices:" + noticesNew.size()
                        + "  start id:" + start);
            }

            @Override
            public void error() {
                mAdapter.setOnDataChangeListener(MyNoticeActivity.this);
                mSwipyRefresh.setRefreshing(false);
                emptyView.showError();
            }
        });
    }
    
	/**
	 * Looks up an announcement from a JSON ID string and keeps the result in announceBean; nothing
	 * else happens on success, and errors are ignored.
	 */
	private void getAnnounceByAid(String AId,final int noticetatus) {
		announcService.getAnnounceByAid(AId,
				new ServiceResult<AnnounceBean>(this) {

					@Override
					public void success(AnnounceBean announceBeans) {
						announceBean = announceBeans;
						if (announceBean != null) {
						}

					}

					@Override
					public void error() {
					}
				});
	}
	/**
	 * Only non-empty lists are written under "my_notice", so an empty first page leaves the
	 * previous cache in place.
	 */
	private void saveNoticeCache(List<MyNoticeBean> notices) {
		if (notices != null && !notices.isEmpty()) {
			saveCache("my_notice", new Gson().toJson(notices));
		}
	}

	/**
	 * Reads what saveNoticeCache wrote and fills noticeList; when nothing is cached, the list
	 * starts empty.
	 */
	private void loadNoticeCache() {
		String json = loadCache("my_notice");
		if (json != null) {
			Gson gson = new Gson();
			List<MyNoticeBean> list = gson.fromJson(json,
					new TypeToken<List<MyNoticeBean>>() {
					}.getType());
			noticeList.addAll(list);
		}
	}

    /**
     * With 20 notices held, a bottom pull sends the time of noticeOldList.get(19). With none held
     * (only cached items showing, or nothing yet), it sends 0 and the first page replaces the
     * lists.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            getNotice(0);
        } else {
            int id = 0;
            if (noticeOldList.size() > 0) {
                id = noticeOldList.size()-1;
            }
            getNotice(noticeOldList.isEmpty() ? 0L : noticeOldList.get(id).time);
        }

    }

    /**
     * The only handled view is the notice icon, which opens HomeAnnounce2Activity_ and keeps this
     * screen on the back stack.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_notice:
        	AnalyticsAgent.singleClick("45.3");
        	Intent intent = new Intent(getApplicationContext(),
        			HomeAnnounce2Activity_.class);
        	startActivity(intent);
        	break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position,
                            long id) {
    	
    }
    
    /**
     * Wraps aId as a string value in a JSON object, for example 15 becomes {"aId":"15"}, before
     * the lookup.
     */
    public void enterVoteActivity(final int aId,final int noticetatus){
		Map<String, Object> announceMap = new HashMap<String, Object>();
		announceMap.put("aId", ""+aId+"");
		getAnnounceByAid(new Gson().toJson(announceMap),noticetatus);
    }
    
    /**
     * The custom action bar is rebuilt each time the screen comes to the front.
     */
    protected void onResume() {
        initActionBar();
        super.onResume();
    }
    
    /**
     * action bar 设置
     */
    public void initActionBar() {
        // Uses the same message action bar layout as the gifts screen, titled with the notice
        // string, with the people menu hidden and back finishing the screen.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_message);
        View view = actionBar.getCustomView();
        TextView sendId = (TextView) view.findViewById(R.id.sendId);
        sendId.setText(R.string.activity_notice);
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
     * Extracts the notices with type of at most 2 from one page. getNewList returns one reused
     * list, so callers copy its contents before calling again.
     */
    public class FilterByType {
		private List<MyNoticeBean> list;
		private List<MyNoticeBean>  oldList;
		
		public FilterByType(List<MyNoticeBean> oldList) {
			super();
			list = new ArrayList<MyNoticeBean>();
			this.oldList = oldList;
		}

		public List<MyNoticeBean> getNewList(){
			// rebuilt on every call so repeated calls don't duplicate entries
			list.clear();
			for (int i = 0; i < oldList.size(); i++) {
				if(oldList.get(i).type<=2){
					list.add(oldList.get(i));
				}
				
			}
			return  list;
		}

	}


	/**
	 * Adapter callback: the contact row is visible only when the reported size is 0.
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
