/*
 * Shows the signed-in user's profile screen: avatar, name, invitation code, a new-fan badge, and a
 * button whose state follows the user's star-application status. Setup runs once the views are
 * bound. init creates the two API services, checks the session, fills the header, and registers a
 * local broadcast receiver so that new-fan broadcasts refresh the badge; onDestroyView unregisters
 * that receiver. Each onResume re-reads the session to refresh the header, the badge and the apply
 * button, and onVisibleToUser swaps the action bar layout. The click handlers open related
 * activities, and the user-info row starts the login flow instead when the session is not logged
 * in.
 */
package com.ralsania.lib.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.activities.HomepageNewActivity_;
import com.ralsania.lib.activities.ManagerActivity_;
import com.ralsania.lib.activities.MyAttentionsActivity_;
import com.ralsania.lib.activities.MyBlogActivity_;
import com.ralsania.lib.activities.MyFansActivity_;
import com.ralsania.lib.activities.OtherServiceActivity_;
import com.ralsania.lib.activities.UserInfoSettingActivity_;
import com.ralsania.lib.beans.InvitationCodeResponse;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.beans.UserStarBean;
import com.ralsania.lib.beans.UserStarResponse;
import com.ralsania.lib.beans.UserType;
import com.ralsania.lib.loader.UserInfoLoader;
import com.ralsania.lib.services.HomePageStarService;
import com.ralsania.lib.services.HttpResponseHandler;
import com.ralsania.lib.services.UserService;
import com.ralsania.lib.services.UserStarService;
import com.ralsania.lib.ui.ConfirmDialog;
import com.ralsania.lib.ui.UserAvatarView;
import com.ralsania.lib.ui.UserNameView;
import com.ralsania.lib.utils.ToastUtils;
import com.ralsania.lib.utils.UserSession;
import com.ralsania.lib.utils.analytics.EventTracker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Inflates fragment_mine. The view fields and click handlers below are bound by resource name, so
 * renaming a layout id breaks that binding.
 */
@EFragment(resName = "fragment_mine")
public class MineFragment extends BaseFragment {

    @ViewById(resName = "btn_apply_star")
    Button applyStarButton;
    /**
     * Badge for unread new fans; refreshNewFanBadge returns early while this field is still null.
     */
    @ViewById(resName = "tv_new_fan_msg")
    TextView newFanMsgView;
    @ViewById(resName = "tvInvitationCode")
    TextView invitationCodeView;
    @ViewById(resName = "civMyHomeUserPhoto")
    UserAvatarView userAvatarView;
    @ViewById(resName="tvMyHomeUserName")
    UserNameView userNameView;

    @ViewById
    LinearLayout llUserInfo;

