/*
 * Shows one user's profile page: a header with background, avatar, name, popularity and fan count,
 * then a two-tab list (moments and intro) with pull-to-refresh at both ends, and a bottom bar for
 * follow, gift and message. The user id arrives in the "user_id" extra, and initViews builds the
 * views before a Retrofit call fills mUserInfo. When that call succeeds, onUserInfoLoaded pushes
 * the data into the header, the adapter manager and the bottom bar. Most click handlers do
 * nothing, or show a toast, while mUserInfo is still null. Follow and blacklist changes update
 * mUserInfo locally and return the launching intent as the result with flag extras.
 */
package org.rj.stars.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.avoscloud.leanchatlib.activity.AVChatActivity;
import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.HomePageAdapterManager;
import org.rj.stars.beans.GiftBean;
import org.rj.stars.beans.UserBean;
import org.rj.stars.dao.SendGiftDao;
import org.rj.stars.im.ConvManager;
import org.rj.stars.interfaces.RequestCallback;
import org.rj.stars.interfaces.UpdateData;
import org.rj.stars.services.UserService;
import org.rj.stars.ui.ConfirmDialog;
import org.rj.stars.ui.PagerSlidingTabStrip;
import org.rj.stars.ui.ReportDialog;
import org.rj.stars.ui.SendGiftDialog;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.ui.gallery.ImageDialog;
import org.rj.stars.utils.Constant;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.ShareUtils;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 个人主页
 *
 */
@EActivity(R.layout.activity_user_homepage)
public class HomepageActivity extends BaseActivity implements OnScrollListener, OnClickListener {

	/**
	 * Passed to setTabIndicator so each strip's listener knows which of the two strips fired and
	 * mirrors the selection onto the other one.
	 */
	private static final int LIST_TAB = 1;  //列表Tab
	
	private static final int TOP_TAB = 2;  //顶部Tab
	
	/**
	 * Request code for the settings screen; a RESULT_OK reply makes onActivityResult redraw the
	 * header from the session's stored user.
	 */
	private static final int REQ_SETTING = 32;  //用户设置

	@ViewById(R.id.list_homepage)
	ListView mListView;

	@ViewById(R.id.action_menu)
	RelativeLayout actionMenu; //顶部操作栏

	@ViewById(R.id.layout_menu)
	LinearLayout mBottomMenu; //底部菜单

	@ViewById(R.id.iv_attention_icon)
	ImageView attentionIcon; //关注图标

	@ViewById(R.id.tv_attention_text)
	TextView attentionText;  //关注文本

	@ViewById(R.id.layout_attention)
	View attentionView;  //关注布局

	/**
	 * Refresh layout around the list; init wires both swipe directions to the adapter manager.
	 */
	@ViewById(R.id.refresh_layout)
	SwipyRefreshLayout mSwipyRefresh;

	/**用户名控件*/
	private UserNameView userNameView;

	/**
	 * Rebuilt on every showPopupMenu call; the menu-item branches in onClick dismiss it if it is
	 * still showing.
	 */
	private PopupWindow popupWindow; //右上角菜单弹窗
	/**用户整体信息*/
	private UserService.UserInfoHolder mUserInfo;

	/**粉丝数量控件*/
	private TextView tvFans;

	/**人气控件*/
	private TextView tvPopularity;

	/**头像控件*/
	private UserAvatarView avatarView;

	private PagerSlidingTabStrip topTab;   //顶部Tab

	private PagerSlidingTabStrip listTab;   //列表Tab

	private View underline;

	/**
	 * 当前Tab
	 */
	private int mCurrentTab;

	/**
	 * Created in init with the refresh layout and the placeholder mUser; it switches pages, loads
	 * and pages data, and receives user info once loaded.
	 */
	private HomePageAdapterManager mAdapterManager; //主页适配器管理

	/**
	 * Starts as a bean holding only the id from the intent and is replaced by the server's user in
	 * onUserInfoLoaded and setHeader.
	 */
	private UserBean mUser; //用户信息

	private UserService userService; //用户服务类

	private ImageView ivHomepageBack;
	private ImageView bgView;

	/**
	 * Counts failed getInfo calls; loadUserInfo retries until this passes 2.
	 */
	private int mRetryTimes; //重载次数

	/**
	 * True when the shown id equals the session user's id; it enables the avatar preview and
	 * background-change listeners and the background check in onResume.
	 */
	private boolean isMine = false; //用户是自己的数据

