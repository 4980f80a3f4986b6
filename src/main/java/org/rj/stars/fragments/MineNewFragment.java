/*
 * Shows the signed-in user's own profile tab: avatar, name, rank badge, background image, follow
 * and fan counts, coin balance, invitation code, the top three contributors and a button for
 * applying to become a star. Values come first from the SessionManager's cached user and are then
 * refreshed by several asynchronous REST calls each time the fragment resumes or becomes visible,
 * and each callback writes straight into the bound views. userBeanForMine is the one bean the
 * avatar and name views are pointed at, and both the session cache and the server response
 * overwrite it. A local broadcast for new fans is registered once the views are bound and
 * unregistered when the view is destroyed, and it toggles a fan indicator from a per-user
 * preferences file.
 */
package org.rj.stars.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.AboutXmqActivity_;
import org.rj.stars.activities.ApplyStarActivity_;
import org.rj.stars.activities.ContributionActivity_;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.LoginActivity_;
import org.rj.stars.activities.MyAccountActivity_;
import org.rj.stars.activities.MyAttentionsActivity_;
import org.rj.stars.activities.MyFansActivity_;
import org.rj.stars.activities.PickMomentBgActivity_;
import org.rj.stars.activities.UserInfoSettingActivity_;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserBeanNew;
import org.rj.stars.beans.UserStarBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.services.AccountService;
import org.rj.stars.services.HomePageStarService;
import org.rj.stars.services.UserService;
import org.rj.stars.services.UserStarService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.ConfirmDialog;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.ui.gallery.ImageDialog;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_mine_new)
public class MineNewFragment extends BaseFragment {

	private HomePageStarService homePageStarService;

	@ViewById(R.id.fly_bg)
	FrameLayout flyBg;

	@ViewById(R.id.iv_bg)
	ImageView bgView;

	@ViewById(R.id.tv_coin)
	TextView tvCoin;

	@ViewById(R.id.tv_invitation_code)
	TextView tvInvitationCode;

	@ViewById(R.id.civMyHomeUserPhoto)
	UserAvatarView ivAvatar;

	@ViewById(R.id.tvMyHomeUserName)
	UserNameView tvName;

	@ViewById(R.id.uav_popularity1)
	UserAvatarView uavPopularity1;

	@ViewById(R.id.uav_popularity2)
	UserAvatarView uavPopularity2;

	@ViewById(R.id.uav_popularity3)
	UserAvatarView uavPopularity3;

	@ViewById(R.id.tv_fans)
	TextView tvFans;

	@ViewById(R.id.tv_fouce)
	TextView tvFouce;

	@ViewById(R.id.rly_edit)
	RelativeLayout rlyEdit;

	@ViewById(R.id.iv_point_fan)
	ImageView ivPointFan;

	@ViewById(R.id.rlly_contribution)
	RelativeLayout rllyContribution;

	@ViewById(R.id.btn_beStar)
	Button btnBeStar;

	@ViewById(R.id.btn_beStar)
	Button btnApplyStar;

	@ViewById(R.id.iv_rank)
	ImageView ivRank;

	private UserStarService userStarService;

	/**
	 * A single instance that is reused for the avatar and name views; setUserInfo, updateInfo and
	 * loadUserInfo overwrite its fields instead of replacing it.
	 */
	private UserBean userBeanForMine = new UserBean();

	/**
	 * The latest session user, assigned in updateApply and in the apply-button click. The
	 * loadUserInfo callback and onContributeClick read it.
	 */
	private UserBean userBean;

	/**
	 * Holds the last contribution-board page received and is only written in loadContributedBoard.
	 */
	private List<UserBeanNew> userBeanNewList;

	public static MineNewFragment newInstance() {
		// Returns the generated subclass, because only it performs the annotation-driven
		// injection; a plain MineNewFragment would leave every bound view null.
		MineNewFragment fragment = new MineNewFragment_();
		return fragment;
	}

