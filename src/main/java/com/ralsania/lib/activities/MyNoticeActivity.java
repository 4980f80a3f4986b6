/*
 * Lists the user's notices and pages back through older ones with a bottom pull. initViews runs
 * once the views are bound. It fills the adapter's list from a JSON cache, sets up the list and
 * refresh layout, creates the API services and asks for the first page with time 0. A bottom pull
 * passes the time of the last entry in loadedNotices to the notice service. Replies go to a
 * NoticeListCallback built with this activity and the requested time. Tapping the notice icon logs
 * an event and opens the announcement screen.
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
import com.ralsania.lib.R$color;
import com.ralsania.lib.R$id;
import com.ralsania.lib.R$layout;
import com.ralsania.lib.R$string;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.NoticeAdapter;
import com.ralsania.lib.adapters.NoticeItemListener;
import com.ralsania.lib.services.AnnounceService;
import com.ralsania.lib.services.MyNoticeService;
import com.ralsania.lib.services.MyNoticeService$MyNoticeBean;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.BadgeUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_my_notice")
public class MyNoticeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener, NoticeItemListener {

	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;
	@ViewById(resName = "chat_phone_contact_rlly")
	RelativeLayout rootLayout;
	@ViewById(resName = "iv_notice")
	ImageView noticeIcon;
	
	/**
	 * Holds only the paging state. Its last element's time is the cursor for the next page.
	 * restoreCache never fills it, so after a cold start a bottom pull requests nothing until this
	 * list has entries.
	 */
	List<MyNoticeService$MyNoticeBean> loadedNotices; // used to page older notices
	/**
	 * The list NoticeAdapter is built on. Cached notices are added to it before the adapter is
	 * created.
	 */
	List<MyNoticeService$MyNoticeBean> adapterNotices;
	NoticeAdapter noticeAdapter;
	NoticeHolder noticeHolder;
	private MyNoticeService noticeService;
	private AnnounceService announceService;

	@AfterViews
	public void initViews() {
		setPageTag("45");
		loadedNotices = new ArrayList<MyNoticeService$MyNoticeBean>();
		adapterNotices = new ArrayList<MyNoticeService$MyNoticeBean>();
		// Runs before the adapter is built, so cached notices can show before any network reply
		// arrives.
		restoreCache();
		noticeAdapter = new NoticeAdapter(this, adapterNotices);

		// Only the bottom direction is set, so user pulls page toward older notices. The newest
		// page comes from loadNotices(0) at the end of this method.
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
		refreshLayout.setColorSchemeColors(R$color.actionbar_bg_color);
		refreshLayout.setOnRefreshListener(this);
		listView.setAdapter(noticeAdapter);
		emptyView.setEmptyText("没关注通告");
		listView.setEmptyView(emptyView);
		// The two flags tell the image loader to keep loading during slow scrolling and to pause
		// only during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(
				StarApplication.imageLoader, false, true));
		listView.setOnItemClickListener(this);
		noticeIcon.setOnClickListener(this);
		// Both services must exist before loadNotices(0) below, which calls noticeService.
		noticeService = StarApplication.newApiAdapter
				.create(MyNoticeService.class);
		announceService = StarApplication.newApiAdapter
				.create(AnnounceService.class);
		loadNotices(0);
		BadgeUtils.clearBadge(this, "new_announce");
	}
	
	/**
	 * Time 0 requests the newest page. A nonzero time is taken from the last loaded notice. The
	 * empty view switches to loading before the request starts, and the same time value is handed
	 * to the callback.
	 */
	private void loadNotices(long time) {
		emptyView.showLoading();
		noticeService.moreList(time, new NoticeListCallback(this, this, time));
	}

	/**
	 * Stores the list as JSON under "my_notice". A null or empty list is skipped, so the existing
	 * cache is not replaced by nothing.
	 */
	private void saveCache(List<MyNoticeService$MyNoticeBean> topics) {
		if (topics != null && !topics.isEmpty())
			saveCache("my_notice",
					new Gson().toJson(topics));
	}

	/**
	 * If nothing is stored under "my_notice", adapterNotices stays empty. The type token supplies
	 * the list's element type to Gson.
	 */
	private void restoreCache() {
		String json = loadCache("my_notice");
		if (json != null) {
			List<MyNoticeService$MyNoticeBean> cachedTopics = new Gson().fromJson(json,
					new NoticeCacheTypeToken(this).getType());
			adapterNotices.addAll(cachedTopics);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Example: if loadedNotices ends with a notice whose time is 100, a bottom pull calls
		// loadNotices(100). If the list is empty, no request is made.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			loadNotices(0);
		} else {
			if (loadedNotices.size() > 0) {
				int lastIndex = loadedNotices.size() - 1;
				loadNotices(loadedNotices.get(lastIndex).time);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R$id.iv_notice) {			
			Analytics.EventTracker.onEvent("45.3");
			startActivity(new Intent(getApplicationContext(),
					HomeAnnounce2Activity_.class));
		}
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume on every resume, so the custom action bar view is inflated
		// and wired again each time.
		initActionBar();
		super.onResume();
	}

	public void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R$layout.actionbar_customview_message);
		View customView = actionBar.getCustomView();
		TextView titleTextView = (TextView) customView
				.findViewById(R$id.sendId);
		titleTextView.setText(R$string.activity_notice);
		// INVISIBLE hides the view but keeps its space in the bar layout.
		customView.findViewById(R$id.menu_people).setVisibility(View.INVISIBLE);
		customView.findViewById(R$id.layout_back).setOnClickListener(
				new BackClickListener6(this));
	}

	@Override
	public void setRootVisibility(int visibility) {
		// Any value other than VISIBLE, GONE included, becomes INVISIBLE, so the root keeps its
		// layout space.
		if (visibility == View.VISIBLE) {
			rootLayout.setVisibility(View.VISIBLE);
		} else {
			rootLayout.setVisibility(View.INVISIBLE);
		}
	}
}
