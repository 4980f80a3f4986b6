/*
 * Lists nearby users from DiscoveryService around the device location, 15 per request, with an
 * optional gender filter. initViews sets up the action bar, restores cached users, configures the
 * list and requests the first page from start 0. A bottom pull passes the user id of the last
 * listed entry. A top pull or a filter choice starts again from 0. The filter popup's options and
 * the action bar items all report to onClick. Tapping a row opens that user's homepage.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R$color;
import com.ralsania.lib.R$id;
import com.ralsania.lib.R$layout;
import com.ralsania.lib.R$string;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.compents.LocationHelper;
import com.ralsania.lib.services.DiscoveryService;
import com.ralsania.lib.services.DiscoveryService$NearbyUser;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.FilterPopupWindow2;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.Gender;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "listview_layout")
public class NearByActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;
	
	List<DiscoveryService$NearbyUser> nearbyUsers;
	NearbyAdapter nearbyAdapter;
	/**
	 * null means no gender filter. The ll_all option sets it back to null, and every loadNearby
	 * call passes the current value.
	 */
	private Gender genderFilter = null;

	private DiscoveryService discoveryService;
	private FilterPopupWindow2 filterPopup;

	@AfterViews
	void initViews() {
		setPageTag("11");
		initActionBar();
		nearbyUsers = new ArrayList<DiscoveryService$NearbyUser>();
		// The adapter is given the activity rather than the nearbyUsers list.
		nearbyAdapter = new NearbyAdapter(this);
		// Clears the list before adding cached users, so it holds only the cached entries. This
		// runs before the adapter is attached to the list view.
		restoreCache();
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refreshLayout.setColorSchemeColors(R$color.actionbar_bg_color);
		refreshLayout.setOnRefreshListener(this);
		listView.setAdapter(nearbyAdapter);
		listView.setOnItemClickListener(this);
		emptyView.setEmptyText(getString(R$string.nearby_empty));
		listView.setEmptyView(emptyView);
		listView.setOnScrollListener(new PauseOnScrollListener(
				StarApplication.imageLoader, false, true));
		listView.setOnItemClickListener(this);

		discoveryService = StarApplication.apiAdapter
				.create(DiscoveryService.class);

		// The loading state shows before the first request. loadNearby switches to the empty state
		// itself when there is no usable location.
		emptyView.showLoading();
		loadNearby(0, genderFilter);
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R$layout.actionbar_customview_nearby);
		View customView = actionBar.getCustomView();
		customView.findViewById(R$id.iv_more).setOnClickListener(this);
		customView.findViewById(R$id.layout_title).setOnClickListener(this);
	}

	public void restoreCache() {
		String json = loadCache("nearby_stars");
		if (json != null) {
			List<DiscoveryService$NearbyUser> cachedStars = new Gson().fromJson(json,
					new NearbyCacheTypeToken(this).getType());
			LogUtils.d("nearby", "cache size:" + cachedStars.size());
			nearbyUsers.clear();
			nearbyUsers.addAll(cachedStars);
		}
	}

	/**
	 * Writes to "nearby_stars" only when at least one user is loaded, so the earlier cache
	 * survives an empty result.
	 */
	final void saveCache() {
		if (nearbyUsers.size() > 0) {
			saveCache("nearby_stars",
					new Gson().toJson(nearbyUsers));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows come before the data rows. Example: with one header view, tapping row 3
		// reads index 2 of nearbyUsers.
		position -= listView.getHeaderViewsCount();
		if(nearbyUsers.size() < position) return;
			
		int userId = nearbyUsers.get(position).getUser().getId();
		Intent intent = new Intent(this, HomepageNewActivity_.class);
		intent.putExtra("user_id", userId);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		int vId = view.getId();
		if (vId == R$id.iv_more) {
			// The popup is created fresh on every tap of iv_more.
			showFilterPopup(view);
		}else if (vId == R$id.ll_male) {
			genderFilter = Gender.M;
			// The filter value is updated even when the popup is not showing, but a reload and the
			// analytics event happen only when it is.
			if (filterPopup.isShowing()) {
				filterPopup.dismiss();
				loadNearby(0, genderFilter);
				Analytics.EventTracker.onEvent("11.2");
			}
		} else if (vId == R$id.ll_female) {
			genderFilter = Gender.F;
			if (filterPopup.isShowing()) {
				filterPopup.dismiss();
				loadNearby(0, genderFilter);
				Analytics.EventTracker.onEvent("11.1");
			}
		} else if (vId == R$id.ll_all) {
			genderFilter = null;
			if (filterPopup.isShowing()) {
				filterPopup.dismiss();
				loadNearby(0, genderFilter);
				Analytics.EventTracker.onEvent("11.3");
			}
		}else if(vId == R$id.layout_title) {
			finish();
		}
	}

	private void showFilterPopup(View view) {
		// filterPopup is first assigned here. The ll_male, ll_female and ll_all listeners that
		// read it are attached only to this popup's views.
		filterPopup = new FilterPopupWindow2(this);
		View popupView = View.inflate(this, R$layout.menu_find, null);
		popupView.findViewById(R$id.ll_female).setOnClickListener(this);
		popupView.findViewById(R$id.ll_male).setOnClickListener(this);
		popupView.findViewById(R$id.ll_all).setOnClickListener(this);

		filterPopup.setContentView(popupView);
		Rect viewRect = new Rect();
		view.getGlobalVisibleRect(viewRect);
		// Anchored at the top and end. The horizontal offset is 5dp. The vertical offset is the
		// clicked view's visible bottom plus 10dp. Example: a bottom of 150px at density 2 gives
		// 150 + 20 = 170px.
		filterPopup.showAtLocation(view, Gravity.TOP | Gravity.END,
				ScreenUtils.dipToPx(this, 5),
				viewRect.bottom + ScreenUtils.dipToPx(this, 10));
	}

	private void loadNearby(int start_id, Gender gender) {
		double[] loc = LocationHelper.getInstance(this).getLocation();
		// Any location array whose length is not 2 skips the request. It shows the empty state,
		// refreshes the adapter and shows the no-location toast.
		if (loc.length != 2) {
			emptyView.showEmpty();
			nearbyAdapter.notifyDataSetChanged();
			ScreenUtils.showToast((Context) this, R$string.no_location_message);
		} else {
			// Both location values, the start id, a page size of 15 and the gender go to the
			// service. The callback gets start_id as well.
			discoveryService.getNearbyStars(loc[0], loc[1], start_id, 15,
					gender, new NearbyStarsCallback(NearByActivity.this,
							start_id));
		}
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			loadNearby(0, genderFilter);
		} else {
			int startId = 0;
			// Uses the last user's id rather than the list size. Example: if the last entry's user
			// id is 5012, the next request starts at 5012. With an empty list it starts at 0.
			if (nearbyUsers.size() > 0)
				startId = nearbyUsers.get(nearbyUsers.size() - 1)
						.getUser().getId();
			loadNearby(startId, genderFilter);
		}
	}
}
