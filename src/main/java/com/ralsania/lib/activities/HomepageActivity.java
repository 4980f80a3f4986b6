/*
 * Shows a user's profile page: a list with a profile banner and a tab strip as headers, that
 * user's moments below, and follow, gift, message, blacklist, report and share actions. initViews
 * builds the headers and the list, sends the user-info request and loads the first page of
 * moments. userHolder starts null, and refreshUserInfo, which needs it non-null, binds it to the
 * header, the adapter and the follow button. Most actions read userHolder and user, so several
 * handlers do nothing or show a toast while userHolder is null. Scrolling swaps the in-list tab
 * strip for a fixed one at the top once the banner leaves the screen.
 */
package com.ralsania.lib.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.avoscloud.leanchatlib.activity.AVChatActivity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.MomentListAdapter2;
import com.ralsania.lib.beans.GiftBean;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.gift.GiftSender;
import com.ralsania.lib.services.FriendShipService;
import com.ralsania.lib.services.UserService;
import com.ralsania.lib.services.UserService.UserInfoHolder;
import com.ralsania.lib.ui.BlacklistReportDialog;
import com.ralsania.lib.ui.ConfirmDialog;
import com.ralsania.lib.ui.GifPickerDialog;
import com.ralsania.lib.ui.PagerSlidingTabStrip;
import com.ralsania.lib.ui.UserAvatarView;
import com.ralsania.lib.ui.UserNameView;
import com.ralsania.lib.ui.gallery.ImageGalleryDialog;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.ScreenUtils2;
import com.ralsania.lib.utils.ShareHelper;
import com.ralsania.lib.utils.UserSession;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_user_homepage")
public class HomepageActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {

	@ViewById(resName = "list_homepage")
	ListView homepageList;
	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	@ViewById(resName = "action_menu")
	RelativeLayout actionMenu;
	@ViewById(resName = "layout_menu")
	LinearLayout menuLayout;
	@ViewById(resName = "layout_attention")
	View attentionLayout;
	@ViewById(resName = "iv_attention_icon")
	ImageView attentionIcon;
	@ViewById(resName = "tv_attention_text")
	TextView attentionText;
	/**
	 * Starts null, and onRestoreInstanceState can set it. toggleAttention, sendMessage,
	 * showAvatarGallery and the more and share clicks check it for null before use.
	 */
	UserInfoHolder userHolder;
	/**
	 * The profile being viewed: createHeaderView first sets it to a bean holding only the id, and
	 * bindUser replaces it with the one passed in.
	 */
	UserBean user;
	MomentListAdapter2 momentAdapter;
	private UserAvatarView avatarView;
	ImageView headerBgView;
	private ImageView momentBgView;
	UserNameView userNameView;
	TextView popularityText;
	TextView fansText;
	private View pageIndicatorUnderline;
	PagerSlidingTabStrip pageIndicator;
	PagerSlidingTabStrip topIndicator;

	/**
	 * Index of the selected tab. setupList sets it to 0 and uses it for the first moment page.
	 */
	private int currentTab;
	int selectedIndex;
	private UserService userService;
	private FriendShipService friendShipService;
	private PopupWindow moreMenuWindow;
	private ImageView backButton;

	/**
	 * True when the intent's user id equals the signed-in user's id. It enables the background
	 * picker and the background check in onResume.
	 */
	private boolean isSelfProfile = false;

	/**
	 * Order matters here: the banner header is added before the tab-strip header, so the banner
	 * sits at list position 0, which onScroll relies on. topIndicator must also be found before
	 * setupList sets its tab.
	 */
	@AfterViews
	void initViews() {
		setPageTag("6");

		topIndicator = (PagerSlidingTabStrip) findViewById(R.id.top_indicator);
		backButton = (ImageView) findViewById(R.id.iv_homepage_back);
		backButton.setOnClickListener(this);
		setupTabStrip(topIndicator, 2);
		View headerView = createHeaderView();
		// Passing false as the last argument makes the header unselectable.
		homepageList.addHeaderView(headerView, null, false);
		View tabLayout = View.inflate(this, R.layout.homepage_tab, null);
		pageIndicator = (PagerSlidingTabStrip) tabLayout
				.findViewById(R.id.page_indicator);
		pageIndicatorUnderline = tabLayout
				.findViewById(R.id.page_indicator_underilne);
		setupTabStrip(pageIndicator, 1);
		homepageList.addHeaderView(tabLayout, null, false);
		setupList();

		ShareSDK.initSDK(this);
	}