    private UserStarService userStarService;
    private HomePageStarService homePageStarService;
    /**
     * Filled from the session by refreshApplyButton and null until that finds a stored user.
     */
    UserBean currentUser;
    /**
     * Registered in init and unregistered in onDestroyView; every broadcast with the new-fan
     * action re-reads the stored count.
     */
    private BroadcastReceiver newFanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNewFanBadge();
        }
    };

    /**
     * Runs only after the views are bound, so the header refresh can write to view fields. The
     * registration here pairs with the unregister in onDestroyView, so each view creation
     * registers exactly once.
     */
    @AfterViews
    void init() {
        initServices();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralsania.lib.new_fan");
        LocalBroadcastManager.getInstance(activity).registerReceiver(newFanReceiver, filter);
    }

    private void initServices() {
        // Both services come from the shared application API adapter. They must exist before
        // refreshUser calls loadInvitationCode and before onResume calls refreshApplyButton.
        userStarService = StarApplication.newApiAdapter.create(UserStarService.class);
        homePageStarService = StarApplication.newApiAdapter.create(HomePageStarService.class);

        UserSession session = UserSession.getInstance(activity);
        // A stored user without a login session is logged out.
        if (!session.isLoggedIn() && session.getUser() != null) {
            StarApplication.getInstance().onLogout();
        } else {
            // Reached when the session is logged in or when no user is stored; refreshUser ignores
            // a null user.
            refreshUser(session.getUser());
        }
    }

    /**
     * Fetches the invitation code asynchronously. A null response or missing data leaves the text
     * as it was.
     */
    private void loadInvitationCode() {
        homePageStarService.getInvitationCode(new HttpResponseHandler<InvitationCodeResponse>(activity) {

            @Override
            protected void onSuccess(InvitationCodeResponse response) {
                if (response == null || response.getData() == null) {
                    return;
                }

                // The code is substituted into the invitation_code_template string with
                // String.format, so the template's first placeholder receives it.
                String template = activity.getResources().getString(R.string.invitation_code_template);
                invitationCodeView.setText(String.format(template, response.getData().getCode()));
            }
        });
    }

    /**
     * The count is kept per user in a preferences file named by the fixed prefix plus the session
     * user id, under key "new_fan", defaulting to 0. For example, user id 42 reads file
     * "com.ralsania.lib.msg_42".
     */
    final void refreshNewFanBadge() {
        if (newFanMsgView == null) {
            return;
        }

        UserSession session = UserSession.getInstance(activity);
        String sharedPreferencesName = "com.ralsania.lib.msg_" + session.getUserId();
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(sharedPreferencesName, 0);
        int newFanCount = sharedPreferences.getInt("new_fan", 0);

        // Zero hides the badge. 1 to 99 are shown as the number, so 7 gives "7", and anything
        // above 99 is capped, so 150 gives "99+". A negative count is neither zero nor above 99,
        // so it is shown as the number.
        if (newFanCount == 0) {
            newFanMsgView.setVisibility(View.GONE);
        } else {
            newFanMsgView.setVisibility(View.VISIBLE);
            if (newFanCount > 99) {
                newFanMsgView.setText("99+");
            } else {
                newFanMsgView.setText("" + newFanCount);
            }
        }
    }

    /**
     * Re-reads the user from the session on each call. With no stored user it returns early and
     * leaves the button as it was.
     */
    private void refreshApplyButton() {
        currentUser = UserSession.getInstance(activity).getUser();
        if (currentUser == null) {
            return;
        }

        // Users of type UserType.E get a hidden button and no request is sent. Other users see the
        // button until the server reply sets its final state.
        if (currentUser.getType() == UserType.E) {
            applyStarButton.setVisibility(View.GONE);
        } else {
            applyStarButton.setVisibility(View.VISIBLE);
            userStarService.getApplyMessage(new HttpResponseHandler<UserStarResponse>(activity) {

                @Override
                protected void onSuccess(UserStarResponse response) {
                    // A reply without an apply message is ignored, so the button keeps the
                    // visibility set just above.
                    if (response == null || response.getUserStarBean() == null || response.getUserStarBean().getApply_message() == null) {
                        return;
                    }
                    // Status 1 hides the button, 2 disables and hides it, and 3 disables it but
                    // keeps it visible. Any other status, such as 0, enables it and hands the bean
                    // to bindApplyStar for click handling.
                    switch (response.getUserStarBean().getApply_status()) {
                        case 1:
                            applyStarButton.setText(R.string.apply_message_s1);
                            applyStarButton.setVisibility(View.GONE);
                            break;
                        case 2:
                            applyStarButton.setText(R.string.apply_message_s2);
                            applyStarButton.setEnabled(false);
                            applyStarButton.setVisibility(View.GONE);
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

    }

    /**
     * Appends the index to "isFirst", so 3 gives "isFirst3".
     */
    private String getFirstRunKey(int i) {
        return "isFirst" + i;
    }

    /**
     * Does nothing for a null user. Otherwise it fills the header, starts the invitation code
     * request, and applies the same type rule for the button as refreshApplyButton.
     */
    private void refreshUser(UserBean user) {
        if (user != null) {
            userAvatarView.setUser(user);
            userNameView.setUser(user);
            loadInvitationCode();

            if (user.getType() == UserType.E) {
                applyStarButton.setVisibility(View.GONE);
            } else {
                applyStarButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on every resume and every time the page becomes visible. It stores the avatar value as
     * the avatar view's tag and takes the displayed name from the session nickname.
     */
    private void refreshUserInfo() {
        UserSession session = UserSession.getInstance(activity);
        userAvatarView.setUser(session.getUser());
        userAvatarView.setTag(session.getAvatar());
        userNameView.setName((CharSequence) session.getNickname());
        loadCoins(session.getUserId());
    }

    /**
     * Requests user info for uid through the shared UserInfoLoader, passing the application
     * context rather than the activity.
     */
    private void loadCoins(int uid) {
        UserInfoLoader.getInstance().loadUserInfo(uid, activity.getApplicationContext(), new UserInfoLoader.UserInfoLoaderCallBack() {

            @Override
            public void onLoad(UserService.UserInfoHolder holder) {
            }
        });
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Refreshes the header, the badge and the apply button on each resume, so changes made in the
     * opened activities show when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        refreshNewFanBadge();
        refreshApplyButton();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Returns early while no activity is attached. Otherwise it swaps the action bar custom view,
     * refreshes the header and records a page view under tracker id "5".
     */
    @Override
    protected void onVisibleToUser() {
        if (activity == null) {
            return;
        }
        activity.getActionBar().setCustomView(R.layout.actionbar_customview_mine);
        refreshUserInfo();

        EventTracker.trackPage("5");
    }

    /**
     * Removes the receiver registered in init, keeping one registration per created view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(newFanReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Click(resName = "rlMyHomeItemAttentions")
    void openAttentions() {
        startActivity(new Intent(activity, MyAttentionsActivity_.class));
    }

    @Click(resName = "rlMyHomeItemFans")
    void openFans() {
        startActivity(new Intent(getActivity(), MyFansActivity_.class));
    }

    /**
     * When logged in, opens the homepage for the user's own id, passed in the "user_id" extra;
     * otherwise asks the session manager to start login.
     */
    @Click(resName = "llUserInfo")
    void openUserInfo() {
        UserSession session = UserSession.getInstance(activity);
        if (session.isLoggedIn()) {
            Intent intent = new Intent(activity, HomepageNewActivity_.class);
            intent.putExtra("user_id", session.getUser().getId());
            startActivity(intent);
        } else {
            StarApplication.getInstance().getSessionManager().login(activity);
        }
    }

    @Click(resName = "rlMyHomeItemBlog")
    void openBlog() {
        startActivity(new Intent(activity, MyBlogActivity_.class));
    }

    @Click(resName = "rlMyHomeItemAccount")
    void openAccount() {
        startActivity(new Intent(activity, ManagerActivity_.class));
    }

    @Click(resName = "rlMyHomeItemSetting")
    void openSettings() {
        startActivity(new Intent(activity, UserInfoSettingActivity_.class));
    }

    @Click(resName = "rlMyHomeItemOthers")
    void openOthers() {
        startActivity(new Intent(activity, OtherServiceActivity_.class));
    }

    /**
     * Records a tracking event, then installs a click handler that captures this status bean. Only
     * statuses 0 and 2 react to a click. Status 0 opens the confirmation dialog and shows a toast
     * if that throws; status 2 disables the button and shows a toast; any other status does
     * nothing.
     */
    private void bindApplyStar(final UserStarBean userBean) {
        EventTracker.trackEvent("5.1");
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
     * Returns at once for a null context. Exceptions from building or showing the dialog are
     * logged under the MineFragment tag and not rethrown.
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
}
