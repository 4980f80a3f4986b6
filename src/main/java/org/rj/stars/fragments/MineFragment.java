/*
 * Shows the profile tab for the session user: avatar, name, invitation code, a new-fan badge, an
 * apply button whose label follows the server's application state, and links to related screens.
 * Each resume redraws from the session, refreshes the user from the server, rereads the fan count
 * from per-user preferences and reloads the application state. A local broadcast receiver is
 * registered once the views are bound and removed with the view, and it refreshes the badge when a
 * new-fan event arrives. The userBean field set by updateApply is what the apply button's click
 * handler reads later.
 */
package org.rj.stars.fragments;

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

import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.ApplyStarActivity_;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.LoginActivity_;
import org.rj.stars.activities.ManagerActivity_;
import org.rj.stars.activities.MyAttentionsActivity_;
import org.rj.stars.activities.MyBlogActivity_;
import org.rj.stars.activities.MyFansActivity_;
import org.rj.stars.activities.OtherServiceActivity_;
import org.rj.stars.activities.UserInfoSettingActivity_;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserStarBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.services.HomePageStarService;
import org.rj.stars.services.UserService;
import org.rj.stars.services.UserStarService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.ConfirmDialog;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_mine)
public class MineFragment extends BaseFragment {

    @ViewById(R.id.civMyHomeUserPhoto)
    UserAvatarView ivAvatar;
    @ViewById(R.id.tvMyHomeUserName)
    UserNameView tvName;
    @ViewById(R.id.tvInvitationCode)
    TextView tvInvitationCode;
    @ViewById
    LinearLayout llUserInfo;

    @ViewById(R.id.tv_new_fan_msg)
    TextView mFanMsgView;

    @ViewById(R.id.btn_apply_star)
    Button btnApplyStar;
    private UserStarService userStarService;
    private HomePageStarService homePageStarService;
    private UserBean userBean;

    /**
     * Acts only on the new-fan action and rereads the count from preferences rather than from the
     * intent.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("mine", "new conversation/message:" + intent.getAction());
            if ("org.rj.stars.new_fan".equals(intent.getAction())) {
                updateMsg();
            }
        }

    };

    /**
     * Returns the generated subclass so the bound views and click handlers are wired in.
     */
    public static MineFragment newInstance() {
        MineFragment mineFragment = new MineFragment_();
        return mineFragment;
    }

    @AfterViews
    void init() {
        initItems();

        IntentFilter filter = new IntentFilter();
        filter.addAction("org.rj.stars.new_fan");

        // Paired with the unregister in onDestroyView, so each created view holds one
        // registration.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(broadcastReceiver, filter);
    }

    /**
     * The services are built here, and onResume's updateApply runs after this and uses them. When
     * the user is logged out but a user is still stored, the app's login flow starts. Otherwise
     * the stored user is shown, and if it is null the views are left untouched.
     */
    private void initItems() {

        userStarService = StarApplication.mRestAdapterNew.create(UserStarService.class);
        homePageStarService = StarApplication.mRestAdapterNew.create(HomePageStarService.class);

        SessionManager sm = SessionManager.getmInstance(mActivity);
        if ((!sm.isLogin()) && (sm.getUser() != null)) {
            StarApplication.getInstance().goLogin();
        } else {
            setUserInfo(sm.getUser());
        }
    }

    //获取邀请码
    private void getInvitationCode() {
        // The response can arrive after the fragment has left its activity, so isAdded guards
        // getString and the view; a missing key formats as the text null.
        homePageStarService.getInvitationCode(new ServiceResult<Map<String, String>>(mActivity) {
            @Override
            public void success(Map<String, String> retMap) {
                if(retMap != null) {
                    String invitationCode = retMap.get("invitationCode");
                    if (isAdded()) {
                        tvInvitationCode.setVisibility(View.VISIBLE);
                        tvInvitationCode.setText(getString(R.string.invitation_code, invitationCode));
                    }
                }
            }
        });
    }

    //未读消息
    private void updateMsg() {
        // Guards calls made before the views are bound.
        if (mFanMsgView != null) {
            SessionManager sm = SessionManager.getmInstance(mActivity);

            // Counts live in a preferences file named with the user id, so each account reads its
            // own count; a missing key reads as 0.
            SharedPreferences preferences = mActivity.getSharedPreferences("org.rj.stars.msg_" + sm.getID(),
                    Context.MODE_PRIVATE);

            int fanCount = preferences.getInt("new_fan", 0);

            // 0 hides the badge, counts up to 99 show as they are and larger ones are capped: 7
            // shows "7", 150 shows "99+".
            if (fanCount == 0) {
                mFanMsgView.setVisibility(View.GONE);
            } else {
                mFanMsgView.setVisibility(View.VISIBLE);
                if (fanCount > 99) {
                    mFanMsgView.setText("99+");
                } else {
                    mFanMsgView.setText(fanCount + "");
                }
            }
        }
    }