	private View createHeaderView() {

		// A missing user_id extra yields -1, and the activity then finishes without building a
		// header.
		int userId = getIntent().getIntExtra("user_id", -1);
		if (userId == -1) {
			finish();
			return null;
		}
		RelativeLayout headerLayout = (RelativeLayout) View.inflate(this,
				R.layout.moments_list_header, null);
		headerBgView = (ImageView) headerLayout
				.findViewById(R.id.iv_moment_header_bg);

		// The same LayoutParams object goes to both the header background and the moment
		// background, so both take the height from ScreenUtils2.
		ViewGroup.LayoutParams layoutParams2 = headerBgView.getLayoutParams();
		layoutParams2.height = ScreenUtils2.getHeaderHeight(this);

		headerBgView.setTag("");
		headerBgView.setLayoutParams(layoutParams2);

		momentBgView = (ImageView) headerLayout.findViewById(R.id.iv_moment_bg);
		momentBgView.setLayoutParams(layoutParams2);

		// A list header needs AbsListView.LayoutParams, and its height copies the background's so
		// the header is exactly that tall.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		params.height = layoutParams2.height;
		headerLayout.setLayoutParams(params);

		userNameView = (UserNameView) headerLayout
				.findViewById(R.id.user_name_view);
		popularityText = (TextView) headerLayout.findViewById(R.id.tv_popularity);
		fansText = (TextView) headerLayout.findViewById(R.id.tv_fans);

		userService = StarApplication.apiAdapter.create(UserService.class);
		friendShipService = StarApplication.newApiAdapter.create(FriendShipService.class);
		user = new UserBean();
		user.setId(userId);
		loadUserInfo(userId);

		headerBgView = (ImageView) headerLayout
				.findViewById(R.id.iv_moment_header_bg);
		headerBgView.setTag("");
		avatarView = (UserAvatarView) headerLayout.findViewById(R.id.iv_user_avatar);
		avatarView.setOnClickListener(this);

		// On one's own profile, the avatar click goes to SelfAvatarClickListener instead of the
		// gallery, and tapping the header background opens the background picker.
		if (userId == UserSession.getInstance(this).getUserId()) {
			isSelfProfile = true;
			avatarView.setOnClickListener(new SelfAvatarClickListener(this));
			headerBgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showBackgroundPicker(v);
				}
			});
		} else {
			loadUserInfo(userId);
		}

		return headerLayout;
	}

	private void setupList() {

		bindMenuClicks();

		// Both strips start on the first tab so they agree; onScroll only toggles which one is
		// visible.
		currentTab = 0;
		topIndicator.setCurrentTab(currentTab);
		pageIndicator.setCurrentTab(currentTab);

		homepageList.setOnScrollListener(this);
		// The adapter gets the refresh layout and the id-only user, so it can load pages before
		// the full user info is bound.
		momentAdapter = new MomentListAdapter2(this, refreshLayout, user);

		// BOTH lets the list be pulled from the top and from the bottom.
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refreshLayout.a(new MomentRefreshListener(this));
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));

		loadMomentPage(currentTab);

		// The follow, gift and message bar stays hidden until updateAttentionState sets it VISIBLE
		// or GONE.
		menuLayout.setVisibility(View.INVISIBLE);
	}

	private void loadUserInfo(final int userId) {
		// The request is asynchronous: getInfo returns at once, and the callback, built with this
		// activity and the id, handles the reply.
		UserInfoCallback callback = new UserInfoCallback(
				this, userId);

		userService.getInfo(userId, callback);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only on one's own profile: the header background is reloaded when the URL stored in the
		// session differs from the string kept in the header's tag.
		if(isSelfProfile) {
			UserSession userSession = UserSession.getInstance(this);
			if (headerBgView.getTag() != null && !userSession.getBackgroundUrl().equals(headerBgView.getTag().toString())) {
				loadBackground(userSession.getBackgroundUrl());
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		// Stored under the "userHolder" key that onRestoreInstanceState reads back.
		outState.putParcelable("userHolder", userHolder);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		userHolder = savedInstanceState.getParcelable("userHolder");
	}

	/**
	 * Precondition: userHolder is non-null. This binds its user to the header, gives the user and
	 * experience to the adapter and refreshes the follow button. It loads the background only when
	 * the holder's URL is non-empty.
	 */
	final void refreshUserInfo() {

			user = userHolder.getUser();
			bindUser(user);
			momentAdapter.setUser(user, userHolder.getExperience());
		
			updateAttentionState();

			if (!TextUtils.isEmpty(userHolder.getBg())) {
				loadBackground(userHolder.getBg());
			}
	}
	private void loadBackground(String background) {
		BackgroundLoadingListener listener1 = new BackgroundLoadingListener(this);
		// Loading goes through the shared StarApplication image loader, which onScrollStateChanged
		// pauses during flings.
		StarApplication.imageLoader.loadImage(background, listener1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 32 is the one onClick uses for the settings screen. On RESULT_OK, the
		// signed-in user's info is fetched again.
		if (requestCode == 32 && resultCode == RESULT_OK) {
			UserSession session = UserSession.getInstance(getApplicationContext());
			int userId = session.getCurrentUserId();
			loadUserInfo(userId);
		} else if (requestCode == 101) {
			if (resultCode == 10) {
				int position = data.getIntExtra("moment_position", -1);
				if (position >= 0) {
					momentAdapter.removeMoment(position);
				}
			} else if (resultCode == 11) {
				LogUtils.d("moment", "num changed");
				int position = data.getIntExtra("moment_position", -1);
				if (position >= 0) {
					// Missing counts arrive as -1 and are passed on to the adapter unchanged.
					int commentCount = data.getIntExtra("comment_count", -1);
					int popularityNum = data.getIntExtra("popularity_num", -1);
					momentAdapter.updateMoment(position, commentCount, popularityNum);
				}
			}
		}
	}

	private void bindMenuClicks() {
		actionMenu.findViewById(R.id.iv_more).setOnClickListener(this);
		actionMenu.findViewById(R.id.layout_title).setOnClickListener(this);
	}

	private void updateAttentionState() {

		UserSession s = UserSession.getInstance(getApplicationContext());

		boolean isSelf = s.getUserId() == user.getId();

		// On one's own profile, the whole action bar is removed with GONE. Otherwise the icon and
		// label show whether the user is followed, and the background marks a blacklisted user.
		if (isSelf) {
			menuLayout.setVisibility(View.GONE);
		} else {
			menuLayout.setVisibility(View.VISIBLE);

			if (userHolder.isFriend()) {
				attentionIcon.setImageResource(R.drawable.icon_homepage_check);
				attentionText.setText(R.string.has_attention);
			} else {
				attentionIcon.setImageResource(R.drawable.icon_homepage_follow);
				attentionText.setText(R.string.add_attention);
			}

			if (userHolder.isBlacklist()) {
				attentionLayout
						.setBackgroundResource(R.drawable.bg_homepage_attention_blacklist);
			} else {
				attentionLayout
						.setBackgroundResource(R.drawable.bg_homepage_attention);
			}

		}

	}

	private void bindUser(UserBean user) {
		// When a holder exists, its user and this field are kept pointing at the same bean.
		if (userHolder != null) {
			userHolder.setUser(user);
		}
		this.user = user;
		avatarView.setUser(user);
		userNameView.setUser(user);
	}

	private void showMoreMenu() {

		View contentView = null;

		int myId = UserSession.getInstance(getApplicationContext()).getUserId();

		// There are three menu layouts: own profile (settings, share), blacklisted user (remove
		// from blacklist, report, share) and any other user (add to blacklist, report, share).
		// Every item routes to onClick.
		if (myId == user.getId()) {
			contentView = View.inflate(this, R.layout.homepage_menu_self, null);
			contentView.findViewById(R.id.homepage_menu_setting)
					.setOnClickListener(this);
			contentView.findViewById(R.id.homepage_menu_share)
					.setOnClickListener(this);

		} else {
			if (userHolder.isBlacklist()) {
				contentView = View.inflate(this,
						R.layout.homepage_menu_rm_blacklist, null);
				contentView.findViewById(R.id.homepage_menu_rm_blacklist)
						.setOnClickListener(this);
				contentView.findViewById(R.id.homepage_menu_report)
						.setOnClickListener(this);
				contentView.findViewById(R.id.homepage_menu_share)
						.setOnClickListener(this);
			} else {
				contentView = View.inflate(this,
						R.layout.homepage_menu_add_blacklist, null);

				contentView.findViewById(R.id.homepage_menu_add_blacklist)
						.setOnClickListener(this);
				contentView.findViewById(R.id.homepage_menu_report)
						.setOnClickListener(this);
				contentView.findViewById(R.id.homepage_menu_share)
						.setOnClickListener(this);
			}
		}

		moreMenuWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup is focusable and outside-touchable with a background drawable, so a tap
		// outside it can close it.
		moreMenuWindow.setFocusable(true);
		moreMenuWindow.setOutsideTouchable(true);
		moreMenuWindow.setAnimationStyle(R.style.popup_anim);
		moreMenuWindow.setBackgroundDrawable(new BitmapDrawable());

		// The popup is pinned to the top right, with y at the bar's bottom edge on screen. For
		// example, a bar top at 60 px with a height of 96 px gives y = 156.
		int[] location = new int[2];
		actionMenu.getLocationOnScreen(location);
		moreMenuWindow.showAtLocation(actionMenu, Gravity.TOP | Gravity.RIGHT,
				0, location[1] + actionMenu.getHeight());
	}

	private void loadMomentPage(int pageIndex) {
		momentAdapter.loadPage(pageIndex);
	}

	private void setupTabStrip(PagerSlidingTabStrip indicator, int id) {
		// Returns early for a null strip. Otherwise both strips get the same two titles, and id
		// goes to TabSelectListener: initViews passes 2 for the top strip and 1 for the in-list
		// one.
		if (indicator == null) {
			return;
		}

		indicator.setTextColor(getResources().getColor(
				R.color.tab_menu_title_normal_color));
		indicator.setSelectedTextColor(getResources().getColor(
				R.color.tab_menu_title_selected_color));
		indicator.setTitles(new String[] {
				getString(R.string.homepage_tab_moment),
				getString(R.string.homepage_tab_intro) });
		indicator.setOnTabSelectListener(
				new TabSelectListener(this, id));
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

		// Image loading pauses during a fling and resumes once the list is idle. Touch scrolling
		// leaves it as it is.
		switch (i) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			StarApplication.imageLoader.resume();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			StarApplication.imageLoader.pause();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2) {
		// i is the first visible position. At 0 the banner is on screen, so the in-list strip and
		// the action bar show. At 1 or more the banner has scrolled off, and the fixed top strip
		// and the back button take over.
		if (i >= 1) {

			pageIndicator.setVisibility(View.INVISIBLE);
			pageIndicatorUnderline.setVisibility(View.INVISIBLE);

			topIndicator.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			actionMenu.setVisibility(View.GONE);

		} else {

			pageIndicator.setVisibility(View.VISIBLE);
			pageIndicatorUnderline.setVisibility(View.VISIBLE);

			topIndicator.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			actionMenu.setVisibility(View.VISIBLE);
		}
	}

	@Click(resName = "layout_attention")
	void toggleAttention() {

		if (userHolder != null) {

			// If the user is already followed, a confirm dialog guards unfollowing. If not,
			// addAttention sends the follow request at once.
			if (userHolder.isFriend()) {

				ConfirmDialog confirmDialog = new ConfirmDialog(this);
				confirmDialog.setTitle(R.string.tip);
				confirmDialog.setMessage(R.string.cancel_attention_dialog);
				confirmDialog
						.setOnConfirmListener(new CancelAttentionConfirmListener(this));
				confirmDialog.show();
			} else {

				addAttention();
			}
		}

	}

	@Click(resName = "layout_send_gif")
	void sendGif() {
		Analytics.EventTracker.trackEvent("6.6");
		GifPickerDialog giftPickerDialog = new GifPickerDialog(this, new GiftSelectListener(this), "6.6.1");
		giftPickerDialog.show();
	}

	@Click(resName = "layout_send_message")
	void sendMessage() {
		Analytics.EventTracker.trackEvent("6.7");
		if (userHolder != null) {
			// Chat opens when isCanChat is true, or when the viewer both follows and has given a
			// gift. Otherwise the toast names what is missing: both, the follow only, or the gift
			// only.
			if (userHolder.isCanChat()|| (userHolder.isFriend() && userHolder.isGiveGift())) {
				AVChatActivity.a(HomepageActivity.this, user.getIm_client_id());
			}
			else
			{
				if (!userHolder.isGiveGift() && !userHolder.isFriend())
				{
					ScreenUtils.showMessage(getApplicationContext(), "很抱歉，还不能私信!\n需要关注并送礼");
				}
				else if (userHolder.isGiveGift() && !userHolder.isFriend())
				{
					ScreenUtils.showMessage(getApplicationContext(), "很抱歉，需要关注后才可私信");
				}
				else if (!userHolder.isGiveGift() && userHolder.isFriend())
				{
					ScreenUtils.showMessage(getApplicationContext(), "很抱歉，需要送礼后才可私信");
				}
			}

		}
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();

		// more menu
		if (id == R.id.homepage_menu_setting) {
			// Menu actions dismiss the popup before acting.
			if (moreMenuWindow.isShowing()) {
				moreMenuWindow.dismiss();
			}
			Intent intent = new Intent(HomepageActivity.this,
					UserInfoSettingActivity_.class);
			// Request code 32 ties back to onActivityResult, which reloads the user after a
			// successful return.
			startActivityForResult(intent, 32);
		}

		else if (id == R.id.homepage_menu_add_blacklist) {
			if (moreMenuWindow.isShowing()) {
				moreMenuWindow.dismiss();
			}
			addToBlacklist();
		}

		else if (id == R.id.homepage_menu_rm_blacklist) {
			if (moreMenuWindow.isShowing()) {
				moreMenuWindow.dismiss();
			}
			removeFromBlacklist();
		}

		else if (id == R.id.homepage_menu_report) {
			BlacklistReportDialog reportDialog = new BlacklistReportDialog(this,
					user.getId());
			reportDialog.show();
		}

		else if (id == R.id.iv_more) {
			// More and share need userHolder; while it is null they only show a toast.
			if (userHolder == null) {
				ScreenUtils.showToast(getApplicationContext(), R.string.homepage_userinfo_empty);
			} else {
				showMoreMenu();
			}
		}

		else if (id == R.id.homepage_menu_share) {
			if (userHolder == null) {
				ScreenUtils.showToast(getApplicationContext(), R.string.homepage_userinfo_empty);
			} else {
				ShareHelper.shareUser(this, userHolder.getUser(), UserSession.getInstance(this).getUserId());
			}
		}

		else if (id == R.id.layout_title) {
			// The title and the back arrow both close the page.
			finish();
		}

		else if (id == R.id.iv_homepage_back) {
			finish();
		}
		else if (id == R.id.iv_user_avatar) {

			showAvatarGallery();
		}
	}

	private void showAvatarGallery() {

		if (userHolder != null) {

			// The gallery shows the avatar alone, starting at index 0.
			ArrayList<String> images = new ArrayList<>();
			images.add(userHolder.getUser().getAvatar());

			ImageGalleryDialog imageGalleryDialog = new ImageGalleryDialog(this,
					images, 0);
			imageGalleryDialog.show();

		}
	}

	private void addToBlacklist() {

		AddBlacklistCallback callback = new AddBlacklistCallback(HomepageActivity.this);
		// This only sends the request for the viewed user's id; the reply is handled by the
		// callback.
		userService.addToBlackList(user.getId(), callback);
	}

	private void removeFromBlacklist() {

		RemoveBlacklistCallback callback = new RemoveBlacklistCallback(HomepageActivity.this);
		userService.removeFromBlackList(user.getId(), callback);
	}

	private void addAttention() {

		AddAttentionCallback callback = new AddAttentionCallback(this, HomepageActivity.this);
		friendShipService.addAttention(user.getId(), callback);
	}

	final void cancelAttention() {
		CancelAttentionCallback callback = new CancelAttentionCallback(this, HomepageActivity.this);
		friendShipService.cancelAttention(user.getId(), callback);
	}

	private void sendGift(int type, GiftBean gift) {

		GiftSender giftSender = new GiftSender();
		GiftSendCallback giftSentCallback = new GiftSendCallback(HomepageActivity.this, gift);
		// The gift goes to the viewed user's id with the given type, and the callback is built
		// with the chosen gift.
		giftSender.sendGift(this, null, user.getId(), type, giftSentCallback);
	}

	private void showBackgroundPicker(View anchor) {

		final Dialog dialog = new Dialog(this, R.style.my_dialog);
		dialog.setContentView(R.layout.dialog_pick_moment_bg);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog width is three quarters of the screen in integer math; for example, 1080 px
		// gives 810.
		params.width = ScreenUtils2.getScreenWidth((Context) this) * 3 / 4;
		window.setAttributes(params);

		View changeButton = dialog.findViewById(R.id.tv_change_bg);
		changeButton.setOnClickListener(new ChangeBgClickListener(
				HomepageActivity.this, dialog));
		dialog.show();
	}

}
