/*
 * Shows a newer profile screen: avatar, name, rank icon and background image, following and fan
 * counts, invitation code, coin balance, top three contributors, a new-fan badge and the
 * star-application button. init creates three API services, fills the header from the session or
 * triggers logout when the session is not logged in, and registers for new-fan broadcasts, which
 * onDestroyView unregisters. Each onResume, and each time the page becomes visible, the fragment
 * re-reads the session and starts asynchronous requests. Their callbacks write into the views and
 * into the shared userCopy bean, and the user-info reply is also stored back into the session.
 * Click handlers record tracking events and open related activities.
 */
package com.ralsania.lib.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.activities.AboutXmqActivity_;
import com.ralsania.lib.activities.ContributionActivity_;
import com.ralsania.lib.activities.HomepageNewActivity_;
import com.ralsania.lib.activities.MyAccountActivity_;
import com.ralsania.lib.activities.MyAttentionsActivity_;
import com.ralsania.lib.activities.MyFansActivity_;
import com.ralsania.lib.activities.UserInfoSettingActivity_;
import com.ralsania.lib.beans.AccountResponse;
import com.ralsania.lib.beans.InvitationCodeResponse;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.beans.UserResponse;
import com.ralsania.lib.beans.UserStarBean;
import com.ralsania.lib.beans.UserStarResponse;
import com.ralsania.lib.beans.UserType;
import com.ralsania.lib.loader.UserInfoLoader;
import com.ralsania.lib.services.AccountService;
import com.ralsania.lib.services.HomePageStarService;
import com.ralsania.lib.services.HttpResponseHandler;
import com.ralsania.lib.services.UserService;
import com.ralsania.lib.services.UserStarService;
import com.ralsania.lib.ui.ConfirmDialog;
import com.ralsania.lib.ui.UserAvatarView;
import com.ralsania.lib.ui.UserNameView;
import com.ralsania.lib.ui.gallery.ImageGalleryDialog;
import com.ralsania.lib.utils.BadgeUtils;
import com.ralsania.lib.utils.ScreenUtils2;
import com.ralsania.lib.utils.ToastUtils;
import com.ralsania.lib.utils.UserSession;
import com.ralsania.lib.utils.analytics.EventTracker;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Inflates fragment_mine_new; fields and click handlers are bound by resource name.
 */
@EFragment(resName = "fragment_mine_new")
public class MineNewFragment extends BaseFragment {

    @ViewById(resName = "civMyHomeUserPhoto")
    UserAvatarView userAvatarView;
    @ViewById(resName = "tvMyHomeUserName")
    UserNameView userNameView;
    @ViewById(resName = "iv_rank")
    ImageView rankIconView;
    @ViewById(resName = "tv_invitation_code")
    TextView invitationCodeView;
    @ViewById(resName = "btn_beStar")
    Button applyStarButton;
    /**
     * Bound to the same btn_beStar id as applyStarButton, so both fields refer to one Button.
     */
    @ViewById(resName = "btn_beStar")
    Button applyStarButtonAlt;
    @ViewById(resName = "fly_bg")
    FrameLayout flyBgLayout;
    @ViewById(resName = "iv_bg")
    ImageView bgImageView;
    @ViewById(resName = "tv_fouce")
    TextView followingCountView;
    @ViewById(resName = "tv_fans")
    TextView fansCountView;
    @ViewById(resName = "tv_red_fans")
    TextView redFansView;
    @ViewById(resName = "rly_edit")
    RelativeLayout editLayout;
    @ViewById(resName = "tv_coin")
    TextView coinView;
    @ViewById(resName = "uav_popularity1")
    UserAvatarView popularityAvatar1;
    @ViewById(resName = "uav_popularity2")
    UserAvatarView popularityAvatar2;
    @ViewById(resName = "uav_popularity3")
    UserAvatarView popularityAvatar3;
    @ViewById(resName = "rlly_contribution")
    RelativeLayout contributionLayout;

