package org.rj.stars.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.v;
import com.orangegangsters.github.swipyrefreshlayout.library.w;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.services.UserService;
import org.rj.stars.ui.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "listview_layout")
public class BlackListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, v {
	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;

	List<UserBean> blackUsers;

	@AfterViews
	void setupViews() {
		setPageTag("30");

		refreshLayout.a(this);
		refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
		listView.setOnItemClickListener(this);
		emptyView.setEmptyText(getString(R.string.blacklist_empty));
		listView.setEmptyView(emptyView);

		blackUsers = new ArrayList<UserBean>();
		loadCachedBlackList();
		adapter = new BlackListAdapter(this);
		listView.setAdapter(adapter);
		userService =  StarApplication.apiAdapter.create(UserService.class);
		refreshLayout.setRefreshing(true);
		fetchBlackList(0);
	}

	// 加载本地缓存
	private final String cacheKey = "black_list";

	private void loadCachedBlackList() {
		String json = loadCache(cacheKey);
		if (json != null) {
			List<UserBean> cachedUsers = new Gson().fromJson(json,
					new BlackListTypeToken(this).getType());
			blackUsers.clear();
			blackUsers.addAll(cachedUsers);
		}
	}

	@Background
	void saveBlackList() {
		saveCache(cacheKey, new Gson().toJson(blackUsers));
	}

	// 请求数据
	BlackListAdapter adapter;

	private void fetchBlackList(int pagingId) {
		emptyView.showLoading();
		userService.getBlackList(pagingId, 15, new BlackListCallback(this,
				pagingId));
	}

	private UserService userService;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final int pos = position - listView.getHeaderViewsCount();
		Intent intent = new Intent(this, HomepageNewActivity_.class);
		intent.putExtra("user_id",
				blackUsers.get(pos).getId());
		intent.putExtra("position", pos);
		startActivityForResult(intent, 88);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 88 && resultCode == 1) {
			// 88主页返回
			int flag = data.getIntExtra("black_flag", -1);
			if (flag == 2) {
				int pos = data.getIntExtra("position", -1);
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
	public void a(w direction) {
		if (direction == w.TOP) {
			fetchBlackList(0);
		} else {
			fetchBlackList(blackUsers.size() > 0 ? blackUsers.get(blackUsers
					.size() - 1).getId() : 0);
		}
	}
}
