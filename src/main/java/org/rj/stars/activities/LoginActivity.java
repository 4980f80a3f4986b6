/*
 * Signs a user in by phone number and password, and remembers each account that signed in
 * successfully. On start it loads the saved accounts into the name field's drop-down and prefills
 * the last account's avatar and decrypted password. Typing or choosing a valid number prefills the
 * same way. The login click sends the number and an MD5 of the password to the user service. On
 * success it stores the session, token and push id, opens the main screen and saves the account,
 * avatar URL and encrypted password. The two text links open the SMS verification page to register
 * or to reset a password.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.compents.SizeManager;
import org.rj.stars.dao.PushIdDao;
import org.rj.stars.services.UserService;
import org.rj.stars.ui.MyProgressDialog;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    /**
     * One private preferences file holds the set of saved accounts, the last account and, per
     * account, the avatar URL and encrypted password under derived keys.
     */
    private static final String PREFERENCE_NAME = "org.rj.stars.accs";
    private static final String ACCOUNTS = "accs";
    private static final String LAST_ACC = "last_acc";

    /**
     * Stays null when no account was ever saved; initListener checks it before adding the
     * drop-down click handler.
     */
    private String[] accList;
    @ViewById
    Button btnUserLogin;
    @ViewById
    ImageView ivLoginNameDelete,ivLoginPasswdDelete;
    @ViewById
    TextView tvUserLoginForget;
    @ViewById
    TextView tvUserLoginNoaccount;
    @ViewById(R.id.edt_login_passwd)
    EditText edtLoginPasswd;
    @ViewById(R.id.edt_login_name)
    AutoCompleteTextView edtLoginName;

    @ViewById(R.id.iv_user_avatar)
    ImageView ivAvatar;
    private SharedPreferences mPreference;

    /**
     * Runs once the annotated views are bound, so every view field used here is already set.
     */
    @AfterViews
    void initActivity(){
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        initActionBar();

        // Without LinkMovementMethod the text views would not pass taps on their spans to
        // MyURLSpan.onClick.
        tvUserLoginForget.setMovementMethod(LinkMovementMethod.getInstance());
        tvUserLoginNoaccount.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = tvUserLoginNoaccount.getText();

        // The copy keeps each link's start and end but swaps its URLSpan for a MyURLSpan, so a tap
        // opens the SMS page instead of the link target. clearSpans empties the builder first, so
        // only the rebuilt link spans remain on the text.
        if (text instanceof Spannable){
            int end = text.length();
            Spannable sp = (Spannable) tvUserLoginNoaccount.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tvUserLoginNoaccount.setText(style);
        }

        // Same span swap for the forgot-password text; MyURLSpan tells the two links apart by
        // comparing the clicked widget.
        CharSequence reset = tvUserLoginForget.getText();

        if (reset instanceof Spannable){
            int end = reset.length();
            Spannable sp = (Spannable) tvUserLoginForget.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(reset);
            style.clearSpans();
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tvUserLoginForget.setText(style);
        }

        mPreference = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
        // getStringSet gives null until the first successful login has written the set, and then
        // the whole prefill is skipped.
        Set<String> accs = mPreference.getStringSet(ACCOUNTS, null);

        if (accs != null) {
            accList = accs.toArray(new String[accs.size()]);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, accList);

            // With no last account stored this is "", so the avatar lookup reads key "a" and the
            // password lookup reads key "p".
            String lastAccount = mPreference.getString(LAST_ACC, "");
            edtLoginName.setAdapter(adapter);
            // The text is set before initListener attaches the text watcher, so the watcher does
            // not react here; that is why avatar and password are filled in by hand below.
            edtLoginName.setText(lastAccount);
            // Setting text on a field with an adapter can start filtering and open the drop-down;
            // this closes it so the screen opens with the list hidden.
            edtLoginName.dismissDropDown();
            tryShowAvatar(lastAccount);
            tryInputPasswd(lastAccount);
        }

        initListener();
    }

    private void initListener() {
        edtLoginName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a number that passes Utils.isPhoneNumberValid fills the avatar and password
                // from storage; any other non-empty text shows the default avatar and clears the
                // password, so a saved password never sits next to a different name.
                if (s.length()>0){
                    ivLoginNameDelete.setVisibility(View.VISIBLE);
                    if(Utils.isPhoneNumberValid(s.toString())){
                        tryShowAvatar(s.toString());
                        tryInputPasswd(s.toString());
                    }else{
                        ivAvatar.setImageResource(R.drawable.default_user_avatar);
                        edtLoginPasswd.setText("");
                    }
                }else{
                    ivLoginNameDelete.setVisibility(View.GONE);
                    ivAvatar.setImageResource(R.drawable.default_user_avatar);
                }
            }
        });
        edtLoginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The delete icon shows only while the field has focus and holds text; losing
                // focus always hides it.
                if (hasFocus && edtLoginName.getText().length()>0){
                    ivLoginNameDelete.setVisibility(View.VISIBLE);
                }else {
                    ivLoginNameDelete.setVisibility(View.GONE);
                }
            }
        });
        // The click handler is added only when the saved set had at least one entry, since the
        // drop-down is empty otherwise.
        if (accList != null && accList.length>=1){
            edtLoginName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each row is the simple_list_item_1 layout, a single TextView, so its text is
                    // the chosen account.
                    TextView textView = (TextView) view;
                    String selectedAcc = textView.getText().toString();
                    LogUtil.d("login","on item click:"+selectedAcc);
                    tryShowAvatar(selectedAcc);
                    tryInputPasswd(selectedAcc);
                }
            });
        }
        edtLoginPasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length()>0){
                    // While the field lacks focus (for example when a saved password is prefilled)
                    // the icon stays hidden; the focus listener shows it later.
                    if (edtLoginPasswd.hasFocus()){
                        ivLoginPasswdDelete.setVisibility(View.VISIBLE);
                    }
                }else{
                    ivLoginPasswdDelete.setVisibility(View.GONE);
                }
            }
        });

        edtLoginPasswd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtLoginPasswd.getText().length()>0){
                    ivLoginPasswdDelete.setVisibility(View.VISIBLE);
                }else {
                    ivLoginPasswdDelete.setVisibility(View.GONE);
                }
            }
        });
    }

    // The avatar URL of an account is stored under the account name plus "a"
    private void tryShowAvatar(String account) {
        // Takes the URL saved at the last successful login for this account, or "" if there is
        // none, and asks SizeManager for the version sized to login_avatar_size.
        String avatar = mPreference.getString(account + "a", "");
        StarApplication.mImageLoader.displayImage(SizeManager.getSizeUrlWithRes(getApplicationContext(), avatar
                , R.dimen.login_avatar_size), ivAvatar, StarApplication.avatarDisplayOptions);
    }

    // The encrypted password of an account is stored under the account name plus "p"
    private void tryInputPasswd(String account) {
        // A null means no password was saved for this account, so the field is cleared.
        String enPassed = mPreference.getString(account + "p", null);
        if (enPassed != null) {
            SessionManager session = SessionManager.getmInstance(this);
            try {
                // The same "password" key is given to encrypt when saving after login. If
                // decryption throws, the field is cleared and the error is only printed.
                edtLoginPasswd.setText(session.decrypt("password", enPassed));
            } catch (Exception e) {
                e.printStackTrace();
                edtLoginPasswd.setText("");
            }
        } else {
            edtLoginPasswd.setText("");
        }
    }


    private void initActionBar() {

        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        // The title view is inflated without a parent, so the layout params are set by hand below
        // to make it fill the action bar.
        View customView = inflator.inflate(
                R.layout.actionbar_customview_center_title, null);
        TextView tvCenter = (TextView) customView.findViewById(R.id.tv_title);
        tvCenter.setText(getResources().getString(R.string.user_login));

        customView.setLayoutParams(new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        ActionBar actionBar = getActionBar();
        // Only DISPLAY_SHOW_CUSTOM stays on, which hides the default title and home icon in favour
        // of the centred title view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(customView);
    }

    @Click(R.id.iv_login_name_delete)
    void clearName(){
        // Clearing the name makes the name watcher hide its delete icon and reset the avatar; the
        // password is cleared too so it does not stay with no account.
        edtLoginName.setText("");
        edtLoginPasswd.setText("");
    }
    @Click(R.id.iv_login_passwd_delete)
    void clearPassed(){
        edtLoginPasswd.setText("");
    }

    @Click(R.id.btn_user_login)
    void login(){
        // Name is checked before password, so at most one field gets focus and an error at a time.
        if (TextUtils.isEmpty(edtLoginName.getText().toString())){
            edtLoginName.requestFocus();
            edtLoginName.setError(getString(R.string.user_name_cannot_null));
        }else if(TextUtils.isEmpty(edtLoginPasswd.getText().toString())){
            edtLoginPasswd.requestFocus();
            edtLoginPasswd.setError(getString(R.string.passwd_can_not_null));
        }else {
            final MyProgressDialog dialog=new MyProgressDialog(this);
            dialog.show();
            UserService service=(StarApplication.mRestAdapter.create(UserService.class));
            // The server gets only the MD5 of the password; the plain text is read again after
            // success to be stored encrypted.
            String passwdMd5 = Utils.md5(edtLoginPasswd.getText().toString());
            final String account = edtLoginName.getText().toString();
            service.login(account, passwdMd5, 0, new Callback<UserService.LoginReturnData>() {
                @Override
                public void success(UserService.LoginReturnData loginResult, Response response) {
                        // On the callback the session is set first, then the app token and the
                        // socket/LBS setup, so both use the new login.
                        Utils.showToast(LoginActivity.this, R.string.login_success);
                        SessionManager sessionManager = SessionManager.getmInstance(LoginActivity.this);
                        sessionManager.login(loginResult.getUser(),loginResult.getToken());
                        sessionManager.saveAcc(account);
                        sessionManager.saveMbg(loginResult.getBg());
                        StarApplication app=(StarApplication) getApplication();
                        app.updateToken(loginResult.getToken());
                        app.initSocketLBS();

                        // The dialog is dismissed only if it is still showing and the activity is
                        // not finishing.
                        if(dialog.isShowing()&&!LoginActivity.this.isFinishing()){
                            dialog.dismiss();
                        }
                        //保存push_id
                        if (JPushInterface.getRegistrationID(LoginActivity.this.getApplicationContext())!=null) {
                            // The push registration id is fetched again here and sent only when
                            // JPush returned a non-null id.
                            PushIdDao utilDao = new PushIdDao(JPushInterface.getRegistrationID(LoginActivity.this.getApplicationContext()));
                            utilDao.setPushId();
                        }
                        Intent intent = new Intent(new Intent(LoginActivity.this,MainActivity_.class));
                        // NEW_TASK with CLEAR_TASK starts the main screen as the root of a fresh
                        // task, so Back does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        // The account is added to the saved set only if it is not there yet, so
                        // each number appears once in the drop-down.
                        Set<String> accounts = mPreference.getStringSet(ACCOUNTS, null);
                        if (accounts == null) {
                            accounts = new HashSet<String>();
                        }
                        if (!accounts.contains(account)) {
                            accounts.add(account);
                            mPreference.edit().putStringSet(ACCOUNTS, accounts).commit();
                        }
                        mPreference.edit().putString(LAST_ACC, account).commit();
                        // Avatar and password are saved under the account name plus "a" and "p",
                        // the keys tryShowAvatar and tryInputPasswd read back.
                        mPreference.edit().putString(account + "a", loginResult.getUser().getAvatar()).commit();
                        try {
                            // If encryption throws, no password is saved for this account and
                            // login still goes on; tryInputPasswd then clears the field next time.
                            mPreference.edit().putString(account+"p",sessionManager.encrypt("password", edtLoginPasswd.getText().toString())).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AnalyticsAgent.loginOrOut(3);
                        LoginActivity.this.finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    LogUtil.d("login", "login failed:" + error.getMessage());
                    // A null response means no HTTP reply came back, so only the generic failure
                    // message fits.
                    if (error.getResponse() != null) {
                        // Known codes map to specific messages: 405 shows usernname_passwd_error,
                        // 406 usernname_not_exist, 402 account_frozen; every other status shows
                        // login_failed.
                        if (error.getResponse().getStatus() == 405) {
                            Utils.showToast(LoginActivity.this.getApplicationContext(), R.string.usernname_passwd_error);
                        } else if (error.getResponse().getStatus() == 406) {
                            Utils.showToast(LoginActivity.this.getApplicationContext(), R.string.usernname_not_exist);
                        }else if(error.getResponse().getStatus() == 402){
                            Utils.showToast(LoginActivity.this.getApplicationContext(), R.string.account_frozen);
                        }else {
                            Utils.showToast(LoginActivity.this.getApplicationContext(), R.string.login_failed);
                        }
                    } else {
                        Utils.showToast(LoginActivity.this.getApplicationContext(), R.string.login_failed);
                    }
                    // Unlike on success, the dismiss here is guarded by dialogCloseable from the
                    // base activity.
                    if (dialogCloseable(dialog)) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Inner class so onClick can reach the activity's views and start activities from it.
     */
    private class MyURLSpan extends URLSpan {
        public MyURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            LogUtil.d("loginpage", "no account click");
            RegisterPage registerPage = new RegisterPage();
            // Mode 2 resets the password, mode 1 registers a new account
            if (widget==tvUserLoginForget){
                registerPage.setMode(2);
            }else{
                registerPage.setMode(1);
            }
            // Whatever the event or result, data is cast to a map and its phone, country and code
            // entries are sent to the password screen.
            registerPage.setRegisterCallback(new EventHandler() {
                @Override
                public void afterEvent(int event, int result, Object data) {
                    Map<String, Object> phoneMap = (Map<String, Object>) data;
                    // The reset extra is true only when the tap came from the forgot-password
                    // link, so the next screen can tell a reset from a new registration.
                    startActivity(new Intent(LoginActivity.this, ConfirmPasswdActivty_.class).putExtra("account", (String) phoneMap.get("phone"))
                            .putExtra("zone", (String) phoneMap.get("country")).putExtra("code", (String) phoneMap.get("code")).putExtra("reset", widget == tvUserLoginForget));
                }
            });
            registerPage.show(LoginActivity.this);
        }
    }

}
