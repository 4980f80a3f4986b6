/*
 * Shows a user's introduction as a list header above a pageable list of that user's announcements.
 * initViews runs once the views are bound. It creates the two services, reads "uid", and installs
 * the header and the adapter. It then wires image-pausing on scroll, item clicks, the refresh
 * handler and load-more, and sets up the action bar. Last, it requests the introduction and the
 * announcements for id 0. onItemClick maps list rows back to entries in announces and opens
 * Announce2Activity_ with the chosen AnnounceBean.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.AnnounceBean;
import com.ralsania.lib.pulltorefresh_and_loadmore.LoadMoreListView;
import com.ralsania.lib.services.AnnounceService;
import com.ralsania.lib.services.HomeUserService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_home_announce")
public class IntroActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;
	@ViewById(resName = "rotate_header_list_view_frame")
	PtrClassicFrameLayout ptrFrame;

	TextView cityText;
	TextView jobText;
	TextView companyText;
	TextView experienceText;
	LinearLayout experienceLayout;
	private View headerView;

    private HomeUserService userService;
    private AnnounceService announceService;
	/**
	 * Read by onItemClick; it starts empty in initViews.
	 */
	List<AnnounceBean> announces;
	int screenWidth;

	IntroAnnounceAdapter introAdapter;
    private int uid;
	
	@AfterViews
	void initViews() {
		userService = StarApplication.newApiAdapter.create(HomeUserService.class);
		announceService = StarApplication.newApiAdapter.create(AnnounceService.class);
		screenWidth = ScreenUtils.getScreenWidth(this);
		// A missing "uid" extra yields 0, and that value is sent with both requests.
		uid = getIntent().getIntExtra("uid", 0);
		announces = new ArrayList<AnnounceBean>();
		introAdapter = new IntroAnnounceAdapter(this);
		headerView = createHeaderView();
		// The header is added before setAdapter, which older ListView versions require. It is
		// marked not selectable.
		listView.addHeaderView(headerView, null, false);
		listView.setAdapter(introAdapter);
		emptyView.setEmptyText("暂无通告信息");
		((LoadMoreListView) listView).setOnScrollListener(new PauseOnScrollListener(StarApplication.imageLoader, false, true));
		listView.setOnItemClickListener(this);
		ptrFrame.a(new AnnounceRefreshHandler2(this));
		((LoadMoreListView) listView).setLoadMoreListener(new AnnounceLoadMoreListener(this));
		setupActionBar();
		
		// Both requests start together, and neither waits for the other.
		loadIntroduceInfo();
		loadAnnounces(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions count the header. With one header, row 1 becomes index 0. Rows beyond the
		// loaded announcements are ignored by the size check.
		position = position - listView.getHeaderViewsCount();
		if (announces.size() > position) {
			AnnounceBean announce = announces.get(position);
			LogUtils.d("HomeAnnounceFragment", "announceBean:" + announce);
			Intent intent = new Intent(IntroActivity.this, Announce2Activity_.class);
			intent.putExtra("AnnounceBean", announce);
			startActivity(intent);
		}	
	}
	
	/**
	 * Inflates the intro page and hides its video row and announce title. It then tightens the
	 * city row's top margin.
	 */
	private View createHeaderView() {
		View view = View.inflate(this, R.layout.homepage_intro_page, null);
		cityText = (TextView) view.findViewById(R.id.tv_intro_city);
		jobText = (TextView) view.findViewById(R.id.tv_intro_job);
		companyText = (TextView) view.findViewById(R.id.tv_intro_company);
		experienceLayout = (LinearLayout) view.findViewById(R.id.ll_intro_experience);
		experienceText = (TextView) view.findViewById(R.id.tv_intro_experience);
		view.findViewById(R.id.ll_video).setVisibility(View.GONE);
		view.findViewById(R.id.tv_intro_announce).setVisibility(View.GONE);
		LinearLayout jobLayout =  (LinearLayout) view.findViewById(R.id.ll_city);
		// jobLayout and this lookup are the same ll_city view. Its params are edited to a 2dp top
		// margin, converted to pixels, and reassigned so the change takes effect.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.ll_city).getLayoutParams();
		params.topMargin = ScreenUtils.dpToPx(this, 2);
		jobLayout.setLayoutParams(params);
		return view;
	}

	private void setupActionBar() {
		ActionBar bar = getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.actionbar_customview_announce);
		View customView = bar.getCustomView();
		((TextView) customView.findViewById(R.id.tv_title)).setText("个人介绍");
		customView.findViewById(R.id.iv_more).setVisibility(View.GONE);
		// The back area of the custom view gets the only click listener here; iv_more is hidden.
		customView.findViewById(R.id.layout_back).setOnClickListener(new IntroBackClickListener(this));
	}
	
	final void loadIntroduceInfo() {
		userService.getIntroduceInfo(uid, new IntroduceInfoCallback(this, this));
	}

	private void loadAnnounces(int announce_id) {
		// announce_id goes to both the request and the callback.
		announceService.getUserAnnounceList(announce_id, uid, new AnnounceListCallback2(this, this, announce_id));
	}

}