    /**
     * Type E users never see the button. For other users it is shown first and then adjusted by
     * the server state: 1 hides it, 2 labels it for a new application and warns once about the
     * rejection, and any other state shows the waiting label. A null state object leaves the
     * button visible with its current text.
     */
    private void updateApply() {
        userBean = SessionManager.getmInstance(mActivity).getUser();
        if (userBean != null) {
            if(userBean.getType() == UserType.E) {
                btnApplyStar.setVisibility(View.GONE);
            } else {
                btnApplyStar.setVisibility(View.VISIBLE);
                userStarService.getApplyMessage(new ServiceResult<UserStarBean>(mActivity) {

                    @Override
                    public void success(UserStarBean userStar) {
                        // The click handler is installed whatever the state, and when userStar is
                        // null, null is what the apply screen receives.
                        setApplyBtnClicked(userStar);
                        if (userStar != null) {
                            if (userStar.getState() == 1) {
                                btnApplyStar.setVisibility(View.GONE);
                            } else if (userStar.getState() == 2) {
                                btnApplyStar.setText(R.string.apply_to_star);
                                String key = getUserBeanKey(userBean.getId());
                                // The flag defaults to true, so the first rejected check for a
                                // user shows the toast and stores false, and later resumes stay
                                // silent; for user 42 the key is "isFirst42".
                                boolean first = preferences.getBoolean(key, true);

                                if (first) {
                                    preferences.edit().putBoolean(key, false).apply();
                                    Utils.showToast("申请成为星模未通过");
                                }
                            } else {
                                btnApplyStar.setText(R.string.apply_wait);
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
     * Fills the avatar and name, starts the invitation-code request and sets the button's
     * visibility by user type; a null user changes nothing.
     */
    private void setUserInfo(UserBean user) {
        if (user != null) {
            ivAvatar.setUserBean(user);
            tvName.setUserBean(user);
            getInvitationCode();
            if (user.getType() == UserType.E) {
                btnApplyStar.setVisibility(View.GONE);
            } else {
                btnApplyStar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the session values at once, then loadUserInfo replaces them with server data when it
     * answers.
     */
    private void updateInfo() {
        SessionManager sm = SessionManager.getmInstance(mActivity);
        ivAvatar.setUserBean(sm.getUser());

        //设置头像
        ivAvatar.setTag(sm.getAvator());

        //设置用户名字
        tvName.setText(sm.getName());

        loadUserInfo(sm.getID());
    }

    private void loadUserInfo(int userId) {
        // Built from mRestAdapter, unlike the other services here, and with a plain Retrofit
        // callback; on failure nothing happens and the session values stay on screen.
        UserService service = StarApplication.mRestAdapter.create(UserService.class);
        service.getInfo(userId, new Callback<UserService.UserInfoHolder>() {

            @Override
            public void success(UserService.UserInfoHolder userInfoHolder, Response response) {
                if (userInfoHolder != null) {
                    AVUserCacheUtils.cacheUser(userInfoHolder);
                    tvName.setUserBean(userInfoHolder.getUser());
                    ivAvatar.setUserBean(userInfoHolder.getUser());

                    SessionManager sm = SessionManager.getmInstance(mActivity);
                    // Writing back to the session lets later session reads, such as the one in
                    // updateApply, see the refreshed user.
                    sm.updateInfo(userInfoHolder.getUser());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * All three refreshes run on every resume, so coming back from settings or the apply screen
     * shows current data; showActionMenu also calls updateInfo, which sends another user request.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateInfo();
        updateMsg();
        updateApply();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void showActionMenu() {
        // Unlike the home fragment, this replaces the custom view without calling super.
        if (mActivity != null) {
            mActivity.getActionBar().setCustomView(R.layout.actionbar_customview_mine);
            updateInfo();
            AnalyticsAgent.tabClick("5");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Click(R.id.tv_attention_me)
    void onAttentionClicked() {
        Intent intent = new Intent(mActivity,MyAttentionsActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.llMyHomeMyFan)
    void onFansClicked() {
        Intent intent = new Intent(getActivity(), MyFansActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.userPhoto)
    void onUserClicked() {
        SessionManager sm = SessionManager.getmInstance(mActivity);

        // Logged-out users go to login; otherwise the user's own homepage opens, which needs
        // getUser to be non-null whenever isLogin is true.
        if (!sm.isLogin()) {
            Intent intent = new Intent(mActivity, LoginActivity_.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mActivity, HomepageNewActivity_.class);
            intent.putExtra("user_id", sm.getUser().getId());
            startActivity(intent);
        }

    }

    @Click(R.id.tv_my_blogs)
    void myBlogsClicked() {
        startActivity(new Intent(mActivity, MyBlogActivity_.class));
    }

    @Click(R.id.tv_manager)
    void managerAccount() {
        startActivity(new Intent(mActivity, ManagerActivity_.class));
    }

    @Click(R.id.tv_setting)
    void onSettingsClicked() {
        startActivity(new Intent(mActivity, UserInfoSettingActivity_.class));
    }

    @Click(R.id.tv_my_services)
    void onServicesClicked() {
        startActivity(new Intent(mActivity, OtherServiceActivity_.class));
    }

    /**
     * The analytics event fires when the listener is set, which happens after each successful
     * state fetch, not when the button is clicked. The city check reads userBean as updateApply
     * last loaded it, and an empty city shows the dialog instead of opening the apply screen.
     */
    private void setApplyBtnClicked(final UserStarBean userStarBean) {
        AnalyticsAgent.singleClick("5.1");
        btnApplyStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(userBean.getLocal_city())) {
                    showDialog(mActivity);
                    return;
                }
                Intent intent = new Intent(mActivity, ApplyStarActivity_.class);
                intent.putExtra("userStar", userStarBean);
                startActivity(intent);
            }
        });
    }

    /**
     * A null context skips the dialog; any failure while building or showing it is logged and no
     * dialog appears. Confirming opens the settings screen.
     */
    private void showDialog(Context context) {
        if (context != null) {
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
}
