/*
 * Shows the user's comment activity as a list that is filled first from a JSON cache and then from
 * the comments service, with pull-to-refresh at both ends. initViews sets up the list, adapter,
 * refresh layout and three services, then requests the first page with since id 0;
 * CommentsPageCallback receives each page along with this activity. Tapping a row branches on its
 * resType: 1 fetches an announce, 2 opens the video screen directly, and anything else fetches a
 * blog. The adapter can show or hide the contact bar through setContactVisible.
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
import com.ralsania.lib.adapters.MyCommentsAdapter;
import com.ralsania.lib.adapters.VisibilityListener;
import com.ralsania.lib.beans.AnnounceBean;
import com.ralsania.lib.services.AnnounceService;
import com.ralsania.lib.services.BlogService;
import com.ralsania.lib.services.MyCommentsService;
import com.ralsania.lib.services.MyCommentsService.MyCommentBean;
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

@EActivity(resName = "listview_with_divide_layout_mycomments")
public class MyCommentsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener,VisibilityListener {
	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;

	@ViewById(resName = "chat_phone_contact_rlly")
	RelativeLayout contactLayout;
	@ViewById(resName = "iv_video")
	ImageView videoButton;
	@ViewById(resName = "iv_notice")
	ImageView noticeButton;
	@ViewById(resName = "iv_xingmoquan")
	ImageView momentsButton;
	/**
	 * Two separate lists: commentList is the one handed to the adapter and seeded from the cache,
	 * while the size of comments is what a bottom refresh sends as its offset.
	 */
	List<MyCommentBean> comments;
	List<MyCommentBean> commentList;
	AnnounceBean announce;

	private MyCommentsService commentsService;
	private AnnounceService announceService;
	private BlogService blogService;

	MyCommentsAdapter adapter;
	private int userId7;
	CommentPendingTask pendingTask;

	@AfterViews
	public void initViews() {
		setPageTag("43");

		userId7 = UserSession.get(this).getUserId();
		comments = new ArrayList<MyCommentBean>();
		commentList = new ArrayList<MyCommentBean>();
		// Must run before the adapter is built and after commentList exists, because it appends
		// cached rows to commentList so that the first draw already shows them.
		loadCache();
		adapter = new MyCommentsAdapter(this, commentList);
		// BOTH lets onRefresh tell a top pull (reload from 0) from a bottom pull (load more).
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));
		refreshLayout.setOnRefreshListener(this);
		listView.setAdapter(adapter);
		emptyView.setText("\u6ca1\u6709\u4e92\u52a8\u52a8\u6001");
		listView.setEmptyView(emptyView);
		// With pauseOnScroll false and pauseOnFling true, images keep loading during a slow drag
		// but wait while the list is flung.
		listView.setOnScrollListener(new PauseOnScrollListener(
				StarApplication.imageLoader, false, true));
		listView.setOnItemClickListener(this);
		videoButton.setOnClickListener(this);
		noticeButton.setOnClickListener(this);
		momentsButton.setOnClickListener(this);
		// The comments and announce services come from newApiAdapter, while the blog service below
		// comes from apiAdapter.
		commentsService = StarApplication.newApiAdapter
				.create(MyCommentsService.class);
		announceService = StarApplication.newApiAdapter
				.create(AnnounceService.class);
		blogService = StarApplication.apiAdapter.create(BlogService.class);
		loadComments(0);
		// The "new_reply" badge is cleared as soon as the screen is set up, before any page has
		// arrived.
		BadgeUtils.clearBadge(this, "new_reply");
	}

	private void loadBlog(int blogId) {
		blogService.getBlog(blogId, new BlogLoadCallback(this));
	}

	/**
	 * Switches the empty view to its loading state, then builds a fresh service and asks for the
	 * page after sinceId. The callback is given sinceId as well as the activity.
	 */
	private void loadComments(int sinceId) {
		emptyView.showLoading();
		commentsService = StarApplication.newApiAdapter
				.create(MyCommentsService.class);
		commentsService.more(sinceId, new CommentsPageCallback(this, this,
				sinceId));
	}

	/**
	 * aId is a JSON string rather than a bare id, for example {"aId":12}, built in onItemClick.
	 */
	private void loadAnnounce(String aId) {
		announceService
				.getAnnounceByAid(aId, new AnnounceCallback2(this, this));

	}

	/**
	 * A null or empty list writes nothing, so an empty response leaves the earlier "my_comment"
	 * cache in place.
	 */
	private void saveCache(List<MyCommentBean> comments) {
		if (comments != null && !comments.isEmpty()) {
			String json = new Gson().toJson(comments);
			saveCache("my_comment", json);
		}
	}

	/**
	 * When no cache exists under "my_comment" (null), nothing is added. Otherwise the token type
	 * lets Gson rebuild a List of MyCommentBean instead of raw maps.
	 */
	private void loadCache() {
		String json = loadCache("my_comment");

		if (json != null) {
			Type type = new CommentListTypeToken(this).getType();
			List<MyCommentBean> bean = new Gson().fromJson(json, type);
			commentList.addAll(bean);
		}
	}

	/**
	 * A top pull always restarts at 0. A bottom pull sends the current size of comments: with 20
	 * rows held it calls loadComments(20), and with none it calls loadComments(0).
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			loadComments(0);
		} else {
			loadComments(comments.size() > 0 ? comments.size() : 0);
		}
	}

	/**
	 * Each shortcut icon records its analytics event before opening its screen. Any other view id
	 * is ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_video) {
			Analytics.eventTracker.track("43.5");
			startActivity(new Intent(getApplicationContext(),
					HomeVideoActivity_.class));
		} else if (id == R.id.iv_notice) {
			Analytics.eventTracker.track("43.6");
			startActivity(new Intent(getApplicationContext(),
					HomeAnnounce2Activity_.class));
		} else if (id == R.id.iv_xingmoquan) {
			Analytics.eventTracker.track("43.7");
			startActivity(new Intent(getApplicationContext(),
					MomentsNewActivity_.class));
		}

	}

	/**
	 * position is used directly as the index into commentList, with no header offset subtracted.
	 * Example: a row with resType 1 and resId 12 becomes the JSON {"aId":12} for loadAnnounce;
	 * resType 2 opens the video with vid 12 and tab 1; any other resType loads the blog with id
	 * 12, whatever its resSubType.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int resType = commentList.get(position).resType;
		int resSubType = commentList.get(position).resSubType;
		if (resType == 1) {
			Analytics.eventTracker.track("43.2");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("aId", commentList.get(position).resId);
			loadAnnounce(new Gson().toJson(params));
		} else if (resType == 2) {
			Analytics.eventTracker.track("43.3");
			Intent intent = new Intent(this, VideoDetailActivity.class);
			intent.putExtra("vid", commentList.get(position).resId);
			intent.putExtra("tab", 1);
			startActivity(intent);
		} else {
			Analytics.eventTracker.track("43.1");
			switch (resSubType) {
			case 1:
				loadBlog(commentList.get(position).resId);
				break;
			case 2:
				loadBlog(commentList.get(position).resId);
				break;

			default:
				loadBlog(commentList.get(position).resId);
				break;
			}
		}

	}

	/**
	 * The custom action bar is rebuilt before super.onResume each time the screen comes back to
	 * the foreground.
	 */
	@Override
	protected void onResume() {
		setUpActionBar();
		super.onResume();
	}

	/**
	 * Replaces the bar's content with a custom layout, sets its title text, and hides the people
	 * menu while keeping its space (INVISIBLE). The back area gets CommentsBackClickListener.
	 */
	public void setUpActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_customview_message);
		View actionBarView = actionBar.getCustomView();
		TextView tv = (TextView) actionBarView.findViewById(R.id.sendId);
		tv.setText(R.string.comments_notice);
		actionBarView.findViewById(R.id.menu_people).setVisibility(View.INVISIBLE);

		actionBarView.findViewById(R.id.layout_back).setOnClickListener(
				new CommentsBackClickListener(this));
	}


	/**
	 * Only 0 (the value of View.VISIBLE) shows the contact bar. Any other value, GONE (8)
	 * included, makes it INVISIBLE, so the bar always keeps its space.
	 */
	@Override
	public void setContactVisible(int visibility) {
		if(visibility==0){
			contactLayout.setVisibility(View.VISIBLE);
		}else{
			contactLayout.setVisibility(View.INVISIBLE);
		}
	}

}