	/**
	 * Second background image that shares bgView's layout params, so both have the same height.
	 */
	private ImageView ivMomentBg; //背景图片

	/**
	 * 去用户主页
	 * @param context
	 * @param userId
	 */
	public static void gotoHomepage(Context context, int userId) {
		// Starts HomepageNewActivity_ with the id under "user_id", the key initHeadView reads.
		Intent intent = new Intent(context, HomepageNewActivity_.class);
		intent.putExtra("user_id", userId);
		context.startActivity(intent);
	}

	@AfterViews
	void initViews() {
		// Tags analytics events from this screen with module "6"; the click ids below share that
		// prefix.
		setCurrentModuleId("6");  //设置统计模块ID

		topTab = (PagerSlidingTabStrip) findViewById(R.id.top_indicator);
		ivHomepageBack = (ImageView) findViewById(R.id.iv_homepage_back);
		ivHomepageBack.setOnClickListener(this);
		setTabIndicator(topTab, TOP_TAB);

		// Adding order fixes list positions: the profile header is position 0 and the tab strip
		// position 1, which onScroll relies on. init runs after both exist because it sets the
		// current tab on both strips.
		View head = initHeadView();
		mListView.addHeaderView(head, null, false);

		View listTabContainer = View.inflate(this, R.layout.homepage_tab, null);
		listTab = (PagerSlidingTabStrip) listTabContainer.findViewById(R.id.page_indicator);
		underline = listTabContainer.findViewById(R.id.page_indicator_underilne);
		setTabIndicator(listTab, LIST_TAB);
		mListView.addHeaderView(listTabContainer, null, false);

		init();
		ShareSDK.initSDK(this);
	}

