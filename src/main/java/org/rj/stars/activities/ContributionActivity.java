/*
 * Shows a ranked list of users returned by getContributedBoard for the user id passed in the
 * intent, under a header showing that user's total popularity. Pages are requested by start
 * offset. Pulling down reloads from 0, and pulling up asks for the next page starting at the
 * current list size. The first page replaces the list. When the board belongs to the signed-in
 * user, it is also cached as JSON, and that cache fills the list before the first request returns.
 * The adapter reads the shared dataList, and tapping a row opens that user's homepage.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBeanNew;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.UserService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_contribution)
public class ContributionActivity extends BaseActivity {

	@ViewById(resName = "rotate_header_list_view_frame")
	SwipyRefreshLayout refreshLayout;
	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;
	@ViewById(resName = "headerLayout")
	View headerLayout;

	private LinearLayout headerView;
	private TextView totalPopularityText;
	private AnnounceService announceService;

	/**
	 * The board owner's id, taken from the "UID" extra; it is -1 when the extra is absent.
	 */
	int uid;

	private long totalPopularity;
	// adapter
	ArrayList<UserBeanNew> dataList;
	ContributionAdapter adapter;

	@AfterViews
	void init() {
		this.uid = getIntent().getIntExtra("UID", -1);
		this.totalPopularity = getIntent().getLongExtra("UerTotalPopularity", 0);

		// The adapter's backing list. The callback replaces or appends to it, and its size is the
		// offset for the next page.
		dataList = new ArrayList<UserBeanNew>();
		adapter = new ContributionAdapter(this);

		announceService = StarApplication.mRestAdapterNew
				.create(AnnounceService.class);

		// Only the signed-in user's own board is read from or written to the cache, because the
		// cache key "contribution_board" does not include the uid.
		if(uid==SessionManager.getmInstance(this).getID()){
			loadCachedBoard();
		}
		
		// The header must exist before addHeaderView below.
		initHeader();
		initActionBar();

		// 刷新、加载更多
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refreshLayout.setOnRefreshListener(new RefreshHandler(this));
		listView.setEmptyView(emptyView);
		// addHeaderView comes before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		// 加载
		loadBoard(uid, 0);
	}

	private void loadCachedBoard() {
		String cachedBoard = loadCache("contribution_board");
		if (cachedBoard != null) {
			// The cached JSON is parsed back into a typed list through the type token and
			// appended; with no cache the list stays empty.
			ArrayList<UserBeanNew> cachedContributionBoard = new Gson()
					.fromJson(
							cachedBoard,
							new ContributionTypeToken(this).getType());
			dataList.addAll(cachedContributionBoard);
		}
	}

	private void loadBoard(int uid, int start) {
		UserService userService = StarApplication.mRestAdapterNew
				.create(UserService.class);
		// start is both the offset sent to the server and the value the callback uses to choose
		// between replacing and appending.
		userService.getContributedBoard(uid,
				start, new ContributionBoardCallback(this, this, start));
	}

	private void cacheBoard(ArrayList<UserBeanNew> rows) {
		// Empty or null pages are not cached, so an earlier cached board survives an empty reply.
		if (rows != null && !rows.isEmpty()) {
			saveCache("contribution_board", new Gson().toJson(rows));
		}
	}

	private void initHeader() {
		headerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.contribute_header, null);
		totalPopularityText = (TextView) headerView
				.findViewById(R.id.tv_total_renqi);
		// The total comes from the "UerTotalPopularity" extra, defaulting to 0, and is set only
		// once here.
		totalPopularityText.setText("总人气: "
				+ Long.toString(totalPopularity));
	}

	public void enter(View v) {
		// The tag holds the user id the adapter stored on the row; a row with no tag, or an id of
		// -1, does nothing.
		if (v.getTag() != null) {
			int uid = Integer.parseInt(v.getTag().toString());
			if (uid != -1) {
				AnalyticsAgent.singleClick("7.3.1");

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
		// INVISIBLE rather than GONE, so the more icon keeps its space in the bar.
		atmore.setVisibility(View.INVISIBLE);
		View back = view.findViewById(R.id.layout_back);
		back.setOnClickListener(new BackButtonListener(
				ContributionActivity.this));

	}

	/**
	 * Subclassing TypeToken captures ArrayList<UserBeanNew>, so Gson can rebuild a typed list from
	 * the cached JSON.
	 */
	private static class ContributionTypeToken extends TypeToken<ArrayList<UserBeanNew>> {
		ContributionTypeToken(ContributionActivity activity) {
		}
	}

	/* 下拉刷新第一页，上拉加载下一页 */
	private static class RefreshHandler implements SwipyRefreshLayout.OnRefreshListener {
		private final ContributionActivity activity;

		RefreshHandler(ContributionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh(SwipyRefreshLayoutDirection direction) {
			// Any direction other than TOP counts as load-more from the current size. For example,
			// with 20 rows loaded, the next request starts at 20.
			if (direction == SwipyRefreshLayoutDirection.TOP) {
				activity.loadBoard(activity.uid, 0);
			} else {
				activity.loadBoard(activity.uid, activity.dataList.size());
			}
		}
	}

	/* 贡献榜返回：第一页替换（自己的榜单存缓存），其后各页追加 */
	private static class ContributionBoardCallback extends ServiceResult<ArrayList<UserBeanNew>> {
		private final ContributionActivity activity;
		private final int start;

		ContributionBoardCallback(Context context, ContributionActivity activity, int start) {
			super(context);
			this.activity = activity;
			this.start = start;
		}

		@Override
		public void success(ArrayList<UserBeanNew> rows) {
			activity.refreshLayout.setRefreshing(false);
			// A first-page reply clears the list even when it is empty, so a reload with no rows
			// ends on the empty view.
			if (start == 0) {
				activity.dataList.clear();
				if (activity.uid == SessionManager.getmInstance(activity).getID()) {
					activity.cacheBoard(rows);
				}
			}
			if (rows != null && !rows.isEmpty()) {
				activity.dataList.addAll(rows);
			} else if (start != 0) {
				Utils.showToast(activity.getApplicationContext(), R.string.no_more);
			}
			// The empty view is shown only when no rows remain after the merge.
			if (activity.dataList.isEmpty()) {
				activity.emptyView.showEmpty();
			}
			activity.adapter.notifyDataSetChanged();
		}

		@Override
		public void error() {
			super.error();
			// On failure the spinner stops and the empty view shows its error state; dataList is
			// left as it was.
			activity.refreshLayout.setRefreshing(false);
			activity.emptyView.showError();
		}
	}

	private static class BackButtonListener implements View.OnClickListener {
		private final ContributionActivity activity;

		BackButtonListener(ContributionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/* 贡献榜：名次、头像、昵称、贡献的人气；点一行进入其主页 */
	private static class ContributionAdapter extends BaseAdapter implements View.OnClickListener {
		private final ContributionActivity activity;

		ContributionAdapter(ContributionActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ViewHolder is stored under the R.id.iv_user_avatar tag key because the view's
			// plain tag is used for the user id that enter reads.
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.local_tyrant_rank_item, null);
				holder = new ViewHolder();
				holder.rank = (TextView) convertView.findViewById(R.id.iv_rank_icon);
				holder.avatar = (UserAvatarView) convertView.findViewById(R.id.iv_user_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.count = (TextView) convertView.findViewById(R.id.tv_count);
				convertView.setTag(R.id.iv_user_avatar, holder);
				// The click listener is set once when the row is created; recycled rows keep it.
				convertView.setOnClickListener(this);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.iv_user_avatar);
			}
			UserBeanNew user = activity.dataList.get(position);
			// The first three positions get their own rank backgrounds; the text is always
			// position + 1, so position 0 shows "1".
			if (position == 0) {
				holder.rank.setBackgroundResource(R.drawable.famous_rank_top_1);
			} else if (position == 1) {
				holder.rank.setBackgroundResource(R.drawable.famous_rank_top_2);
			} else if (position == 2) {
				holder.rank.setBackgroundResource(R.drawable.famous_rank_top_3);
			} else {
				holder.rank.setBackgroundResource(R.drawable.famous_rank_top_others);
			}
			holder.rank.setText(String.valueOf(position + 1));
			holder.avatar.setUserBean(user);
			holder.name.setText(user.getNickname());
			holder.count.setText(activity.getString(R.string.popularity_count, user.getPopularity()));
			// The plain tag is overwritten with the user id on every bind, so a recycled row opens
			// the user it currently shows.
			convertView.setTag(user.getId());
			return convertView;
		}

		@Override
		public void onClick(View v) {
			activity.enter(v);
		}

		private static class ViewHolder {
			TextView rank;
			UserAvatarView avatar;
			TextView name;
			TextView count;
		}
	}
}
