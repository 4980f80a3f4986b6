/*
 * Shows the user's gift activity as a list that is filled first from a JSON cache and then from
 * the gifts service, with pull-to-refresh at both ends. initViews builds the list, an adapter that
 * also receives the user id, the refresh layout and three services. It then requests page 0 and
 * clears the "new_gift" badge. Tapping a row branches on its resType: 1 fetches an announce, 2
 * opens the video screen, and anything else loads a blog. Two shortcut icons jump to a tab of
 * MainActivity_ and close this screen, and a third opens NearByActivity_.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.GiftsVisibilityListener;
import com.ralsania.lib.adapters.MyGiftsAdapter;
import com.ralsania.lib.services.AnnounceService;
import com.ralsania.lib.services.BlogService;
import com.ralsania.lib.services.MyGiftsService;
import com.ralsania.lib.services.MyGiftsService.MyGiftBean;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.BadgeUtils;
import com.ralsania.lib.utils.UserSession;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "listview_with_divide_layout_mygifts")
public class MyGiftsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener,GiftsVisibilityListener {
	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;
	@ViewById(resName = "chat_phone_contact_rlly")
	RelativeLayout contactLayout;
	@ViewById(resName = "iv_famous")
	ImageView famousButton;
	@ViewById(resName = "iv_xingmo")
	ImageView xingmoButton;
	@ViewById(resName = "iv_nearby")
	ImageView nearbyButton;
	/**
	 * giftList is what the adapter draws and the cache fills, while the size of gifts is the
	 * offset a bottom refresh sends.
	 */
	List<MyGiftBean> gifts;
	List<MyGiftBean> giftList;
	private MyGiftsService giftsService;
	private AnnounceService announceService;
	private BlogService blogService;
	MyGiftsAdapter adapter;
	GiftPendingTask pendingTask;
	private int userId8;

	@AfterViews
	public void initViews() {
		setPageTag("44");
		// The user id is read once here and passed into the adapter.
		userId8 = UserSession.get(this).getUserId();
		gifts = new ArrayList<MyGiftBean>();
		giftList = new ArrayList<MyGiftBean>();
		// Runs before the adapter is built so cached gifts appear on the first draw. It only
		// appends to giftList, which must already exist.
		loadCache();
		adapter = new MyGiftsAdapter(this, giftList, userId8);
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));
		refreshLayout.setOnRefreshListener(this);
		listView.setAdapter(adapter);
		emptyView.setText("\u6ca1\u6709\u793c\u7269\u52a8\u6001");
		listView.setEmptyView(emptyView);
		// With pauseOnScroll false and pauseOnFling true, images pause only while the list is
		// flung.
		listView.setOnScrollListener(new PauseOnScrollListener(
				StarApplication.imageLoader, false, true));
		listView.setOnItemClickListener(this);
		famousButton.setOnClickListener(this);
		xingmoButton.setOnClickListener(this);
		nearbyButton.setOnClickListener(this);
		giftsService = StarApplication.newApiAdapter
				.create(MyGiftsService.class);
		announceService = StarApplication.newApiAdapter
				.create(AnnounceService.class);
		blogService = StarApplication.apiAdapter.create(BlogService.class);
		loadGifts(0);
		BadgeUtils.clearBadge(this, "new_gift");
	}

	private void loadBlog(int blogId) {
		blogService.getBlog(blogId, new GiftBlogCallback(this));
	}

	/**
	 * Shows the loading state and then requests the page after sinceId. The callback gets the
	 * activity twice plus sinceId.
	 */
	private void loadGifts(int sinceId) {
		emptyView.showLoading();
		giftsService.more(sinceId, new GiftsPageCallback(this, this, sinceId));
	}

	private void loadAnnounce(String aId) {
		// aId arrives as JSON such as {"aId":7}, built in onItemClick.
		announceService.getAnnounceByAid(aId, new GiftAnnounceCallback(this,this));
	}

	/**
	 * Skips null or empty lists so an empty response never overwrites the "my_gift" cache.
	 */
	private void saveCache(List<MyGiftBean> gifts) {
		if (gifts != null && !gifts.isEmpty()) {
			String json = new Gson().toJson(gifts);
			saveCache("my_gift", json);
		}
	}

	/**
	 * With no cache (null) giftList stays empty. Otherwise the token type restores the elements as
	 * MyGiftBean.
	 */
	private void loadCache() {
		String json = loadCache("my_gift");
		if (json != null) {
			Type type = new GiftListTypeToken2(this).getType();
			List<MyGiftBean> bean = new Gson().fromJson(json, type);
			giftList.addAll(bean);
		}
	}

	/**
	 * A top pull restarts at 0. A bottom pull sends the size of gifts, for example loadGifts(15)
	 * when 15 are held.
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			loadGifts(0);
		} else {
			loadGifts(gifts.size() > 0 ? gifts.size() : 0);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_famous) {
			Analytics.eventTracker.track("44.5");
			// Both MainActivity_ shortcuts finish this screen after starting, choosing tab 1 or
			// tab 0. The nearby shortcut leaves this screen on the back stack.
			Intent intent1 = new Intent(getApplicationContext(),MainActivity_.class);
			intent1.putExtra("tab", 1);
			startActivity(intent1);
			finish();
		} else if (id == R.id.iv_xingmo) {
			Analytics.eventTracker.track("44.6");
			Intent intent2 = new Intent(getApplicationContext(),MainActivity_.class);
			intent2.putExtra("tab", 0);
			startActivity(intent2);
			finish();
		} else if (id == R.id.iv_nearby) {
			Analytics.eventTracker.track("44.7");
			startActivity(new Intent(getApplicationContext(),NearByActivity_.class));
		}
	}

	/**
	 * position indexes giftList directly. For resId 7, resType 1 sends {"aId":7}, resType 2 opens
	 * the video with vid 7 and tab 1, and any other type loads blog 7.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int resType = giftList.get(position).resType;
		int resSubType = giftList.get(position).resSubType;
		if (resType == 1) {
			Analytics.eventTracker.track("44.2");
			Map<String, Object> params = new HashMap<String,Object>();
			params.put("aId",giftList.get(position).resId);
			loadAnnounce(new Gson().toJson(params));
		}else if (resType == 2) {
			Analytics.eventTracker.track("44.3");
			Intent intent = new Intent(this, VideoDetailActivity.class);
			intent.putExtra("vid", giftList.get(position).resId);
			intent.putExtra("tab", 1);
			startActivity(intent);
		}else {
			Analytics.eventTracker.track("44.1");
			loadBlog(giftList.get(position).resId);
		}

	}

	/**
	 * The custom bar is rebuilt before super.onResume each time the screen resumes.
	 */
	@Override
	protected void onResume() {
		setUpActionBar();
		super.onResume();
	}

	/**
	 * Shows a custom bar with the gifts title and hides the people menu while keeping its space.
	 * The back area gets GiftsBackClickListener.
	 */
	public void setUpActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_customview_message);
		View actionBarView = actionBar.getCustomView();
		TextView tv = (TextView) actionBarView.findViewById(R.id.sendId);
		tv.setText(R.string.gifts_notice);
		actionBarView.findViewById(R.id.menu_people).setVisibility(View.INVISIBLE);
		actionBarView.findViewById(R.id.layout_back).setOnClickListener(
				new GiftsBackClickListener(this));
	}


	/**
	 * 0 (View.VISIBLE) shows the contact bar. Every other value, including GONE, makes it
	 * INVISIBLE.
	 */
	@Override
	public void setContactVisible(int state) {
		if(state==0){
			contactLayout.setVisibility(View.VISIBLE);
		}else{
			contactLayout.setVisibility(View.INVISIBLE);
		}
	}

}
