package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBeanNew;
import org.rj.stars.pulltorefresh_and_loadmore.LoadMoreListView;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.UserService;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.UserSession;
import org.rj.stars.utils.analytics.EventTracker;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_contribution")
public class ContributionActivity extends BaseActivity {

	@ViewById(resName = "rotate_header_list_view_frame")
	PtrClassicFrameLayout refreshLayout;
	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;
	@ViewById(resName = "headerLayout")
	View headerLayout;

	private LinearLayout headerView;
	private TextView totalPopularityText;
	private AnnounceService announceService;

	int uid;

	private long totalPopularity;
	// adapter
	ArrayList<UserBeanNew> dataList;
	ContributionAdapter adapter;

	@AfterViews
	void init() {
		this.uid = getIntent().getIntExtra("UID", -1);
		this.totalPopularity = getIntent().getLongExtra("UerTotalPopularity", 0);

		dataList = new ArrayList<UserBeanNew>();
		adapter = new ContributionAdapter(this);

		announceService = StarApplication.newApiAdapter
				.create(AnnounceService.class);

		if(uid==UserSession.getInstance(this).getUserId()){
			loadCachedBoard();
		}
		
		initHeader();
		initActionBar();

		refreshLayout.setResistance(1.7f);
		refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		refreshLayout.setDurationToClose(200);
		refreshLayout.setDurationToCloseHeader(1000);
		// 刷新
		refreshLayout.a(this);
		refreshLayout.a(new RefreshHandler(this));
		// 加载更多
		((LoadMoreListView) listView)
				.setLoadMoreListener(new LoadMoreListener(this));
		listView.setEmptyView(emptyView);
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		// 加载
		loadBoard(uid, 0);
	}

	private void loadCachedBoard() {
		String cachedBoard = loadCache("contribution_board");
		if (cachedBoard != null) {
			ArrayList<UserBeanNew> cachedContributionBoard = new Gson()
					.fromJson(
							cachedBoard,
							new ContributionTypeToken(this).getType());
			dataList.addAll(cachedContributionBoard);
		}
	}

	private void loadBoard(int uid, int start) {
		UserService userService = StarApplication.newApiAdapter
				.create(UserService.class);
		userService.getContributedBoard(uid,
				start, new ContributionBoardCallback(this, this, start));
	}

	private void cacheBoard(ArrayList<UserBeanNew> rows) {
		if (rows != null && !rows.isEmpty()) {
			saveCache("contribution_board", new Gson().toJson(rows));
		}
	}

	private void initHeader() {
		headerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.contribute_header, null);
		totalPopularityText = (TextView) headerView
				.findViewById(R.id.tv_total_renqi);
		totalPopularityText.setText("总人气: "
				+ Long.toString(totalPopularity));
	}

	public void enter(View v) {
		if (v.getTag() != null) {
			int uid = Integer.parseInt(v.getTag().toString());
			if (uid != -1) {
				EventTracker.onEvent("7.3.1");

				Intent intent = new Intent(ContributionActivity.this,
						HomepageNewActivity_.class);
				intent.putExtra("user_id", uid);
				startActivity(intent);
			}

		}
	}

	protected void initActionBar() {

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setCustomView(R.layout.actionbar_customview_announce);
		View view = actionBar.getCustomView();

		TextView tv = (TextView) view.findViewById(R.id.tv_title);
		tv.setText("人气贡献榜");
		View atmore = view.findViewById(R.id.iv_more);
		atmore.setVisibility(View.INVISIBLE);
		View back = view.findViewById(R.id.layout_back);
		back.setOnClickListener(new BackClickListener2(
				ContributionActivity.this));

	}

}
