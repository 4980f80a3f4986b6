/*
 * Final step after a phone code is verified: the user sets a password and, when registering, a
 * nickname and an optional invite code. The account, zone and code arrive as intent extras and are
 * all required. The reset extra switches to password-reset mode, which hides the nickname and
 * invite fields and calls resetPasswd. In registration mode, next validates input and calls
 * signup, then login on a 200 status. login stores the session and token and saves the account,
 * avatar and encrypted password in private preferences. It then opens CompletePersonalActivity_.
 */
package org.rj.stars.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.RegisterBean;
import org.rj.stars.dao.PushIdDao;
import org.rj.stars.services.RegisterService;
import org.rj.stars.services.UserService;
import org.rj.stars.ui.MyProgressDialog;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 输入邀请码
 *
 */
@EActivity(R.layout.activity_confirm_passwd)
public class ConfirmPasswdActivty extends BaseActivity {
    @ViewById(R.id.edt_invited_code)
    EditText inviedEdit;
    @ViewById(R.id.edt_nickname)
    EditText nickName;
    @ViewById(R.id.edt_passwd)
    EditText passwd;
    @ViewById(R.id.edt_passwd_again)
    EditText passwdAgain;

    /**
     * Phone number, country zone and verification code from the intent; reset and sign-up both
     * send all three.
     */
    private String account;
    private String code;
    private String zone;
    /**
     * True hides the nickname and invite fields and makes next reset the password instead of
     * registering.
     */
    private boolean reset;

    /**
     * ACCOUNTS stores the set of phone numbers used and LAST_ACC the most recent one; per-account
     * avatar and password entries use the number plus a suffix.
     */
    private static final String ACCOUNTS = "accs";
    private static final String LAST_ACC = "last_acc";
    private static final String PREFERENCE_NAME = "org.rj.stars.accs";
    private SharedPreferences mPreference;
    private MyProgressDialog progressDialog;