	private View initHeadView() {
		RelativeLayout header = null;
		// Without a valid id the activity finishes and no header is built.
		int userId = getIntent().getIntExtra("user_id", -1);
		if (userId == -1) {
			finish();
			return null;
		}
		header = (RelativeLayout) View.inflate(this, R.layout.moments_list_header, null);
		//初始化头视图 背景View
		bgView = (ImageView) header.findViewById(R.id.iv_moment_header_bg);
		// An empty tag means no background loaded yet; updateBg stores the loaded URL here and
		// onResume compares against it.
		bgView.setTag("");
		ViewGroup.LayoutParams bgParam = bgView.getLayoutParams();
		// The background height comes from ViewUtils, and the header below is given the same
		// height so the two line up.
		bgParam.height = ViewUtils.getMomentHeaderBgHeiht(this);
		bgView.setLayoutParams(bgParam);

		ivMomentBg = (ImageView) header.findViewById(R.id.iv_moment_bg);
		// Reuses the same LayoutParams object, so the changed height applies to this view too.
		ivMomentBg.setLayoutParams(bgParam);

		//初始化头视图 布局参数
		AbsListView.LayoutParams headerParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// AbsListView params are needed because the header is added to a ListView; its height is
		// forced to the background height.
		headerParam.height = bgParam.height;
		header.setLayoutParams(headerParam);

		userNameView = (UserNameView) header.findViewById(R.id.user_name_view);
		tvPopularity = (TextView) header.findViewById(R.id.tv_popularity);
		tvFans = (TextView) header.findViewById(R.id.tv_fans);

		// The service must exist before loadUserInfo below and before the follow, blacklist and
		// menu calls.
		userService = StarApplication.mRestAdapter.create(UserService.class);

		// Placeholder user with only the id set, so the adapter manager and clicks have an id
		// before the profile loads.
		mUser = new UserBean();
		mUser.setId(userId);

		loadUserInfo(userId);

		bgView = (ImageView) header.findViewById(R.id.iv_moment_header_bg);
		bgView.setTag("");
		avatarView = (UserAvatarView) header.findViewById(R.id.iv_user_avatar);
		avatarView.setOnClickListener(this);
		// For the session's own profile the avatar listener is replaced: the preview shows the
		// session's stored avatar, and tapping the background offers a change.
		if(userId == SessionManager.getmInstance(this).getID()){
			isMine = true;
			avatarView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SessionManager sessionManager = SessionManager.getmInstance(getApplicationContext());
					ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(sessionManager.getUser().getAvatar());
					ImageDialog dialog = new ImageDialog(HomepageActivity.this, arrayList, 0);
					dialog.show();
				}
			});
			bgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showChangePopup(v);//更换背景点击事件
				}
			});
		}else{
			loadUserInfo(userId);
		}
		return header;
	}

	/**
	 * 初始化
	 */
	private void init() {
		initActionMenu();
		// Tab 0 is the moments tab and tab 1 the intro tab, following the title order in
		// setTabIndicator.
		mCurrentTab = 0;
		topTab.setCurrentTab(mCurrentTab);
		listTab.setCurrentTab(mCurrentTab);
		mListView.setOnScrollListener(this);
		mAdapterManager = new HomePageAdapterManager(this, mSwipyRefresh, mUser);

		// BOTTOM swipes page in more data and any other direction reloads; both callbacks only
		// stop the spinner, whatever the result.
		mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
		mSwipyRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
				if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
					mAdapterManager.moreData(new UpdateData.Callback() {
						@Override
						public void success(int count) {
							mSwipyRefresh.setRefreshing(false);
						}

						@Override
						public void failure(int errorCode) {
							mSwipyRefresh.setRefreshing(false);
						}
					});
				} else {
					mAdapterManager.refreshData(new UpdateData.Callback() {
						@Override
						public void success(int count) {
							mSwipyRefresh.setRefreshing(false);
						}

						@Override
						public void failure(int errorCode) {
							mSwipyRefresh.setRefreshing(false);
						}
					});
				}
			}
		});
		mSwipyRefresh.setColorSchemeResources(R.color.actionbar_bg_color);

		// Loads the first page into the list.
		setListAdapter(mCurrentTab);
		// Stays INVISIBLE, keeping its space, until initBottomMenu shows or hides it after the
		// profile loads.
		mBottomMenu.setVisibility(View.INVISIBLE);
	}

	/**
	 * Asynchronous; on success it updates the header texts, caches the user for chat, stores
	 * mUserInfo and runs onUserInfoLoaded. A response without a user is ignored, with no retry.
	 */
	private void loadUserInfo(int userId) {
		userService.getInfo(userId, new retrofit.Callback<UserService.UserInfoHolder>() {
			@Override
			public void success(UserService.UserInfoHolder userInfoHolder, Response response) {
				if (userInfoHolder != null && userInfoHolder.getUser() != null) {
					AVUserCacheUtils.cacheUser(userInfoHolder);
					userNameView.setUserBean(userInfoHolder.getUser());
					tvPopularity.setText("人气：" + userInfoHolder.getUser().getPopularity());
					tvFans.setText("粉丝：" + userInfoHolder.getUser().getFans_count());
					mUserInfo = userInfoHolder;
					onUserInfoLoaded();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Retries share mRetryTimes: failures at counts 0, 1 and 2 bump it to 1, 2 and 3
				// and retry, and the next failure sees 3 > 2 and shows a toast. That makes four
				// attempts in all.
				if (mRetryTimes > 2) {
					Utils.showToast(getApplicationContext(), R.string.homepage_load_userinfo_failed);
				} else {
					mRetryTimes++;
					loadUserInfo(userId);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isMine) {
			SessionManager sessionManager = SessionManager.getmInstance(HomepageActivity.this);
			// Only for the own profile: if the session's background URL differs from the URL
			// stored in bgView's tag, for example after PickMomentBgActivity_, the new one is
			// loaded.
			if(bgView.getTag() != null && !sessionManager.getMbg().equals(bgView.getTag().toString())){
				String bgUrl = sessionManager.getMbg();
				updateBg(bgUrl);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		// Stores the holder under "userHolder" so onRestoreInstanceState can read it back.
		outState.putParcelable("userHolder", mUserInfo);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mUserInfo = savedInstanceState.getParcelable("userHolder");
	}

	/**
	 * 用户信息下载成功后执行
	 */
	private void onUserInfoLoaded() {
		// Requires mUserInfo to be set; it is only called from loadUserInfo's success path after
		// that assignment.
		mUser = mUserInfo.getUser();
		setHeader(mUser);
		mAdapterManager.updateUserInfo(mUser, mUserInfo.getExperience());
		initBottomMenu();
		// An empty background URL keeps the default image.
		if(!TextUtils.isEmpty(mUserInfo.getBg())){
			updateBg(mUserInfo.getBg());
		}
	}

	/**
	 * Loads through the shared image loader and sets the bitmap on bgView only on completion;
	 * start, failure and cancel do nothing.
	 */
	private void updateBg(String bg) {
		StarApplication.mImageLoader.loadImage(bg, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				bgView.setImageBitmap(bitmap);
				// Records the URL actually shown so onResume can detect a changed session
				// background.
				bgView.setTag(s);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes with any result fall through and are ignored.
		if (requestCode == REQ_SETTING) {
			if (resultCode == RESULT_OK) {
				SessionManager sessionManager = SessionManager.getmInstance(getApplicationContext());
				UserBean userBean = sessionManager.getUser();
				setHeader(userBean);
			}
		} else if (requestCode == 101) {
			// "moment_position" of -1, missing or default, skips the update; RESULT_DELETE removes
			// that item from the list.
			if (resultCode == Constant.RESULT_DELETE) {
				int pos = data.getIntExtra("moment_position", -1);
				if (pos >= 0) {
					mAdapterManager.deleteWeibo(pos);
				}
			} else if (resultCode == 11) {
				LogUtil.d("moment", "num changed");
				int pos = data.getIntExtra("moment_position", -1);
				if (pos >= 0) {
					int commentNum = data.getIntExtra("comment_count", -1);
					int popularity = data.getIntExtra("popularity_num", -1);
					mAdapterManager.updateWeiboNum(pos, commentNum, popularity);
				}
			}
		}
	}

	private void initActionMenu() {
		actionMenu.findViewById(R.id.iv_more).setOnClickListener(this);
		actionMenu.findViewById(R.id.layout_title).setOnClickListener(this);
	}

	private void initBottomMenu() {
		SessionManager sessionManager = SessionManager.getmInstance(getApplicationContext());
		// Compares the session id with the loaded user's id to decide whether the bar is shown.
		boolean isSelf = sessionManager.getID() == mUser.getId();

		if (isSelf) {
			// GONE for the own profile, so the bar takes no space there.
			mBottomMenu.setVisibility(View.GONE);
		} else {
			mBottomMenu.setVisibility(View.VISIBLE);
			//判断是否是好友关系
			if (mUserInfo.isFriend()) {
				attentionIcon.setImageResource(R.drawable.icon_homepage_check);
				attentionText.setText(R.string.has_attention);
			} else {
				attentionIcon.setImageResource(R.drawable.icon_homepage_follow);
				attentionText.setText(R.string.add_attention);
			}
			//判断是否在黑名单中
			if (mUserInfo.isBlacklist()) {
				attentionView.setBackgroundResource(R.drawable.bg_homepage_attention_blacklist);
			} else {
				attentionView.setBackgroundResource(R.drawable.bg_homepage_attention);
			}
		}
	}

	private void setHeader(UserBean mUser) {
		if (mUserInfo != null) {
			mUserInfo.setUser(mUser);
		}
		this.mUser = mUser;
		avatarView.setUserBean(mUser);
		userNameView.setUserBean(mUser);
	}

	/**
	 * 显示弹出菜单
	 */
	private void showPopupMenu() {
		// Chooses one of three menu layouts: self (setting, share), blacklisted (remove, report,
		// share) or other (add, report, share). All items route to this activity's onClick.
		SessionManager sessionManager = SessionManager.getmInstance(getApplicationContext());
		boolean isSelf = sessionManager.getID() == mUser.getId();

		View popupView = null;
		if (isSelf) {
			popupView = View.inflate(this, R.layout.homepage_menu_self, null);
			popupView.findViewById(R.id.homepage_menu_setting).setOnClickListener(this);
			popupView.findViewById(R.id.homepage_menu_share).setOnClickListener(this);
		} else if (mUserInfo.isBlacklist()) {
			popupView = View.inflate(this, R.layout.homepage_menu_rm_blacklist, null);
			popupView.findViewById(R.id.homepage_menu_rm_blacklist).setOnClickListener(this);
			popupView.findViewById(R.id.homepage_menu_report).setOnClickListener(this);
			popupView.findViewById(R.id.homepage_menu_share).setOnClickListener(this);
		} else {
			popupView = View.inflate(this, R.layout.homepage_menu_add_blacklist, null);
			popupView.findViewById(R.id.homepage_menu_add_blacklist).setOnClickListener(this);
			popupView.findViewById(R.id.homepage_menu_report).setOnClickListener(this);
			popupView.findViewById(R.id.homepage_menu_share).setOnClickListener(this);
		}
		// Reached only through the iv_more branch of onClick, which requires mUserInfo to be
		// non-null for the isBlacklist check.
		popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popup_anim);
		// Setting a background drawable together with outside-touchable lets taps outside the
		// popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int location[] = new int[2];
		actionMenu.getLocationOnScreen(location);
		// Anchored top-right, just under the action bar: with the bar at screen y 50 and height
		// 48, the popup's top lands at y 98.
		popupWindow.showAtLocation(actionMenu, Gravity.RIGHT | Gravity.TOP, 0, location[1] + actionMenu.getHeight());
	}

	/**
	 * 设置列表展示的适配器
	 * @param type
	 */
	private void setListAdapter(int type) {
			// Delegates the page switch to the adapter manager; type is the tab index, 0 or 1.
			mAdapterManager.setPage(type);
	}

	private void setTabIndicator(PagerSlidingTabStrip tab, final int mode) {
		// The strip is skipped if null; both strips get the same colors and two titles.
		if (tab == null) return;
		tab.setTextColor(getResources().getColor(R.color.tab_menu_title_normal_color));
		tab.setSelectedTextColor(getResources().getColor(R.color.tab_menu_title_selected_color));
		tab.setTitles(new String[]{getString(R.string.homepage_tab_moment), getString(R.string.homepage_tab_intro)});
		// Selecting a page on either strip mirrors it onto the other strip and switches the list
		// page, which keeps the sticky and in-list strips in step.
		tab.setTabSelectedListener(new PagerSlidingTabStrip.TabSelectedListener() {
			@Override
			public void onTabSelected(final int page) {
				LogUtil.d("tab", "tab selected:" + page);
				if (mode == TOP_TAB) {
					listTab.setCurrentTab(page);
				} else if (mode == LIST_TAB) {
					topTab.setCurrentTab(page);
				}
				setListAdapter(page);
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			// Image loading pauses during a fling and resumes when scrolling stops; touch
			// scrolling leaves it unchanged.
			case OnScrollListener.SCROLL_STATE_IDLE:
				StarApplication.mImageLoader.resume();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				StarApplication.mImageLoader.pause();
				break;
			default:
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Position 0 is the profile header; once it has scrolled off, the in-list strip is hidden
		// and the top strip and back button are shown instead, so the tabs appear fixed at the
		// top.
		if (firstVisibleItem >= 1) {
			listTab.setVisibility(View.INVISIBLE);
			underline.setVisibility(View.INVISIBLE);
			topTab.setVisibility(View.VISIBLE);
			ivHomepageBack.setVisibility(View.VISIBLE);
			actionMenu.setVisibility(View.GONE);
		} else {
			listTab.setVisibility(View.VISIBLE);
			underline.setVisibility(View.VISIBLE);
			topTab.setVisibility(View.GONE);
			ivHomepageBack.setVisibility(View.GONE);
			actionMenu.setVisibility(View.VISIBLE);
		}
	}

	@Click(R.id.layout_attention)
	void onAttentionClicked() {
		// Tapping before the profile loads does nothing; unfollowing needs confirmation, following
		// does not.
		if (mUserInfo != null) {
			if (mUserInfo.isFriend()) {
				final ConfirmDialog dialog = new ConfirmDialog(this);
				dialog.setTitle(R.string.tip);
				dialog.setMessage(R.string.cancel_attention_dialog);
				dialog.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doCancelAttention();
					}
				});
				dialog.show();
			} else {
				doAttention();
			}
		}
	}

	/**
	 * 送礼物
	 */
	@Click(R.id.layout_send_gift)
	void onSendGiftClicked() {
		AnalyticsAgent.singleClick("6.6");
		SendGiftDialog dialog = new SendGiftDialog(this, new SendGiftDialog.onGiftPickListner() {
			@Override
			public void onGiftPicked(final GiftBean giftBean) {
				sendGift(giftBean.getId(), giftBean);
			}
		}, "6.6.1");
		dialog.show();
	}

	/**
	 * 发消息
	 */
	@Click(R.id.layout_send_message)
	void onSendMessageClicked() {
		AnalyticsAgent.singleClick("6.7");
		if (mUserInfo == null) return;
		// Chat opens if the server allows it or the user is both followed and has received a gift.
		// The branches below then name what is missing: both, only following, or only a gift.
		if (mUserInfo.isCanChat() || (mUserInfo.isFriend() && mUserInfo.isGiveGift())) {
			AVChatActivity.gotoChatByMenberId(this, mUser.getIm_client_id());
		} else if (!mUserInfo.isGiveGift() && !mUserInfo.isFriend()) {
			Utils.showToast(getApplicationContext(), "很抱歉，还不能私信!\n需要关注并送礼");
		} else if (mUserInfo.isGiveGift() && !mUserInfo.isFriend()) {
			Utils.showToast(getApplicationContext(), "很抱歉，需要关注后才可私信");
		} else if (!mUserInfo.isGiveGift() && mUserInfo.isFriend()) {
			Utils.showToast(getApplicationContext(), "很抱歉，需要送礼后才可私信");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_more:
				// The popup menu needs mUserInfo, so it is refused until the profile has loaded.
				if (mUserInfo == null) {
					Utils.showToast(getApplicationContext(), R.string.homepage_userinfo_empty);
				} else {
					showPopupMenu();
				}
				break;
			case R.id.layout_title:
				finish();
				break;
			case R.id.iv_user_avatar:
				avatarDialog();
				break;
			case R.id.iv_homepage_back:
				finish();
				break;
			case R.id.homepage_menu_share:
				if(mUserInfo == null){
					Utils.showToast(getApplicationContext(), R.string.homepage_userinfo_empty);
				}else {
					ShareUtils.showUser(this,mUserInfo.getUser(),SessionManager.getmInstance(this).getID());
				}
				break;
			case R.id.homepage_menu_add_blacklist:
				// These menu items exist only inside popupWindow, so it has been created by the
				// time they are clicked.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				addToBlackList();
				break;
			case R.id.homepage_menu_report:
				// Reports the user by id through a dialog; the popup is not dismissed here.
				new ReportDialog(this, mUser.getId()).show();
				break;
			case R.id.homepage_menu_rm_blacklist:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				removeFromBlackList();
				break;
			case R.id.homepage_menu_setting:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(this, UserInfoSettingActivity_.class);
				startActivityForResult(intent, REQ_SETTING);
				break;
		}
	}

	private void avatarDialog() {
		if (mUserInfo == null) {
			return;
		} else {
			ArrayList<String> arrayList = new ArrayList<>();
			arrayList.add(mUserInfo.getUser().getAvatar());
			ImageDialog dialog = new ImageDialog(HomepageActivity.this, arrayList, 0);
			dialog.show();
		}
	}

	private void addToBlackList() {
		userService.addToBlackList(mUser.getId(), new retrofit.Callback<Response>() {
			@Override
			public void success(Response response, Response response2) {
				Utils.showToast(HomepageActivity.this, R.string.add_to_blacklist_success);
				// Being blacklisted also clears the follow state, so the bar returns to the "add
				// attention" look.
				mUserInfo.setBlacklist(true);
				attentionView.setBackgroundResource(R.drawable.bg_homepage_attention_blacklist);

				attentionIcon.setImageResource(R.drawable.icon_homepage_follow);
				attentionText.setText(R.string.add_attention);
				mUserInfo.setFriend(false);
				//删除会话
				ConvManager manager = ConvManager.getInstance(HomepageActivity.this);
				// Removes any local chat conversation with this user.
				manager.deleteConversation(mUser.getId());
				Intent intent = getIntent();
				if (intent != null) {
					// Returns the launching intent with "black_flag" 2 and result code 1; removal
					// uses the same flag.
					intent.putExtra("black_flag", 2);
					setResult(1,intent);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				LogUtil.e("homepage", "add black list error:" + error.getMessage());
				Utils.showToast(HomepageActivity.this, R.string.add_to_blacklist_failed);
			}
		});
	}

	private void removeFromBlackList() {
		userService.removeFromBlackList(mUser.getId(), new retrofit.Callback<Response>() {
			@Override
			public void success(Response response, Response response2) {
				Utils.showToast(HomepageActivity.this, R.string.rm_from_blacklist_success);
				attentionView.setBackgroundResource(R.drawable.bg_homepage_attention);
				mUserInfo.setBlacklist(false);
				Intent intent = getIntent();
				if (intent != null) {
					intent.putExtra("black_flag", 2);
					setResult(1,intent);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				LogUtil.e("homepage", "remove black list error:" + error.getMessage());
				Utils.showToast(HomepageActivity.this, R.string.rm_from_blacklist_failed);
			}
		});
	}

	private void doAttention() {

		userService.addAttention(mUser.getId(), new retrofit.Callback<Response>() {
			@Override
			public void success(Response response, Response response2) {
				AnalyticsAgent.singleClick("6.4");
				Utils.showToast(HomepageActivity.this, R.string.add_attention_success);
				attentionIcon.setImageResource(R.drawable.icon_homepage_check);
				attentionText.setText(R.string.has_attention);
				mUserInfo.setFriend(true);
				mUserInfo.setBlacklist(false);
				if (getIntent() != null) {
					Intent intent = getIntent();
					intent.putExtra("attention_flag", 1);
					setResult(1, intent);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// Status 408 and 405 show their own messages. 406 gets the same UI and result as
				// success. Any other status, or no response at all, shows the generic failure.
				if(error.getResponse() != null){
					LogUtil.d("attention","add attention response code:"+error.getResponse().getStatus());
					if(error.getResponse().getStatus() == 408){
						Utils.showToast(getApplicationContext(),R.string.attention_reject);
					}else if (error.getResponse().getStatus() == 405){
						Utils.showToast(getApplicationContext(),R.string.attention_max);
					}else if (error.getResponse().getStatus() == 406) {
						Utils.showToast(HomepageActivity.this, R.string.add_attention_success);
						attentionIcon.setImageResource(R.drawable.icon_homepage_check);
						attentionText.setText(R.string.has_attention);
						mUserInfo.setFriend(true);
						mUserInfo.setBlacklist(false);
						if (getIntent() != null) {
							Intent intent = getIntent();
							intent.putExtra("attention_flag", 1);
							setResult(1, intent);
						}
					}  else{
						Utils.showToast(getApplicationContext(),R.string.add_attention_failed);
					}
				}else{
					Utils.showToast(getApplicationContext(), R.string.add_attention_failed);
				}

			}
		});
	}

	private void doCancelAttention() {
		userService.cancelAttention(mUser.getId(), new retrofit.Callback<Response>() {
			@Override
			public void success(Response response, Response response2) {
				AnalyticsAgent.singleClick("6.5");
				Utils.showToast(HomepageActivity.this, R.string.cancel_attention_success);
				attentionIcon.setImageResource(R.drawable.icon_homepage_follow);
				attentionText.setText(R.string.add_attention);
				mUserInfo.setFriend(false);
				if (getIntent() != null) {
					Intent intent = getIntent();
					// "attention_flag" is 1 after a follow and 2 after an unfollow, both under
					// result code 1.
					intent.putExtra("attention_flag", 2);
					setResult(1, intent);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Utils.showToast(getApplicationContext(), R.string.cancel_attention_failed);
			}
		});
	}

	private void sendGift(int giftID, GiftBean giftBean) {

		// The callback reads giftBean, which Java allows since it is effectively final; analytics
		// record one unit at the gift's price.
		new SendGiftDao().sendGift(this, null, mUser.getId(), giftID, new RequestCallback() {
			@Override
			public void success() {
				if (mUser != null) {
					AnalyticsAgent.singleClick("6.6.2");
					AnalyticsAgent.consumption(mUser.getId(), mUser.getType().name(), giftBean.getId(),
							giftBean.getName(), 1, giftBean.getPrice());
				}
				// A delivered gift marks the user as both gifted and followed locally, so the
				// follow button flips to the followed state and the gift list reloads.
				mUserInfo.setGiveGift(true);
				mUserInfo.setFriend(true);
				attentionIcon.setImageResource(R.drawable.icon_homepage_check);
				attentionText.setText(R.string.has_attention);
				mAdapterManager.updateGiftList();
			}

			@Override
			public void falied() {

			}
		});
	}

	/**
	 * 更换背景 对话框
	 *
	 */
	private void showChangePopup( View v) {
        final Dialog dialog = new Dialog(this, R.style.my_dialog);
        //加载布局文件
        dialog.setContentView(R.layout.dialog_pick_moment_bg);
        Window dialogWindow = dialog.getWindow();
        //设置宽度
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Multiplying before dividing keeps integer precision: a 1080 px screen gives 3240 / 4 =
        // 810 px, whereas 3 / 4 alone would be 0.
        lp.width = ViewUtils.getScreenWidth(this) * 3 / 4;// 宽度
		dialogWindow.setAttributes(lp);
        //点击更换事件
        dialog.findViewById(R.id.tv_change_bg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Opens the background picker; the new background is picked up by onResume through
				// the session's stored URL.
				startActivity(new Intent(HomepageActivity.this, PickMomentBgActivity_.class));
			}
		});
		dialog.show();
	}

}