	/**
	 * Runs after the views are injected, so initItems can touch them. The receiver registered here
	 * is paired with the unregister in onDestroyView.
	 */
	@AfterViews
	void init() {
		initItems();

		IntentFilter filter = new IntentFilter();
		filter.addAction("org.rj.stars.new_fan");
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		// Unregistering before super keeps updateMsg from running against views of a layout being
		// torn down.
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadcastReceiver);
		super.onDestroyView();
	}

	private void initItems(){
		// updateApply and getInvitationCode use these service fields, so they must be created
		// here, before onResume runs.
		userStarService = StarApplication.mRestAdapterNew.create(UserStarService.class);
		homePageStarService = StarApplication.mRestAdapterNew.create(HomePageStarService.class);
		SessionManager sm = SessionManager.getmInstance(mActivity);
		// Goes to login only when the session is not logged in yet still has a cached user; with
		// no cached user, setUserInfo gets null and does nothing.
		if(!sm.isLogin() && sm.getUser() != null){
			StarApplication.getInstance().goLogin();
		}else{
			setUserInfo(sm.getUser());
		}
	}

	private void showChangePopup(View v) {
		final Dialog dialog = new Dialog(mActivity, R.style.my_dialog);
		dialog.setContentView(R.layout.dialog_pick_moment_bg);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Makes the dialog three quarters of the screen width, multiplying before dividing in
		// integer math; a 1080 px screen gives 810.
		lp.width = ViewUtils.getScreenWidth(mActivity) * 3 / 4;
		dialogWindow.setAttributes(lp);
		// The dialog's one action closes it and opens the background picker. The new background is
		// then shown by updateBg when the next onResume reaches loadUserInfo.
		dialog.findViewById(R.id.tv_change_bg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(mActivity, PickMomentBgActivity_.class));
			}

		});
		dialog.show();
	}

	private void setUserInfo(UserBean user){
		if(user!= null){
			userBeanForMine.setNickname(user.getNickname());
			userBeanForMine.setAvatar(user.getAvatar());
			ivAvatar.setUserBean(userBeanForMine);
			tvName.setUserBean(userBeanForMine);
			setBrand(user.getT_rank());
			getInvitationCode();
			// Type E users never see the apply button; for other types updateApply later decides
			// its final look from the server state.
			if(user.getType() == UserType.E){
				btnBeStar.setVisibility(View.GONE);
			}else{
				btnBeStar.setVisibility(View.VISIBLE);
			}
		}
	}

	private void getInvitationCode(){
		homePageStarService.getInvitationCode(new ServiceResult<Map<String, String>>(mActivity) {
			@Override
			public void success(Map<String, String> retMap) {
				// The response can arrive after the fragment is detached, and getString throws
				// when it is not attached, so the view is only updated while isAdded is true.
				if(retMap != null){
					String invitationCode = retMap.get("invitationCode");
					if(isAdded()){
						tvInvitationCode.setVisibility(View.VISIBLE);
						tvInvitationCode.setText(getString(R.string.invitation_code, invitationCode));
					}
				}
			}
		});
	}

	private void updateMsg(){
		SessionManager sm = SessionManager.getmInstance(mActivity);
		// Reads a per-user preferences file (mode 0 is private). A missing "new_fan" count
		// defaults to 0 and hides the indicator.
		SharedPreferences newFanPrefs = mActivity.getSharedPreferences("org.rj.stars.msg_" + sm.getID(), 0);
		int count = newFanPrefs.getInt("new_fan",0);
		if(count > 0)
			ivPointFan.setVisibility(View.VISIBLE);
		else
			ivPointFan.setVisibility(View.GONE);
	}

	private void updateApply(){
		userBean = SessionManager.getmInstance(mActivity).getUser();
		if(userBean != null){
			if(userBean.getType() == UserType.E){
				btnBeStar.setVisibility(View.GONE);
			}else{
				btnBeStar.setVisibility(View.VISIBLE);
				// The listener is installed on every response, even a null record. State 1 hides
				// the button, state 2 switches the background and shows a toast once per user, and
				// any other state uses the pressed background.
				userStarService.getApplyMessage(new ServiceResult<UserStarBean>(mActivity) {
					@Override
					public void success(UserStarBean userStar) {
						setApplyBtnClicked(userStar);
						if(userStar != null){
							if(userStar.getState() == 1){
								btnBeStar.setVisibility(View.GONE);
							}else if(userStar.getState() == 2){
								btnBeStar.setBackgroundResource(R.drawable.btn_bestart);
								String key = getUserBeanKey(userBean.getId());
								// The flag defaults to true, so the first time state 2 is seen for
								// a user the toast shows and false is stored. For user 42 the key
								// is "isFirst42".
								boolean isFirstFailed = preferences.getBoolean(key,true);
								if(isFirstFailed){
									preferences.edit().putBoolean(key, false).apply();
									Utils.showToast("申请成为星模未通过");
								}
							}else {
								btnBeStar.setBackgroundResource(R.drawable.btn_bestart_pre);
							}
						}
					}
				});
			}
		}
	}

	private String getUserBeanKey(int id) {
		return "isFirst" + id;
	}

	/**
	 * The listener captures the apply record so ApplyStarActivity_ receives it as the "userStar"
	 * extra, which may be null.
	 */
	private void setApplyBtnClicked(final UserStarBean userStarBean) {
		btnBeStar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsAgent.singleClick("5.4");
				userBean = SessionManager.getmInstance(mActivity).getUser();
				// A user with no local city is shown a dialog leading to profile settings instead
				// of the application form.
				if(StringUtils.isEmpty(userBean.getLocal_city())){
					showDialog(mActivity);
				}else{
					Intent intent = new Intent(mActivity, ApplyStarActivity_.class);
					intent.putExtra("userStar",userStarBean);
					startActivity(intent);
				}
			}
		});
	}

	private void showDialog(Context context) {
		if (context != null) {
			// Any exception while building or showing the dialog is logged instead of crashing the
			// click.
			try {
				ConfirmDialog dialog = new ConfirmDialog(context);
				dialog.disableMessage();
				dialog.setTitle(R.string.homepage_apply_star_dialog_title);
				dialog.setPositiveListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onSettingsClicked();
					}
				});
				dialog.show();
			} catch (Exception e) {
				Log.e("MineFragment", "showDialog failed!!!", e);
			}
		}
	}

	@Override
	protected void showActionMenu() {
	}

	/**
	 * Called from onResume and from setUserVisibleHint, so it can run twice in a row. It paints
	 * the cached values first, then starts the user-info and page-0 contribution requests.
	 */
	private void updateInfo() {
		SessionManager sm = SessionManager.getmInstance(mActivity);
		userBeanForMine.setNickname(sm.getUser().getNickname());
		userBeanForMine.setAvatar(sm.getUser().getAvatar());
		userBeanForMine.setType(sm.getUser().getType());
		ivAvatar.setUserBean(userBeanForMine);
		ivAvatar.setTag(userBeanForMine.getAvatar());
		tvName.setUserBean(userBeanForMine);
		setBrand(sm.getUser().getT_rank());
		loadUserInfo(sm.getID());

		loadContributedBoard(sm.getID(), 0);
	}

	// 贡献值榜
	private void loadContributedBoard(int id, int page) {
		UserService service = StarApplication.mRestAdapterNew.create(UserService.class);
		service.getContributedBoard(id, page, new ServiceResult<ArrayList<UserBeanNew>>(mActivity) {

			@Override
			public void success(ArrayList<UserBeanNew> userBeanNews) {
				super.success(userBeanNews);
				if (userBeanNews != null) {
					userBeanNewList = userBeanNews;
					// Fills at most three slots and ignores extra entries. With fewer entries, the
					// unfilled slots keep whatever bean they had before; for example, two entries
					// fill slots 1 and 2 and leave slot 3 unchanged.
					if(userBeanNews.size() >= 3){
						uavPopularity1.setUserBean(userBeanNews.get(0));
						uavPopularity2.setUserBean(userBeanNews.get(1));
						uavPopularity3.setUserBean(userBeanNews.get(2));
					}else if(userBeanNews.size() == 2){
						uavPopularity1.setUserBean(userBeanNews.get(0));
						uavPopularity2.setUserBean(userBeanNews.get(1));
					}else if(userBeanNews.size() == 1){
						uavPopularity1.setUserBean(userBeanNews.get(0));
					}
				}
			}

			@Override
			public void error() {
				super.error();
			}
		});
	}

	private void loadUserInfo(int userId) {
		// Unlike the other calls, this uses mRestAdapter and a plain Retrofit Callback, so a
		// failure reaches the empty failure method and nothing is shown.
		UserService service = StarApplication.mRestAdapter.create(UserService.class);
		service.getInfo(userId, new Callback<UserService.UserInfoHolder>() {
			@Override
			public void success(UserService.UserInfoHolder userInfoHolder, Response response) {
				if (userInfoHolder != null) {
					// The server copy is cached, applied to the views and finally stored through
					// sm.updateInfo, so later session reads see the refreshed values.
					AVUserCacheUtils.cacheUser(userInfoHolder);
					updateBg(userInfoHolder.getBg());
					userBeanForMine.setAvatar(userInfoHolder.getUser().getAvatar());
					userBeanForMine.setNickname(userInfoHolder.getUser().getNickname());
					userBeanForMine.setType(userInfoHolder.getUser().getType());

					userBean.setNickname(userInfoHolder.getUser().getNickname());
					tvName.setUserBean(userBeanForMine);
					ivAvatar.setUserBean(userBeanForMine);
					setBrand(userInfoHolder.getUser().getT_rank());

					// Concatenating with "" turns the count into a String; passing an int to
					// setText would be treated as a string resource id.
					tvFouce.setText("" + userInfoHolder.getUser().getFriends());
					tvFans.setText("" + userInfoHolder.getUser().getFans_count());
					SessionManager sm = SessionManager.getmInstance(mActivity);
					sm.updateInfo(userInfoHolder.getUser());
				}
			}

			@Override
			public void failure(RetrofitError error) {}
		});
	}

	private void updateBg(String url) {
		StarApplication.mImageLoader.loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				// A null bitmap leaves the current image in place, but the tag is still set to the
				// requested URI.
				if (bitmap != null) {
					bgView.setImageBitmap(bitmap);
				}
				bgView.setTag(imageUri);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("mine", "new conversation/message:" + intent.getAction());
			// Every received action is logged, but only the new-fan action refreshes the
			// indicator.
			if ("org.rj.stars.new_fan".equals(intent.getAction())) {
				updateMsg();
			}
		}
	};

	@Override
	public void onResume() {
		// Each resume refreshes the profile, the fan indicator, the apply button state and the
		// coin balance, each through its own request or preference read.
		super.onResume();
		updateInfo();
		updateMsg();
		updateApply();
		updateCoin();
	}

	private void updateCoin(){
		getCoins();
	}
	public void getCoins() {
		AccountService service = StarApplication.mRestAdapterNew.create(AccountService.class);
		service.getBalanceCoins(new ServiceResult<AccountService.BalanceCoin>(mActivity) {

			@Override
			public void success(AccountService.BalanceCoin balanceCoin) {
				super.success(balanceCoin);
				long coin = balanceCoin.coin;
				// The balance is shown with a currency suffix; a balance of 120 displays as
				// "120星币".
				tvCoin.setText(coin + "星币");
			}
		});
	}

	@Click(R.id.civMyHomeUserPhoto)
	void onUserClicked() {
		AnalyticsAgent.singleClick("5.5");
		SessionManager session = SessionManager.getmInstance(mActivity);
		// Opens the image viewer on a one-item list holding the session avatar, starting at index
		// 0.
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add(session.getUser().getAvatar());
		ImageDialog dialog = new ImageDialog(mActivity, arrayList, 0);
		dialog.show();
	}

	@Click(R.id.liu_homepage)
	void myBlogsClicked() {
		AnalyticsAgent.singleClick("5.11");
		SessionManager sm = SessionManager.getmInstance(mActivity);
		// Visitors who are not logged in are sent to login instead of their own homepage.
		if (!sm.isLogin()) {
			Intent intent = new Intent(mActivity, LoginActivity_.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mActivity, HomepageNewActivity_.class);
			intent.putExtra("user_id", sm.getUser().getId());
			startActivity(intent);
		}
	}

	@Click(R.id.lly_fans)
	void onFansClicked() {
		AnalyticsAgent.singleClick("5.9");
		Intent intent = new Intent(mActivity, MyFansActivity_.class);
		startActivity(intent);
	}

	@Click(R.id.lly_attention)
	void onAttentionClicked() {
		AnalyticsAgent.singleClick("5.8");
		Intent intent = new Intent(mActivity, MyAttentionsActivity_.class);
		startActivity(intent);
	}

	@Click(R.id.rly_edit)
	void onSettingsClicked() {
		AnalyticsAgent.singleClick("5.7");
		startActivity(new Intent(mActivity, UserInfoSettingActivity_.class));
	}

	@Click(R.id.tv_bg_change)
	void onBgChangeClicked() {
		AnalyticsAgent.singleClick("5.6");
		showChangePopup(bgView);
	}

	@Click(R.id.lly_account)
	void onMyAccountClicked(){
		AnalyticsAgent.singleClick("5.12");
		startActivity(new Intent(mActivity, MyAccountActivity_.class));
	}

	@Click(R.id.lly_about_xmq)
	void onAboutXmqClicked(){
		AnalyticsAgent.singleClick("5.13");
		startActivity(new Intent(mActivity, AboutXmqActivity_.class));
	}

	// 贡献值榜
	@Click(R.id.rlly_contribution)
	void onContributeClick(){
		AnalyticsAgent.singleClick("5.10");
		Intent intent = new Intent(mActivity, ContributionActivity_.class);
		// The UID comes from the userBean field, which updateApply assigns on every resume.
		intent.putExtra("UID", userBean.getId());
		intent.putExtra("UerTotalPopularity", (long) SessionManager.getmInstance(mActivity).getUser().getPopularity());
		startActivity(intent);
	}

	public void setBrand(int tRank) {
		// Only ranks 1 to 50 show a badge, found by drawable name in the app package; rank 7 loads
		// icon_rank_7, while 0, negatives and 51 or above hide the badge.
		if(tRank < 51 && tRank > 0){
			ivRank.setVisibility(View.VISIBLE);

			String drawableName = "icon_rank_"+tRank;
			int resID = mActivity.getResources().getIdentifier(drawableName, "drawable", "org.rj.stars");
			ivRank.setImageResource(resID);
		}else{
			ivRank.setVisibility(View.GONE);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Becoming visible in the tab pager refreshes the profile and records a tab analytics
		// event; becoming hidden does nothing extra.
		if (isVisibleToUser) {
			updateInfo();
			AnalyticsAgent.tabClick("5");
		}
	}
}