    @AfterViews
    void init(){
        // Missing extras close the screen, since every request here needs them.
        Intent intent = getIntent();
        if(intent == null)
            finish();
        else{
            account = intent.getStringExtra("account");
            zone = intent.getStringExtra("zone");
            code = intent.getStringExtra("code");
            reset = intent.getBooleanExtra("reset", false);
            if(account == null || zone == null || code == null){
                finish();
                return;
            }
            progressDialog = new MyProgressDialog(this);

            mPreference = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);

            // One watcher serves both password fields.
            passwd.addTextChangedListener(watcher);
            passwdAgain.addTextChangedListener(watcher);
            if (reset) {
                nickName.setVisibility(View.GONE);
                inviedEdit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks run in this order: nickname (registration only), empty password, length under 6,
     * mismatch. The first failing field gets an error and focus, and a request is sent only when
     * all pass.
     */
    @Click
    void next(){

        //校验昵称
        if(!reset && TextUtils.isEmpty(nickName.getText().toString().trim())){
            nickName.setError(getString(R.string.nickname_can_not_null));
            nickName.requestFocus();
        }
        //校验密码长度
        else if(TextUtils.isEmpty(passwd.getText().toString())){
            passwd.setError(getString(R.string.passwd_can_not_null));
            passwd.requestFocus();
        }else if(passwd.getText().toString().length() < 6){
            passwd.setError(getString(R.string.passwd_too_short));
            passwd.requestFocus();
        }else if(!passwd.getText().toString().equals(passwdAgain.getText().toString())){
            passwdAgain.setError(getString(R.string.passwd_not_same));
            passwdAgain.requestFocus();
        }else if (reset) {
            // The server gets only the MD5 hash of the password. No progress dialog is shown in
            // this mode, and success closes the screen.
            StarApplication.mRestAdapter.create(RegisterService.class).resetPasswd(Utils.md5(passwd.getText().toString()), account, zone, code, new Callback<Response>() {
                @Override
                public void success(Response callback, Response response) {
                    Utils.showToast(getApplicationContext(), R.string.reset_passwd_success);
                    AnalyticsAgent.findPwd(account);
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    Utils.showToast(getApplicationContext(), R.string.reset_passwd_failed);
                }
            });
        }else {
            // The invite code is optional, but a non-empty one shorter than 6 characters stops
            // here with a toast.
            if(!TextUtils.isEmpty(inviedEdit.getText().toString())){
                // This local code lives only inside the block, so setCode below sends the
                // verification-code field, not the invite code.
                String code = inviedEdit.getText().toString();
                if(code.length() < 6){
                    Utils.showToast(getApplicationContext(), R.string.min_invited_code_length);
                    return;
                }
            }

            RegisterService signupService = StarApplication.mRestAdapter.create(RegisterService.class);
            // Nickname and invite code are trimmed; the password is MD5-hashed, the same form
            // login sends next.
            final RegisterBean userBean = new RegisterBean.Builder()
                    .setNickname(nickName.getText().toString().trim())
                    .setPassword(Utils.md5(passwd.getText().toString()))
                    .setPhone(account)
                    .setZone(zone)
                    .setCode(code)
                    .setInvitedCode(inviedEdit.getText().toString().trim())
                    .build();
            // After a successful sign-up the dialog stays up until login's success callback
            // dismisses it.
            progressDialog.show();
            signupService.signup(
                    userBean,
                    new Callback<Response>() {
                        @Override
                        public void success(Response callback, Response response) {
                            LogUtil.d("register", "register return:"+response.getStatus());
                            // A success callback with a status other than 200 still counts as a
                            // failed registration.
                            if(response.getStatus() == 200){
                                Utils.showToast(getApplicationContext(), R.string.register_success);
                                login();

                                AnalyticsAgent.register(account, userBean.getInvitation_code());
                            }else {
                                if(dialogCloseable(progressDialog))
                                    progressDialog.dismiss();
                                Utils.showToast(getApplicationContext(), R.string.register_falied);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            LogUtil.d("register", "register return:"+error.getMessage());
                            if(dialogCloseable(progressDialog))
                                progressDialog.dismiss();
                            // 402 means the invite code was not found and 410 that the nickname is
                            // taken. Any other status, or no response at all, shows the generic
                            // failure.
                            if(error.getResponse() != null){
                                if(error.getResponse().getStatus() == 402){
                                    Utils.showToast(ConfirmPasswdActivty.this, R.string.register_invited_code_not_exist);
                                }else if(error.getResponse().getStatus() == 410){
                                    Utils.showToast(ConfirmPasswdActivty.this, R.string.nickname_already_exists);
                                }else {
                                    Utils.showToast(ConfirmPasswdActivty.this, R.string.register_falied);
                                }
                            }else
                                Utils.showToast(ConfirmPasswdActivty.this, R.string.register_falied);

                        }
                    }
            );
        }
    }

    /**
     * Only warns once the text reaches 20 characters; it neither trims input nor blocks
     * submission.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.length() >= 20){
                Utils.showToast(getApplicationContext(), R.string.max_passwd_length);
            }
        }
    };

    private void login(){
        final UserService service = StarApplication.mRestAdapter.create(UserService.class);
        // Logs in with the credentials just registered, hashing the password the same way as
        // sign-up.
        service.login(account, Utils.md5(passwd.getText().toString()), 0, new Callback<UserService.LoginReturnData>() {
            @Override
            public void success(UserService.LoginReturnData loginResult, Response response) {
                final SessionManager mInstance = SessionManager.getmInstance(getApplicationContext());
                // Session and application token are updated before the next screen is opened.
                mInstance.login(loginResult.getUser(),loginResult.getToken());
                mInstance.saveAcc(account);

                StarApplication app = (StarApplication) getApplication();
                app.updateToken(loginResult.getToken());
                app.initSocketLBS();


                // The dialog is dismissed only while this screen is not finishing.
                if(ConfirmPasswdActivty.this != null && !ConfirmPasswdActivty.this.isFinishing()){
                    progressDialog.dismiss();
                }

                // Registers the push ID only when the push SDK returns one.
                if(JPushInterface.getRegistrationID(getApplicationContext()) != null){
                    new PushIdDao(JPushInterface.getRegistrationID(getApplicationContext())).setPushId();
                }

                Intent intent = new Intent(ConfirmPasswdActivty.this, CompletePersonalActivity_.class);
                startActivity(intent);

                // A null set means no account was saved yet; the number is added and written back
                // only if it is new.
                Set<String> accounts = mPreference.getStringSet(ACCOUNTS, null);
                if (accounts == null) {
                    accounts = new HashSet<>();
                }

                if (!accounts.contains(account)) { //保证手机号码的不重复
                    accounts.add(account);
                    mPreference.edit().putStringSet(ACCOUNTS, accounts).commit();
                }
                // The last account is overwritten every time, and the avatar is stored under the
                // number plus "a".
                mPreference.edit().putString(LAST_ACC, account).commit();

                //存入头像
                mPreference.edit().putString(account + "a", loginResult.getUser().getAvatar()).commit();


                // If encryption throws, the error is only logged and login continues without a
                // saved password.
                try{
                    //存入密码
                    mPreference.edit().putString(account + "p", mInstance.encrypt("password", passwd.getText().toString())).commit();

                }catch (Exception e){
                    e.printStackTrace();
                }

                AnalyticsAgent.loginOrOut(3);

                // Finished after starting CompletePersonalActivity_, so back from there does not
                // return here.
                finish();

            }

            @Override
            public void failure(RetrofitError error) {
                // A failed automatic login after sign-up sends the user to the manual login screen
                // instead.
                LogUtil.d("login", "login failed:" +error.getMessage());
                Intent intent = new Intent(ConfirmPasswdActivty.this, LoginActivity_.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
