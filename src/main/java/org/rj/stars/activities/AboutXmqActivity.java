/*
 * Combines the about screen's version display, policy link and forced update check with account
 * actions: logout and feedback. Logout shows a progress dialog and calls the server. Only on
 * success does it tear down the local session, messaging connection, conversation cache, push
 * subscription and cloud user, remove any WeChat or Weibo authorization recorded in the
 * loginPlatform preference, and restart at the welcome screen in a fresh task. On failure it only
 * shows a toast and writes a log entry, and the user stays signed in locally. Feedback opens the
 * feedback library's screen and records an analytics click.
 */
package org.rj.stars.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.avos.avoscloud.AVUser;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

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

@EActivity(R.layout.activity_about_xmq)
public class AboutXmqActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in logout before the request starts, because the success callback reads the stored
     * login platform from it.
     */
    private SharedPreferences preferences;

    @AfterViews
    void initViews() {
        setCurrentModuleId("28");
        TextView version = (TextView) this.findViewById(R.id.textview_version);
        try {
            PackageManager pm = getPackageManager();
            // A lookup failure is caught below and leaves the version view with its layout text; a
            // null or empty name blanks it.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName;
            if (null != versionName && versionName.length() > 0) {
                version.setText(getString(R.string.version, versionName));
            } else {
                version.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final View agreement = findViewById(R.id.view_agreement);
        agreement.setOnClickListener(this);
        final View check = findViewById(R.id.view_check_update);
        check.setOnClickListener(this);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Every item, including home after finish, is still passed to the superclass.
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.view_agreement: {
                Intent intent = new Intent(this, PolicyActivity_.class);
                startActivity(intent);
            }
            break;
            case R.id.view_check_update: {
                // Registered before forceUpdate so this check's result reaches the listener;
                // statuses other than no update and timeout produce no toast.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(
                            final int updateStatus,
                            final UpdateResponse updateResponse) {
                        switch (updateStatus) {
                            case 1: // has no update
                                Utils.showToast(getApplicationContext(), R.string.no_update);
                                break;
                            case 3: // time out
                                Utils.showToast(getApplicationContext(), R.string.time_out);
                                break;
                            default:
                                break;
                        }
                    }
                });

                UmengUpdateAgent.forceUpdate(getApplicationContext());

                AnalyticsAgent.singleClick("28.1");
            }
            break;
            default:
                break;
        }
    }

    @Click(R.id.btn_logout)
    void logout() {
        // Loaded before the request so the success callback below can read it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.show();
        UserService service = StarApplication.mRestAdapter.create(UserService.class);
        service.logout(new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                // Local state is cleared only after the server confirms, so a failed request
                // leaves the user fully signed in on the device.
                Utils.showToast(getApplicationContext(), R.string.log_out_success);
                AnalyticsAgent.loginOrOut(4);
                SessionManager.getmInstance(getApplicationContext()).logout();
                ConnectionManager.getInstance(getApplicationContext()).logout();
                ConvManager manager = ConvManager.getInstance(getApplicationContext());
                manager.clear();
                PushManager.getInstance().unsubscribeCurrentUserChannel();
                AVUser.logOut();

                progressDialog.dismiss();

                // Null when the user signed in without a third-party platform, in which case no
                // external account is removed; values other than WeChat and Weibo are also
                // ignored.
                String platform = preferences.getString("loginPlatform", null);

                if (platform != null) {
                    if (platform.equals("WeChat")) {
                        ShareSDK.initSDK(AboutXmqActivity.this);
                        cn.sharesdk.framework.Platform weixinfd = ShareSDK.getPlatform(Wechat.NAME);
                        // Drops the platform's stored authorization and sets cookies to be cleared
                        // on the next authorization, then writes null, which removes the
                        // preference key, so later logouts skip this branch.
                        weixinfd.removeAccount(true);
                        ShareSDK.removeCookieOnAuthorize(true);
                        preferences.edit().putString("loginPlatform", null).commit();
                        Utils.showToast("退出登录");
                    } else if (platform.equals("Weibo")) {
                        ShareSDK.initSDK(AboutXmqActivity.this);
                        cn.sharesdk.framework.Platform weixinfd = ShareSDK.getPlatform(SinaWeibo.NAME);
                        weixinfd.removeAccount(true);
                        ShareSDK.removeCookieOnAuthorize(true);
                        preferences.edit().putString("loginPlatform", null).commit();
                        Utils.showToast("退出登录");
                    }
                }

                Intent intent = new Intent(AboutXmqActivity.this, WelcomeActivity.class);
                // NEW_TASK with CLEAR_TASK finishes every activity in the current task, so back
                // navigation cannot return to signed-in screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.showToast(getApplicationContext(), R.string.log_out_failed);
                LogUtil.d("service", "log out failed:" + error.getMessage());

                // The dialog is dismissed on both paths so the screen is not left blocked.
                progressDialog.dismiss();
            }
        });

    }

    @Click(R.id.btn_feedback)
    void feedback() {
        // A new agent is built per click; it opens the feedback library's own conversation screen.
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.startFeedbackActivity();
        AnalyticsAgent.singleClick("36");
    }
}
