/*
 * Shows a paged feed of blog posts under a header with the user's background, avatar, name,
 * popularity and fan count. On view setup, cached posts from the last refresh are shown at once
 * while page 0 is fetched. Later pages are keyed by the id of the last loaded post and are
 * requested by pulling from the bottom. Pulling from the top reloads page 0. Each onResume syncs
 * the header with the session: a new avatar is also written into the loaded posts, a new
 * background image is loaded, and user info is refetched. Results from the post and detail screens
 * reload the list, remove an item or update its counts.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.MomentsAdapter;
import org.rj.stars.beans.BlogBean;
import org.rj.stars.beans.UserBean;
import org.rj.stars.fragments.MomentsFragment;
import org.rj.stars.fragments.MomentsFragment_;
import org.rj.stars.services.BlogService;
import org.rj.stars.services.UserService;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.ui.gallery.ImageDialog;
import org.rj.stars.utils.Constant;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_moments)
public class MomentsActivity extends BaseActivity
		implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	@ViewById(R.id.refresh_layout)
	SwipyRefreshLayout refreshLayout;
	@ViewById(R.id.list_motion)
	ListView mListView;
	
	private MomentsAdapter mAdapter;
	private BlogService mBlogService;
	/**
	 * The backing list shared with mAdapter. It is changed in place and followed by
	 * notifyDataSetChanged, so it must stay the same instance.
	 */
	private List<BlogBean> blogBeans;
	private View noMoreView;
	private View emptyView;
	/**
	 * True while emptyView is attached as a footer. It keeps the empty view from being added twice
	 * and tells a later non-empty load to remove it.
	 */
	private boolean hasEmpty = false;
	private ImageView ivMomentBg, bgView;
	
	private UserAvatarView avatarView;
	private UserNameView userNameView;
	private TextView tvPopularity;
	private TextView tvFans;
	
	private static final String CACHE_KEY= "moments fragment";
	public static MomentsFragment newInstance() {
		MomentsFragment mf = new MomentsFragment_();
		return mf;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBlogService = StarApplication.mRestAdapter.create(BlogService.class);
	}
	
	@AfterViews
	void init() {
		initActionBar();
		blogBeans = new ArrayList<BlogBean>();
		
		View headerView = initHeadView();
		// The header is added before setAdapter and takes list position 0, which is why
		// onItemClick subtracts getHeaderViewsCount.
		mListView.addHeaderView(headerView, null, false);
		
		noMoreView = View.inflate(this, R.layout.moment_no_more, null);
		mListView.addFooterView(noMoreView, null, false);
		// The footer is added but kept hidden until a short or empty page shows that no more posts
		// exist.
		ViewUtils.hideNomoreView(noMoreView);
		
		// Cached posts are placed into blogBeans before the adapter is built, so the list starts
		// with the last refreshed page instead of empty.
		loadCache();
		mAdapter = new MomentsAdapter(this, blogBeans);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
		mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));
		// The spinner is turned on by hand for the first load because no pull gesture started it;
		// every getBlogs callback turns it off again.
		refreshLayout.setRefreshing(true);
		//第一次加载
		getBlogs(0);
	}
	
	private View initHeadView() {
		RelativeLayout header = (RelativeLayout) View.inflate(this, R.layout.moments_list_header, null);
		bgView = (ImageView) header.findViewById(R.id.iv_moment_header_bg);
		// An empty tag means no background has been applied yet, so updateInfo loads the session
		// background on the first resume.
		bgView.setTag("");
		bgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChangePopup(v);
			}
		});
		android.view.ViewGroup.LayoutParams bgParam = bgView.getLayoutParams();
		bgParam.height = ViewUtils.getMomentHeaderBgHeiht(this);
		bgView.setLayoutParams(bgParam);
		
		ivMomentBg = (ImageView) header.findViewById(R.id.iv_moment_bg);
		ivMomentBg.setLayoutParams(bgParam);
		
		AbsListView.LayoutParams headerParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// The header is made exactly as tall as the background image, so the image fills it.
		headerParam.height = bgParam.height;
		
		header.setLayoutParams(headerParam);
		
		userNameView = (UserNameView) header.findViewById(R.id.user_name_view);
		tvPopularity = (TextView) header.findViewById(R.id.tv_popularity);
		tvFans = (TextView) header.findViewById(R.id.tv_fans);
		
		SessionManager sm = SessionManager.getmInstance(this);
		UserBean mine = sm.getUser();
		// The avatar view is wired only when a session user exists, so avatarView stays null
		// otherwise and updateInfo skips the avatar check.
		if (mine != null) {
			avatarView = (UserAvatarView) header.findViewById(R.id.iv_user_avatar);
			avatarView.setUserBean(mine);
			avatarView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SessionManager session = SessionManager.getmInstance(getApplicationContext());
					ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(session.getUser().getAvatar());
					ImageDialog dialog = new ImageDialog(MomentsActivity.this, arrayList, 0);
					dialog.show();
				}
			});
		}
		
		LinearLayout coinLayout = (LinearLayout) header.findViewById(R.id.lly_coin);
		// The coin row in the shared header layout is not used on this screen.
		coinLayout.setVisibility(View.GONE);

		return header;
	}
	
	private void showChangePopup(View v) {
		final Dialog dialog = new Dialog(this, R.style.my_dialog);
		dialog.setContentView(R.layout.dialog_pick_moment_bg);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		// The dialog is three quarters of the screen width.
		lp.width = ViewUtils.getScreenWidth(this)*3/4;
		dialogWindow.setAttributes(lp);
		View changeMomentBg = dialog.findViewById(R.id.tv_change_bg);
		changeMomentBg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MomentsActivity.this, PickMomentBgActivity_.class);
				startActivity(intent);
				
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Loads one page of 10 posts. since_id 0 means reload from the top and clear the list; any
	 * other value appends the posts after that id. A page shorter than 10 shows the "no more"
	 * footer and limits pulling to the top. An empty page either toasts "no more" or shows the
	 * empty view, depending on whether any posts remain.
	 */
	private void getBlogs(final int since_id) {
		if (since_id == 0) {
			ViewUtils.hideNomoreView(noMoreView);
			// A fresh load re-enables pulling from the bottom, in case an earlier short page had
			// limited it to the top.
			refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		}
		mBlogService.getBlogs(since_id, 10, new Callback<List<BlogBean>>() {
			
			@Override
			public void success(List<BlogBean> beans, Response response) {
				
				if (beans != null && beans.size() != 0) {
					//移除空视图
					if (hasEmpty) {
						mListView.removeFooterView(emptyView);
						noMoreView.findViewById(R.id.v_divider_line).setVisibility(View.VISIBLE);
						hasEmpty = false;
					}
					
					// The list is cleared only after a non-empty page arrives, so a failed refresh
					// keeps the old posts on screen.
					if (since_id == 0) {
						blogBeans.clear();
					}
					blogBeans.addAll(beans);
					mAdapter.notifyDataSetChanged();
					// For example, a page of 7 posts means the server has no more, so the footer
					// is shown at once instead of waiting for an empty next page.
					if (beans.size() < 10) {//添加“No more”loadmore view
						addNomoreView();
					}
					refreshLayout.setRefreshing(false);
					// Only the first page is cached, which matches what loadCache restores at
					// startup.
					if (since_id == 0) {
						saveCache();
					}
					LogUtil.d("moment", "load success,  blog size:" + beans.size());
					
				} else {//数据到尾
					// An empty first page means the feed itself is empty, so stale or cached posts
					// are cleared.
					if (since_id == 0) {
						blogBeans.clear();
						refreshLayout.setRefreshing(false);
						mAdapter.notifyDataSetChanged();
					}
					if (blogBeans.size() > 0) {
						Utils.showToast(MomentsActivity.this, R.string.no_more);
						addNomoreView();
					} else if (!hasEmpty){
						if (emptyView == null) {
							emptyView = View.inflate(MomentsActivity.this, R.layout.moment_empty_view, null);
						}
						mListView.addFooterView(emptyView, null, false);
						// The divider inside the no-more footer is hidden while the empty view
						// shows and restored when posts arrive.
						noMoreView.findViewById(R.id.v_divider_line).setVisibility(View.GONE);
						hasEmpty = true;
					}
					refreshLayout.setRefreshing(false);
					
				}
				
			}
			
			@Override
			public void failure(RetrofitError error) {
				Log.e("MomentsActivity", "getBlogs error:" + error.getUrl()+ " msg:" + error.getMessage());
				Utils.showToast(getApplicationContext(), R.string.load_failed);
				refreshLayout.setRefreshing(false);
				LogUtil.d("moment", "load failed:" + error.getMessage());
			}
		});
	}
	
	/**
	 * Shows the end-of-list footer and allows only top pulls, so no further page requests are made
	 * from the bottom.
	 */
	private void addNomoreView() {
		ViewUtils.showNomoreView(noMoreView);
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
	}
	
	private void loadCache() {
		String cache = super.loadCache(CACHE_KEY);
		if (cache != null) {
			Gson gson = new Gson();
			// TypeToken gives Gson the generic List<BlogBean> type; a plain List.class would not
			// yield BlogBean elements.
			List<BlogBean> cacheList = gson.fromJson(cache, new TypeToken<List<BlogBean>>(){}.getType());
			blogBeans.addAll(cacheList);
		}
	}
	
	private void saveCache() {
		// An empty list is never written, so the last non-empty page stays in the cache.
		if (blogBeans == null || blogBeans.size() == 0) {
			return ;
		}
		Gson gson = new Gson();
		super.saveCache(CACHE_KEY, gson.toJson(blogBeans));
	}
	
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_customview_moments);
		View customView = actionBar.getCustomView();
		// 点击发布
		View postBtn = customView.findViewById(R.id.btn_post);
		postBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MomentsActivity.this, PostActivity_.class);
				// Request code 100 is matched in onActivityResult to reload from the top after a
				// post is published.
				startActivityForResult(intent, 100);
			}
		});
		// 点击返回
		View backBtn = customView.findViewById(R.id.layout_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Any direction other than TOP is a bottom pull and requests the page after the last
		// loaded post's id. With no posts loaded, since_id stays 0 and a full reload happens.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			getBlogs(0);
		} else {
			int since_id = 0;
			if (blogBeans.size() > 0) {
				since_id = blogBeans.get(blogBeans.size() - 1).getId();
			}
			getBlogs(since_id);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(MomentsActivity.this, MomentDetailActivity_.class);
		// Converts the list position to an index into blogBeans; with one header, tapping the
		// first post gives position 1 and index 0.
		position = position - mListView.getHeaderViewsCount();
		intent.putExtra("moment", blogBeans.get(position));
		// The index is sent along so the detail screen can return it, and onActivityResult can
		// delete or update that entry.
		intent.putExtra("moment_position", position);
		startActivityForResult(intent, 101);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateInfo();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("moment", "onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);
		// Results come from PostActivity_ (100, reload) and MomentDetailActivity_ (101). For 101,
		// Constant.RESULT_DELETE removes the returned index and result code 11 updates its counts.
		// super.onActivityResult is called in every case.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			//refresh
			refreshLayout.setRefreshing(true);
			getBlogs(0);
		} else if (requestCode == 101) {
			if (resultCode == Constant.RESULT_DELETE) {
				//delete item
				int pos = data.getIntExtra("moment_position", -1);
				// The returned index is checked against the current size; it defaults to -1 when
				// missing, and the list may have changed since the detail screen opened.
				if (pos >= 0 && pos < blogBeans.size()) {
					blogBeans.remove(pos);
					mAdapter.notifyDataSetChanged();
				}
			} else if (resultCode == 11) {
				//update item
				LogUtil.d("moment", "num changed");
				int pos = data.getIntExtra("moment_position", -1);
				if (pos >=0 && pos < blogBeans.size()) {
					BlogBean blogBean = blogBeans.get(pos);
					// A count is applied only when the extra is present and greater than zero; -1
					// marks a missing extra.
					if (data.getIntExtra("comment_count", -1) > 0) {
						blogBean.setComments(data.getIntExtra("comment_count", -1));
					}
					if (data.getIntExtra("popularity_num", -1) > 0) {
						blogBean.setGifts(data.getIntExtra("popularity_num", -1));
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void updateInfo() {
		//avator change
		SessionManager sm = SessionManager.getmInstance(this);
		// The avatar is compared with the session's avatar on each resume, so a change made on
		// another screen updates the header and every loaded post by this user.
		if (avatarView != null) {
			if (!avatarView.getCurrentAvatar().equals(sm.getAvator())) {
				avatarView.setUserBean(sm.getUser());
				avatarView.setTag(sm.getAvator());
				updateBlogsAvatar(sm.getID(), sm.getAvator());
			}
		}
		
		//moment bg change
		if (bgView != null && !sm.getMbg().equals(bgView.getTag().toString())) {
			// The background is reloaded only when the session's URL differs from the tag. The tag
			// is updated only once loading completes, so a failed load is retried on the next
			// resume.
			StarApplication.mImageLoader.loadImage(sm.getMbg(), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					bgView.setImageBitmap(bitmap);
					bgView.setTag(imageUri);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
		
		//userinfo update
		loadUserInfo(sm.getID());
	}
	
	/**
	 * Rewrites the avatar on every loaded post whose author id matches, and refreshes the adapter
	 * only if at least one post changed.
	 */
	private void updateBlogsAvatar(int userId, String newAvatar) {
		boolean hasChanged = false;
		for (BlogBean blog : blogBeans) {
			if (blog.getUser().getId() == userId) {
				blog.getUser().setAvatar(newAvatar);
				hasChanged = true;
			}
		}
		if (hasChanged) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void updateBlogsName(int userId, String newName) {
		boolean hasChanged = false;
		for (BlogBean blog : blogBeans) {
			if (blog.getUser().getId() == userId) {
				blog.getUser().setNickname(newName);
				hasChanged = true;
			}
		}
		if (hasChanged) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Refetches the current user so the header's name, popularity and fan count stay up to date.
	 * Failures are ignored and the previous values remain.
	 */
	private void loadUserInfo(int userId) {
		UserService service = StarApplication.mRestAdapter.create(UserService.class);
		service.getInfo(userId, new Callback<UserService.UserInfoHolder>() {
			
			@Override
			public void success(UserService.UserInfoHolder userInfoHolder, Response response) {
				// A successful response is also written to the chat user cache before the header
				// text is set.
				if (userInfoHolder != null && userInfoHolder.getUser() != null) {
					AVUserCacheUtils.cacheUser(userInfoHolder);
					userNameView.setUserBean(userInfoHolder.getUser());
					tvPopularity.setText("人气："+userInfoHolder.getUser().getPopularity());
					tvFans.setText("粉丝："+userInfoHolder.getUser().getFans_count());
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				//fail without hint
			}
		});
	}

}
