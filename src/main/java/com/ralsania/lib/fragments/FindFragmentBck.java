/*
 * Shows a grid of nearby users, first from a JSON list cached in preferences under "top_model" and
 * then from DiscoveryService. setupViews runs once the views are bound: it creates the service,
 * loads the cache into nearbyUsers, passes this fragment to refreshLayout and posts a refresh 800
 * ms later. refreshTopModels shows the loading animation and fetches either at once or after
 * LocationHelper reports a location, with results handled by TopModelsCallback. The action bar
 * view set in onVisibleToUser supplies the loading image and the menu button. Choosing in the
 * filter popup sets genderFilter, resets page to 1, clears the list and fetches again.
 */
package com.ralsania.lib.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.v;
import com.orangegangsters.github.swipyrefreshlayout.library.w;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.activities.NearByActivity_;
import com.ralsania.lib.activities.SearchActivity_;
import com.ralsania.lib.compents.LocationHelper;
import com.ralsania.lib.services.DiscoveryService;
import com.ralsania.lib.services.DiscoveryService.NearbyUser;
import com.ralsania.lib.ui.FilterPopupWindow2;
import com.ralsania.lib.utils.Gender;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_find_bck")
public class FindFragmentBck extends BaseFragment implements View.OnClickListener, v {
	@ViewById(resName = "grid_recommend")
	RecyclerView recommendGrid;
	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	NearbyAdapter adapter;
	// 美模 数据
	List<NearbyUser> nearbyUsers;

