/*
 * Shows the current user's black list in a pull-to-refresh list. setupViews first fills blackUsers
 * from the JSON cache so rows appear at once, then attaches the adapter and requests the first
 * page. Pulling at the top reloads from paging id 0, and pulling at the bottom requests the users
 * after the last loaded id. BlackListCallback replaces or appends to the list and rewrites the
 * cache only for the first page. Opening a user's homepage and coming back with black_flag 2
 * removes that row locally.
 */
package org.rj.stars.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.services.UserService;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(resName = "listview_layout")
public class BlackListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;

	/**
	 * Read directly by the adapter and changed by the callback and onActivityResult, so each
	 * change must be followed by notifyDataSetChanged.
	 */
	List<UserBean> blackUsers;

	@AfterViews
	void setupViews() {
		setCurrentModuleId("30");

		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
		listView.setOnItemClickListener(this);
		emptyView.setEmptyString(getString(R.string.blacklist_empty));
		listView.setEmptyView(emptyView);

		// The list must exist before the cache load and the adapter, both of which use it.
		blackUsers = new ArrayList<UserBean>();
		loadCachedBlackList();
		adapter = new BlackListAdapter(this);
		listView.setAdapter(adapter);
		userService =  StarApplication.mRestAdapter.create(UserService.class);
		// The spinner stays on until BlackListCallback turns it off on success or on failure.
		refreshLayout.setRefreshing(true);
		fetchBlackList(0);
	}

	// 加载本地缓存
	private final String cacheKey = "black_list";

	private void loadCachedBlackList() {
		String json = loadCache(cacheKey);
		// Nothing has been cached for this key yet when json is null, and the list then stays
		// empty.
		if (json != null) {
			List<UserBean> cachedUsers = new Gson().fromJson(json,
					new BlackListTypeToken(this).getType());
			blackUsers.clear();
			// The cached list replaces the contents instead of being appended to.
			blackUsers.addAll(cachedUsers);
		}
	}

	@Background
	void saveBlackList() {
		// The whole current list is serialized under one key, so the next launch starts from this
		// snapshot.
		saveCache(cacheKey, new Gson().toJson(blackUsers));
	}

	// 请求数据
	BlackListAdapter adapter;

	private void fetchBlackList(int pagingId) {
		emptyView.showLoading();
		// Requests 15 users after pagingId, and the callback keeps pagingId so it can tell a
		// refresh (0) from a further page.
		userService.getBlackList(pagingId, 15, new BlackListCallback(this,
				pagingId));
	}

	private UserService userService;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows are subtracted so that pos indexes blackUsers; pos is also sent out so the
		// result can name the row to remove.
		final int pos = position - listView.getHeaderViewsCount();
		Intent intent = new Intent(this, HomepageNewActivity_.class);
		intent.putExtra("user_id",
				blackUsers.get(pos).getId());
		intent.putExtra("position", pos);
		startActivityForResult(intent, 88);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of 1 is Activity.RESULT_FIRST_USER, not RESULT_OK (-1). When both codes
		// match, data is read without a null check.
		if (requestCode == 88 && resultCode == 1) {
			// 88主页返回
			int flag = data.getIntExtra("black_flag", -1);
			// Only flag 2 removes a row; a missing extra gives -1 and leaves the list alone.
			if (flag == 2) {
				int pos = data.getIntExtra("position", -1);
				// A missing position extra gives -1, and this check stops remove from being called
				// with it.
				if (pos >= 0) {
					blackUsers.remove(pos);
					if(blackUsers.size() == 0){
						emptyView.showEmpty();
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			fetchBlackList(0);
		} else {
			// The last user's id serves as the cursor; for example, a last id of 537 requests
			// users after 537. An empty list falls back to 0, which reloads the first page.
			fetchBlackList(blackUsers.size() > 0 ? blackUsers.get(blackUsers
					.size() - 1).getId() : 0);
		}
	}

	/**
	 * Subclassing TypeToken keeps the List<UserBean> element type at runtime, so Gson builds
	 * UserBean objects instead of maps.
	 */
	private static class BlackListTypeToken extends TypeToken<List<UserBean>> {
		BlackListTypeToken(BlackListActivity activity) {
		}
	}

	/* 黑名单返回：刷新时替换，翻页时追加 */
	private static class BlackListCallback implements Callback<List<UserBean>> {
		private final BlackListActivity activity;
		private final int pagingId;

		BlackListCallback(BlackListActivity activity, int pagingId) {
			this.activity = activity;
			this.pagingId = pagingId;
		}

		@Override
		public void success(List<UserBean> users, Response response) {
			activity.refreshLayout.setRefreshing(false);
			// Paging id 0 means a refresh, so the old rows are dropped before the new ones are
			// added.
			if (pagingId == 0) {
				activity.blackUsers.clear();
			}
			if (users != null && !users.isEmpty()) {
				activity.blackUsers.addAll(users);
			} else if (pagingId != 0) {
				Utils.showToast(activity.getApplicationContext(), R.string.no_more);
			}
			if (activity.blackUsers.isEmpty()) {
				activity.emptyView.showEmpty();
			}
			activity.adapter.notifyDataSetChanged();
			// Only first-page results are cached, so the cache never holds pages loaded by pulling
			// at the bottom.
			if (pagingId == 0) {
				activity.saveBlackList();
			}
		}

		@Override
		public void failure(RetrofitError error) {
			activity.refreshLayout.setRefreshing(false);
			// On failure the list is left as it was, and only the empty view switches to its error
			// state.
			activity.emptyView.showError();
			Utils.showToast(activity.getApplicationContext(), R.string.get_data_error);
		}
	}

	/* 黑名单列表：头像和昵称 */
	private static class BlackListAdapter extends BaseAdapter {
		private final BlackListActivity activity;

		BlackListAdapter(BlackListActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.blackUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.blackUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, and the ViewHolder stored as the tag saves repeating the
			// findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.blacklist_item, null);
				holder = new ViewHolder();
				holder.avatar = (UserAvatarView) convertView.findViewById(R.id.iv_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UserBean user = activity.blackUsers.get(position);
			holder.avatar.setUserBean(user);
			holder.name.setText(user.getNickname());
			return convertView;
		}

		private static class ViewHolder {
			UserAvatarView avatar;
			TextView name;
		}
	}
}
