/*
 * Shows the user's fans in a list with a footer row and a popup menu in the action bar. Paging
 * uses the user id of the last loaded fan. initViews sets up the list and UserService, requests
 * the first page with since id 0, and zeroes the "new_fan" count in a preferences file named per
 * user. FansPageCallback handles each response. Tapping a fan opens that user's homepage for a
 * result, and onActivityResult uses the returned attention flag to update the row's friend state.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.FansAdapter;
import com.ralsania.lib.beans.FriendBean;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.services.UserService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.FilterPopupWindow2;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.ScreenUtils2;
import com.ralsania.lib.utils.UserSession;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_my_fans")
public class MyFansActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,SwipyRefreshLayout.OnRefreshListener {
	
	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;
	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	FansAdapter adapter;
	List<FriendBean> fans;
	private UserService userService;
	View footerView;
	private final String cacheKey = "my_fans_list";
	/**
	 * Keeps the last paging id between refreshes. If the last fan has no user, the previous value
	 * is reused.
	 */
	private int sinceId=0;

	@AfterViews
	void initViews() {
		setPageTag("17");
		fans = new ArrayList<FriendBean>();
		adapter = new FansAdapter(getApplicationContext(), fans);
		emptyView.setText(getString(R.string.no_fans));
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		// The footer is added before setAdapter so the ListView wraps the adapter with it. Passing
		// isSelectable false keeps taps on it from reaching onItemClick.
		footerView = View.inflate(this, R.layout.no_more_view, null);
		listView.addFooterView(footerView, null, false);
		ScreenUtils2.fitFooter(footerView);
		
		listView.setAdapter(adapter);
		userService = StarApplication.apiAdapter.create(UserService.class);
		setUpActionBar();
		refreshLayout.setOnRefreshListener(this);
		loadFans(0);
		// The preferences file name includes the user id, so each account keeps its own counter.
		// apply writes the change asynchronously.
		getSharedPreferences("com.ralsania.lib.msg_" + UserSession.get(this).getUserId(), MODE_PRIVATE).edit().putInt("new_fan", 0).apply();
	}

	private void setUpActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_customview_fans);
		View actionBarView = actionBar.getCustomView();
		actionBarView.findViewById(R.id.layout_title).setOnClickListener(this);
		actionBarView.findViewById(R.id.iv_more).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_title) {
			finish();
		} else if (id == R.id.iv_more) {
			showMenu(v);
		}
	}

	/**
	 * The popup is anchored to the top-right of the screen, 5dp in from the right edge. Its top
	 * sits 10dp below the bottom of the tapped view's on-screen rectangle.
	 */
	private void showMenu(View view) {
		FilterPopupWindow2 popWindow = new FilterPopupWindow2(this);
		View menuView = View.inflate(this, R.layout.menu_my_fans, null);
		// The click listener on the whole menu view is given the popup window as well as the
		// activity.
		menuView.setOnClickListener(new PopupItemClickListener(this, popWindow));
		popWindow.setContentView(menuView);
		Rect parent = new Rect();
		view.getGlobalVisibleRect(parent);
		popWindow.showAtLocation(view, Gravity.TOP | Gravity.END,
				ScreenUtils.dpToPx(this, 5), parent.bottom + ScreenUtils.dpToPx(this, 10));
	}

	/**
	 * Direction is ignored: any pull loads from the last fan's user id. Example: if the last fan's
	 * user id is 88, the call is loadFans(88). With an empty list the stored sinceId (initially 0)
	 * is used.
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (fans.size() > 0) {
			UserBean bean = fans.get(fans.size() - 1).getUser();
			if (bean != null) {
				sinceId = bean.getId();
			}
		}
		loadFans(sinceId);
	}

	private void loadFans(int sinceId) {
		LogUtils.debug("fans", "fan size:" + fans.size() + "  since_id\uff1a"
				+ this.sinceId);
		emptyView.showLoading();
		userService.getMyfans(sinceId, new FansPageCallback(this, sinceId));
	}

	/**
	 * Serializes the whole fans list under cacheKey. The subclass override moves this work off the
	 * calling thread.
	 */
	@Background
	void saveCache() {
		Gson gson = new Gson();
		String json = gson.toJson(fans);
		saveCache(cacheKey, json);
	}

	/**
	 * Appends cached fans when a cache exists. It notifies the adapter either way.
	 */
	final void loadCache() {
		String json = loadCache(cacheKey);
		if (json != null) {
			Gson gson = new Gson();
			Type type = new FanListTypeToken(this).getType();
			List<FriendBean> bean = gson.fromJson(json, type);
			fans.addAll(bean);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Subtracts any header rows so that the list position maps onto an index in fans.
		position = position-listView.getHeaderViewsCount();
		UserBean user = fans.get(position).getUser();
		Intent intent = new Intent(this, HomepageNewActivity_.class);
		intent.putExtra("user_id", user.getId());
		intent.putExtra("position", position);
		// Request code 100 and the row position are checked again in onActivityResult.
		startActivityForResult(intent, 100);
	}
	
	/**
	 * Acts only on request 100 with result code 1 and an in-range position. Flag 1 marks the fan
	 * as a friend and flag 2 clears that mark, and the list redraws only when the state actually
	 * changes. Example: position 3 with flag 1 on a non-friend sets isFriend true. A missing flag
	 * (-1) changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.debug("fans", "activity result:" + resultCode);
		if (requestCode == 100 && resultCode == 1) {
			int index = data.getIntExtra("position", -1);
			LogUtils.debug("fans", "activity result pos:" + index);
			if (index >= 0 && index < fans.size()) {
				int status = data
						.getIntExtra("attention_flag", -1);
				LogUtils.debug("fans", "activity result status:" + status);
				if (status > 0) {
					if (status == 1 && !fans.get(index).isFriend()) {
						fans.get(index).setIsFriend(true);
						adapter.notifyDataSetChanged();
					} else if (status == 2 && fans.get(index).isFriend()) {
						fans.get(index).setIsFriend(false);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