    private UserStarService userStarService;
    private HomePageStarService homePageStarService;
    private AccountService accountService;
    /**
     * Null until refreshApplyButton finds a stored user. refreshUserInfoHolder and
     * openContribution read it.
     */
    UserBean currentUser;
    /**
     * A single bean reused for the avatar and name views. Each refresh copies nickname, avatar and
     * sometimes type into it instead of handing the views the session user.
     */
    private UserBean userCopy = new UserBean();
    private UserService userService = null;
    private UserBean.Relationship relationship = null;
    private UserBean unusedUser = null;
    /**
     * Static, so one options object is shared by all instances once buildImageOptions creates it.
     */
    public static DisplayImageOptions imageOptions;

    /**
     * Registered by registerNewFanReceiver and unregistered in onDestroyView; each broadcast with
     * the new-fan action re-reads the badge count.
     */
    private BroadcastReceiver newFanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFanBadge();
        }
    };

    /**
     * Callers get a MineNewFragment_ instance, not this class itself.
     */
    public static MineNewFragment newInstance() {
        return new MineNewFragment_();
    }

    /**
     * Runs after the views are bound, so refreshUser can write to them.
     */
    @AfterViews
    void init() {
        initServices();
        registerNewFanReceiver();
    }

    /**
     * All three services come from the shared adapter. Any session that is not logged in triggers
     * onLogout here, whether or not a user is stored.
     */
    private void initServices() {
        accountService = StarApplication.newApiAdapter.create(AccountService.class);
        userStarService = StarApplication.newApiAdapter.create(UserStarService.class);
        homePageStarService = StarApplication.newApiAdapter.create(HomePageStarService.class);

        UserSession session = UserSession.getInstance(activity);
        if (session.isLoggedIn()) {
            refreshUser(session.getUser());
        } else {
            StarApplication.getInstance().onLogout();
        }
    }

    private void registerNewFanReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralsania.lib.new_fan");
        LocalBroadcastManager.getInstance(activity).registerReceiver(newFanReceiver, filter);
    }

    /**
     * Opens the background-picker dialog. Only tv_change_bg is wired, and clicking it cancels the
     * dialog.
     */
    private void showBgDialog() {
        final Dialog dialog = new Dialog(activity, R.style.my_dialog);
        dialog.setContentView(R.layout.dialog_pick_moment_bg);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Multiplies before dividing in integer math, so a 1081 px screen gives 1081*3=3243, then
        // /4 = 810 px.
        params.width = ScreenUtils2.getScreenWidth((Context) activity) * 3 / 4;
        window.setAttributes(params);
        dialog.findViewById(R.id.tv_change_bg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Ignores a null user. It copies only nickname and avatar into userCopy before handing that
     * bean to both header views.
     */
    private void refreshUser(UserBean user) {
        if (user != null) {
            userCopy.setNickname(user.getNickname());
            userCopy.setAvatar(user.getAvatar());
            userAvatarView.setUser(userCopy);
            userNameView.setUser(userCopy);
            showRankIcon(user.getT_rank());
            loadInvitationCode(3);
            if (user.getType() == UserType.E) {
                applyStarButton.setVisibility(View.GONE);
            } else {
                applyStarButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the invitation code asynchronously and formats it into invitation_code_template with
     * String.format. A null response or missing data leaves the text unchanged.
     */
    final void loadInvitationCode(int pageIndex) {
        homePageStarService.getInvitationCode(new HttpResponseHandler<InvitationCodeResponse>(activity) {

            @Override
            protected void onSuccess(InvitationCodeResponse response) {
                if (response == null || response.getData() == null) {
                    return;
                }

                String template = activity.getResources().getString(R.string.invitation_code_template);
                invitationCodeView.setText(String.format(template, response.getData().getCode()));
            }
        });
    }

    /**
     * Reads the stored count under key "new_fan" through BadgeUtils and lets BadgeUtils.showBadge
     * display it on the red fans view.
     */
    final void refreshFanBadge() {
        int newFanCount = BadgeUtils.getBadgeCount(getActivity(), "new_fan");
        BadgeUtils.showBadge(redFansView, newFanCount);
    }

    /**
     * With no stored user it returns early and leaves the button as it was. Users of type
     * UserType.E get a hidden button and no request; others see it until the reply arrives.
     */
    private void refreshApplyButton() {
        currentUser = UserSession.getInstance(activity).getUser();
        if (currentUser == null) {
            return;
        }

        if (currentUser.getType() == UserType.E) {
            applyStarButton.setVisibility(View.GONE);
        } else {
            applyStarButton.setVisibility(View.VISIBLE);
            loadApplyMessage(3);
        }

    }

    /**
     * A reply missing its apply message is ignored. Status 1 hides the button. Statuses 2 and 3
     * show their message on a disabled but visible button. Any other status enables the button and
     * binds its click via bindApplyStar.
     */
    final void loadApplyMessage(int pageIndex) {
        userStarService.getApplyMessage(new HttpResponseHandler<UserStarResponse>(activity) {

            @Override
            protected void onSuccess(UserStarResponse response) {
                if (response == null || response.getUserStarBean() == null || response.getUserStarBean().getApply_message() == null) {
                    return;
                }
                switch (response.getUserStarBean().getApply_status()) {
                    case 1:
                        applyStarButton.setText(R.string.apply_message_s1);
                        applyStarButton.setVisibility(View.GONE);
                        break;
                    case 2:
                        applyStarButton.setText(R.string.apply_message_s2);
                        applyStarButton.setEnabled(false);
                        applyStarButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        applyStarButton.setText(R.string.apply_message_s3);
                        applyStarButton.setEnabled(false);
                        applyStarButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        applyStarButton.setText(R.string.homepage_apply_star_title);
                        applyStarButton.setEnabled(true);
                        applyStarButton.setVisibility(View.VISIBLE);
                        bindApplyStar(response.getUserStarBean());
                        break;
                }
            }

        });
    }

    /**
     * Appends the index to "isFirst", so 3 gives "isFirst3".
     */
    final String getFirstRunKey(int i) {
        return "isFirst" + i;
    }

    /**
     * Captures this status bean in the handler. Status 0 opens the confirmation dialog and shows a
     * toast if that throws. Status 2 disables the button and shows a toast. Any other status
     * ignores the click.
     */
    private void bindApplyStar(final UserStarBean userBean) {
        applyStarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (userBean.getApply_status()) {
                    case 0:
                        try {
                            showApplyDialog(activity);
                        } catch (Exception e) {
                            ToastUtils.showShort(activity, R.string.homepage_you_can_be_star);
                        }
                        break;
                    case 2:
                        applyStarButton.setEnabled(false);
                        ToastUtils.showShort(activity, R.string.apply_message_s2);
                        break;
                }

            }
        });
    }

    /**
     * Returns at once for a null context. Any exception while building or showing the dialog is
     * logged, not rethrown.
     */
    private void showApplyDialog(Context context) {
        if (context == null) {
            return;
        }

        try {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.init();
            dialog.setTitle(R.string.homepage_apply_star_dialog_title);
            dialog.setOnResultCallBack(new ConfirmDialog.OnResultCallBack() {

                @Override
                public void onOK() {
                }
            });

            dialog.show();
        } catch (Exception e) {
            Log.e("MineFragment", "showDialog failed!!!", e);
        }
    }

    /**
     * Fills the header from the session user when one is stored, copying type as well as nickname
     * and avatar.
     */
    private void refreshUserInfo() {
        UserSession session = UserSession.getInstance(activity);
        UserBean currentUser = session.getUser();
        if (currentUser != null) {
            userCopy.setNickname(currentUser.getNickname());
            userCopy.setAvatar(currentUser.getAvatar());
            userCopy.setType(currentUser.getType());
            userAvatarView.setUser(userCopy);
            userAvatarView.setTag(userCopy.getAvatar());

            userNameView.setUser(userCopy);
            showRankIcon(currentUser.getT_rank());
        }
        // The requests run only when the session user id is not -1; both take that id.
        if (-1 != session.getUserId()) {
            loadRank(session.getUserId());
            loadContributedBoard(session.getUserId(), 0);//加载贡献榜数据
        }
    }

    /**
     * Creates a fresh UserService on each call and passes requestId through to the request. The
     * three avatars are filled from the first three users in list order, and only when the list
     * holds at least three; a shorter list leaves the previous avatars in place.
     */
    private void loadContributedBoard(int userId, int requestId) {
        UserService service = StarApplication.newApiAdapter.create(UserService.class);
        service.getContributedBoard(userId, requestId, new HttpResponseHandler<UserResponse>(activity) {
            @Override
            protected void onSuccess(UserResponse response) {
                if (null != response && null != response.getData() && null != response.getData().getUsers() && response.getData().getUsers().size() >= 3) {

                    UserBean user = response.getData().getUsers().get(0);
                    popularityAvatar1.setUser(user);
                    user = response.getData().getUsers().get(1);
                    popularityAvatar2.setUser(user);
                    user = response.getData().getUsers().get(2);
                    popularityAvatar3.setUser(user);
                }
            }

        });
    }

    /**
     * Loads full user info for userId through the shared loader; the reply goes to
     * refreshUserInfoHolder.
     */
    private void loadRank(int userId) {
        UserInfoLoader.getInstance().loadUserInfo(userId, activity.getApplicationContext(), new UserInfoLoader.UserInfoLoaderCallBack() {

            @Override
            public void onLoad(UserService.UserInfoHolder holder) {
                refreshUserInfoHolder(holder);
            }
        });
    }

    /**
     * Fills a default birthday string when none is set, before the holder is passed on. The
     * background loads from holder.getBg() with the shared options, and the URL is kept as the
     * view's tag. currentUser must already be set by refreshApplyButton, because its nickname is
     * overwritten here.
     */
    private void refreshUserInfoHolder(UserService.UserInfoHolder holder) {
        // Fall back to a default birthday when none is set.
        if (holder.getUser().getBirthday() == null) {
            holder.getUser().setBirthday("19900101");
        }

        com.avoscloud.leanchatlib.d.d.a(holder);
        StarApplication.imageLoader.displayImage(holder.getBg(), bgImageView, buildImageOptions());
        bgImageView.setTag(holder.getBg());
        userCopy.setAvatar(holder.getUser().getAvatar());
        userCopy.setNickname(holder.getUser().getNickname());
        userCopy.setType(holder.getUser().getType());
        currentUser.setNickname(holder.getUser().getNickname());
        userNameView.setUser(userCopy);
        userAvatarView.setUser(userCopy);
        showRankIcon(holder.getUser().getT_rank());
        // The counts are turned into text by appending an empty string, so 12 shows "12".
        followingCountView.setText(holder.getUser().getFriends() + "");
        fansCountView.setText(holder.getUser().getFans_count() + "");
        // Replaces the session user with the reply's user, so later session reads see the fresh
        // fields.
        UserSession.getInstance(activity).setUser(holder.getUser());
    }

    /**
     * Starts four refreshes; each network reply arrives later and writes only its own views.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        refreshFanBadge();
        refreshApplyButton();
        loadBalanceCoins(3);
    }

    /**
     * Unregisters before the superclass teardown, pairing with registerNewFanReceiver in init.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(newFanReceiver);
        super.onDestroyView();
    }

    /**
     * Built once and then reused. A failed load or an empty URI shows mine_bg. Images are cached
     * on disk but not in memory, and RGB_565 stores 2 bytes per pixel instead of the 4 used by
     * ARGB_8888.
     */
    private DisplayImageOptions buildImageOptions() {
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.mine_bg)
                    .showImageForEmptyUri(R.drawable.mine_bg)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();
        }
        return imageOptions;
    }

    /**
     * Shows the balance as text when the reply carries data; otherwise the coin view is left
     * unchanged.
     */
    public void loadBalanceCoins(int pageIndex) {
        accountService.getBalanceCoins(new HttpResponseHandler<AccountResponse>(activity) {

            @Override
            protected void onSuccess(AccountResponse response) {
                if (response == null || response.getData() == null) {
                    return;
                }
                coinView.setText(response.getData().getBalance() + "");
            }

        });
    }

    /**
     * Only ranks 1 to 50 show an icon. The drawable is looked up by name, so rank 7 gives
     * "icon_rank_7". getIdentifier returns 0 when no drawable has that name.
     */
    public void showRankIcon(int rank) {
        if (rank > 50 || rank <= 0) {
            rankIconView.setVisibility(View.GONE);
            return;
        }
        rankIconView.setVisibility(View.VISIBLE);
        String rankName = "icon_rank_" + rank;
        int resId = activity.getResources().getIdentifier(rankName, "drawable", activity.getPackageName());
        rankIconView.setImageResource(resId);
    }

    /**
     * Can be called before the views are bound, so the refresh runs only once both the activity
     * and the avatar view exist. The page view under id "5" is recorded whenever the page becomes
     * visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (activity != null && userAvatarView != null) {
                refreshUserInfo();
            }
            EventTracker.trackPage("5");
        }
    }

    /**
     * Opens a gallery holding only the session user's avatar, starting at index 0. It needs a
     * stored session user.
     */
    @Click(resName = "civMyHomeUserPhoto")
    void openAvatarGallery() {
        EventTracker.trackEvent("5.5");
        UserSession session = UserSession.getInstance(activity);
        ArrayList<String> images = new ArrayList<String>();
        images.add(session.getUser().getAvatar());
        ImageGalleryDialog dialog = new ImageGalleryDialog(activity, images, 0);
        dialog.show();
    }

    /**
     * When logged in, opens the homepage for the user's own id in the "user_id" extra; otherwise
     * starts login through the session manager.
     */
    @Click(resName = "rlly_news")
    void openNews() {
        EventTracker.trackEvent("5.11");
        UserSession session = UserSession.getInstance(activity);
        if (session.isLoggedIn()) {
            Intent intent = new Intent(activity, HomepageNewActivity_.class);
            intent.putExtra("user_id", session.getUser().getId());
            startActivity(intent);
        } else {
            StarApplication.getInstance().getSessionManager().login(activity);
        }
    }

    @Click(resName = "lly_fans")
    void openFans() {

        EventTracker.trackEvent("5.9");
        startActivity(new Intent(activity, MyFansActivity_.class));
    }

    @Click(resName = "lly_fouce")
    void openAttentions() {
        EventTracker.trackEvent("5.8");
        startActivity(new Intent(activity, MyAttentionsActivity_.class));//我的attentions
    }

    @Click(resName = "rly_edit")
    void openEdit() {
        EventTracker.trackEvent("5.7");
        startActivity(new Intent(activity, UserInfoSettingActivity_.class));
    }

    @Click(resName = "iv_bg")
    void changeBackground() {
        EventTracker.trackEvent("5.6");
        showBgDialog();
    }

    @Click(resName = "rlly_coin")
    void openCoin() {
        EventTracker.trackEvent("5.12");
        startActivity(new Intent(activity, MyAccountActivity_.class));
    }

    @Click(resName = "rlly_xmq")
    void openAbout() {
        EventTracker.trackEvent("5.13");
        startActivity(new Intent(activity, AboutXmqActivity_.class));
    }

    /**
     * Passes the user's id under "UID" and the popularity under "UerTotalPopularity". Both values
     * come from currentUser, which refreshApplyButton sets.
     */
    @Click(resName = "rlly_contribution")
    void openContribution() {
        EventTracker.trackEvent("5.10");
        Intent intent = new Intent(activity, ContributionActivity_.class);
        intent.putExtra("UID", currentUser.getId());
        intent.putExtra("UerTotalPopularity", currentUser.getPopularity());
        startActivity(intent);
    }
}
