/*
 * Settings screen for about, feedback and logout. Logout first asks the server to end the session
 * and changes nothing locally until that call succeeds. On success it clears the local session,
 * the IM connection, cached conversations, the push channel and the AVUser, and signs out of any
 * recorded third-party login platform. It then restarts the app at WelcomeActivity in a fresh
 * task. On failure it only reports the error and the user stays signed in.
 */
package org.rj.stars.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.avos.avoscloud.AVUser;
import com.umeng.fb.FeedbackAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.compents.PushManager;
import org.rj.stars.im.ConnectionManager;
import org.rj.stars.im.ConvManager;
import org.rj.stars.services.UserService;
import org.rj.stars.ui.MyProgressDialog;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_other_service)
public class OtherServiceActivity extends BaseActivity {
    /**
     * Set only in logout and read later inside the success callback, so it must be assigned before
     * the request is sent.
     */
    private SharedPreferences preferences;

    @AfterViews
    void init() {
        setCurrentModuleId("27");
    }

    @Click(R.id.about)
    void about() {
        startActivity(new Intent(this, AboutActivity_.class));
    }

    @Click(R.id.feedback)
    void feedback() {
        final FeedbackAgent feedbackAgent = new FeedbackAgent(this);
        feedbackAgent.startFeedbackActivity();
        AnalyticsAgent.singleClick("36");
    }

    @Click(R.id.logout)
    void logout() {
       // Loaded before the request because the anonymous callback reads this field once the
       // response arrives.
       preferences=PreferenceManager.getDefaultSharedPreferences(this);
        final MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.show();
        // A new service proxy is built on each click from the shared adapter held by
        // StarApplication.
        final UserService userService = StarApplication.mRestAdapter.create(UserService.class);
        userService.logout(new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                Utils.showToast(getApplicationContext(), R.string.log_out_success);
                // Local teardown runs only after the server confirmed logout; a failed request
                // leaves all of this state in place.
                AnalyticsAgent.loginOrOut(4);
                SessionManager.getmInstance(getApplicationContext()).logout();
                ConnectionManager.getInstance(getApplicationContext()).logout();
                ConvManager.getInstance(getApplicationContext()).clear();
                PushManager.getInstance().unsubscribeCurrentUserChannel();
                AVUser.logOut();
                progressDialog.dismiss();
                // Null when no third-party login was recorded; any value other than "WeChat" or
                // "Weibo" also skips platform sign-out.
                String loginPlaform=preferences.getString("loginPlatform", null);
                if(loginPlaform!=null) {
                    if (loginPlaform.equals("WeChat")) {
                        ShareSDK.initSDK(OtherServiceActivity.this);
                        Platform weixinfd = ShareSDK.getPlatform(Wechat.NAME);
                        // Removing the stored platform account together with the cookie setting
                        // makes the next login ask for authorization again instead of reusing the
                        // old grant.
                        weixinfd.removeAccount(true);
                        ShareSDK.removeCookieOnAuthorize(true);//弹出登录授权选择界面
                        // Writing null for the key removes it, so a later logout does not sign out
                        // of this platform again.
                        preferences.edit().putString("loginPlatform", null).commit();
                        Utils.showToast("退出登录");
                    } else if (loginPlaform.equals("Weibo")) {
                        ShareSDK.initSDK(OtherServiceActivity.this);
                        Platform weixinfd = ShareSDK.getPlatform(SinaWeibo.NAME);
                        weixinfd.removeAccount(true);
                        ShareSDK.removeCookieOnAuthorize(true);
                        preferences.edit().putString("loginPlatform", null).commit();
                        Utils.showToast("退出登录");
                    }
                }
                Intent i = new Intent(OtherServiceActivity.this, WelcomeActivity.class);
                // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back cannot return to
                // screens from the signed-in session.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.showToast(getApplicationContext(), R.string.log_out_failed);
                LogUtil.d("service","log out failed:"+error.getMessage());
                progressDialog.dismiss();
            }
        });
    }

}