	// 发现服务
	private DiscoveryService discoveryService;
	private ImageView loadingView;
	private FilterPopupWindow2 filterPopup;
	/**
	 * Null means no gender filter; onClick sets it to M, F or back to null for "all", and
	 * fetchTopModels sends it as it stands.
	 */
	Gender genderFilter = null;
	/**
	 * Page number sent with each fetch; each filter choice in onClick resets it to 1.
	 */
	int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@AfterViews
	void setupViews() {
		// The service has to exist before the delayed refresh below reaches fetchTopModels.
		discoveryService = StarApplication.apiAdapter.create(DiscoveryService.class);
		loadCachedList();
		refreshLayout.a(this);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));
		// The first network refresh waits 800 ms, so the cached list shown by loadCachedList
		// appears first.
		new Handler().postDelayed(new RefreshDelayTask(this), 800L);
	}

	private void loadCachedList() {
		// A fresh list is made on each call; with no cached string it stays empty and the grid
		// starts blank.
		nearbyUsers = new ArrayList<NearbyUser>();
		// 优先显示本地数据列表
		String cached = getPref("top_model");
		if (cached != null) {
			// The type from NearbyUserListToken lets Gson build a typed List of NearbyUser rather
			// than raw maps.
			List<NearbyUser> cacheList = new Gson().fromJson(cached, new NearbyUserListToken(this).getType());
			LogUtils.d("nearby", "cache size:" + cacheList.size());
			nearbyUsers.clear();
			nearbyUsers.addAll(cacheList);
		}
		adapter = new NearbyAdapter(this);
		recommendGrid.a(new android.support.v7.widget.ae(activity, 3));
		recommendGrid.a(new android.support.v7.widget.s());
		recommendGrid.a(adapter);
	}

	/**
	 * Writes only when the list has entries, so an empty result never replaces an earlier cache;
	 * any exception from serializing or storing is printed and ignored.
	 */
	void saveCachedList() {
		try {
			if (nearbyUsers.size() > 0) {
				putPref("top_model", new Gson().toJson(nearbyUsers));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loading shows in both branches; any location array without exactly two values means there is
	 * no fix yet, so the fetch waits for LocationReadyListener.
	 */
	final void refreshTopModels() {
		LocationHelper lh = LocationHelper.getInstance(activity);
		double[] location = lh.getLocation();
		if (location.length != 2) {
			showLoading();
			// 定位中
			lh.requestLocation(new LocationReadyListener(this));
		} else {
			showLoading();
			fetchTopModels(location);
		}
	}

	// 拉top数据
	private void fetchTopModels(double[] location) {
		// Asks for 24 entries of the given page with the current gender filter, passing both
		// coordinates in array order.
		discoveryService.getTopModels(location[0], location[1], 24, genderFilter, page,
				new TopModelsCallback(this));
	}

	/**
	 * loadingView stays null until onVisibleToUser runs, so until then both this and hideLoading
	 * do nothing; the image's drawable must be an AnimationDrawable or the cast throws.
	 */
	private void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			AnimationDrawable ad = (AnimationDrawable) loadingView.getDrawable();
			ad.start();
		}
	}

	final void hideLoading() {
		if (loadingView != null) {
			AnimationDrawable ad = (AnimationDrawable) loadingView.getDrawable();
			ad.stop();
			loadingView.setVisibility(View.GONE);
		}
	}

	@Click(resName = "tv_switch_new")
	void onSwitchNewClick() {
		refreshTopModels();
	}

	@Click(resName = "btn_find")
	void openSearch() {
		startActivity(new Intent(activity, SearchActivity_.class));
	}

	@Click(resName = "btn_nearby")
	void openNearby() {
		startActivity(new Intent(activity, NearByActivity_.class));
	}

	/**
	 * Installs the search action bar layout each time the fragment becomes visible and fetches
	 * loadingView again from that new custom view.
	 */
	@Override
	protected void onVisibleToUser() {
		if (activity != null) {
			final ActionBar actionBar = activity.getActionBar();
			actionBar.setCustomView(R.layout.actionbar_customview_search);
			actionBar.getCustomView().findViewById(R.id.iv_more).setOnClickListener(this);
			loadingView = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_loading);
		}
	}

	/**
	 * The three filter items store their filter and page at once, but they clear and refetch only
	 * while the popup is still showing.
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.iv_more) {
			showFilterMenu(v);
		}  else if (vid == R.id.ll_male) {
			genderFilter = Gender.M;
			page = 1;
			if (filterPopup.isShowing()) {
				filterPopup.dismiss();
				nearbyUsers.clear();
				refreshTopModels();
			}
		} else if (vid == R.id.ll_female) {
			genderFilter = Gender.F;
			page = 1;
			if (filterPopup.isShowing()) {
				filterPopup.dismiss();
				nearbyUsers.clear();
				refreshTopModels();
			}
		} else if (vid == R.id.ll_all) {
			genderFilter = null;
			page = 1;
			if (filterPopup.isShowing()) {
				filterPopup.dismiss();
				nearbyUsers.clear();
				refreshTopModels();
			}
		}
	}

	/**
	 * A new popup and menu view are built on every open, and this fragment is the click listener
	 * for all three items.
	 */
	private void showFilterMenu(View v) {
		filterPopup = new FilterPopupWindow2(activity);
		View view = View.inflate(activity, R.layout.menu_find, null);
		view.findViewById(R.id.ll_female).setOnClickListener(this);
		view.findViewById(R.id.ll_male).setOnClickListener(this);
		view.findViewById(R.id.ll_all).setOnClickListener(this);

		// 设置菜单内容视图
		filterPopup.setContentView(view);

		Rect rect = new Rect();
		v.getGlobalVisibleRect(rect);
		// Anchored top-end, 5 dp in from the edge, with its top 10 dp below the bottom of the
		// tapped view's on-screen rectangle.
		filterPopup.showAtLocation(v, Gravity.TOP | Gravity.END, ScreenUtils.dpToPx(activity, 5),
				rect.bottom + ScreenUtils.dpToPx(activity, 10));
	}

	/**
	 * Reached through the v interface given to refreshLayout in setupViews; the direction is
	 * ignored and the list is always refetched.
	 */
	@Override
	public void a(w direction) {
		refreshTopModels();
	}
}
