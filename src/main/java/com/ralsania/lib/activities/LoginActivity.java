/*
 * Runs the login screen. After its views are bound, it turns the link texts into spans that open a
 * register page and loads saved account names from private preferences as suggestions for the name
 * field. It also fills in the last account's avatar and stored password, and only then attaches
 * the input listeners. A login click checks both fields, shows a loading dialog and sends the
 * account and converted password through the user service. The result is left to the callback.
 * Per-account values share one preferences file, keyed by the account name plus a suffix.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.compents.AvatarHelper;
import com.ralsania.lib.services.UserService;
import com.ralsania.lib.ui.LoadingDialog2;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.UserSession;

import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_login")
public class LoginActivity extends BaseActivity {

    @ViewById(resName = "edt_login_name")
    AutoCompleteTextView accountInput;
    @ViewById(resName = "edt_login_passwd")
    EditText passwordInput;
    @ViewById
    Button loginButton;
    @ViewById
    TextView forgetPasswordText;
    @ViewById
    TextView noAccountText;
    @ViewById
    ImageView nameDeleteButton;
    @ViewById
    ImageView passwordDeleteButton;
    @ViewById(resName = "iv_user_avatar")
    ImageView avatarView;

    /**
     * Opened in setupViews and read again by loadAvatar and loadSavedPassword, so those two
     * methods must not run before setupViews.
     */
    SharedPreferences prefs;
    /**
     * Stays null when no account set has been saved, which also keeps the item click listener from
     * being registered.
     */
    private String[] accountNames;

    @AfterViews
    void setupViews() {
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        setupActionBar();
        forgetPasswordText.setMovementMethod(LinkMovementMethod.getInstance());
        noAccountText.setMovementMethod(LinkMovementMethod.getInstance());
        // Swap the plain URL spans for ones that open the SMS register page
        CharSequence text = noAccountText.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            // The span table of the view's own text supplies the link positions. The builder copy
            // is what gets the new spans.
            Spannable sp = (Spannable) noAccountText.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // All spans are removed from the copy, so afterwards only the link ranges carry a
            // span, now a MyURLSpan with the same URL.
            style.clearSpans();
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(this, url.getURL());
                // With EXCLUSIVE_INCLUSIVE, text typed at the end of a link range becomes part of
                // the link, while text typed at its start does not.
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            noAccountText.setText(style);
        }

        // Same swap as above for the forgotten password link. MyURLSpan tells the two links apart
        // by comparing the clicked view with this field.
        text = forgetPasswordText.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) forgetPasswordText.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(this, url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            forgetPasswordText.setText(style);
        }

        prefs = getSharedPreferences("com.ralsania.lib.accs", MODE_PRIVATE);
        // Returns null when nothing was ever saved. In that case the adapter, the last account and
        // its avatar and password are all left unset.
        Set<String> accs = prefs.getStringSet("accs", null);

        if (accs != null) {
            accountNames = accs.toArray(new String[accs.size()]);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, accountNames);
            // For a last account of "bob", the avatar is read from key "boba" and the password
            // from key "bobp". A missing last_acc gives the empty name.
            String last = prefs.getString("last_acc", "");
            accountInput.setAdapter(adapter);
            accountInput.setText(last);
            // Setting text on an AutoCompleteTextView filters the adapter and can pop up the
            // suggestion list, so the list is closed again.
            accountInput.dismissDropDown();
            loadAvatar(last);
            loadSavedPassword(last);
        }

        // Listeners are attached after the fields are prefilled, so the text set above does not
        // fire the watchers.
        bindListeners();
    }

    private void bindListeners() {
        accountInput.addTextChangedListener(new AccountNameWatcher(this));
        accountInput.setOnFocusChangeListener(new AccountNameFocusListener(this));
        if (accountNames != null && accountNames.length >= 1) {
            // Picking a suggestion needs a non-empty name list.
            accountInput.setOnItemClickListener(new AccountItemClickListener(this));
        }
        passwordInput.addTextChangedListener(new PasswordTextWatcher2(this));
        passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));
    }

    // The avatar url is stored under the account name plus "a"
    final void loadAvatar(String account) {
        String url = prefs.getString(account + "a", "");
        StarApplication.imageLoader.displayImage(
                AvatarHelper.buildAvatarUrl(getApplicationContext(), url, R.dimen.login_avatar_size),
                avatarView, StarApplication.avatarOptions);
    }

    // The encrypted password is stored under the account name plus "p"
    final void loadSavedPassword(String account) {
        String savedPassword = prefs.getString(account + "p", null);
        // Clearing the field here keeps a password from a previously shown account from staying
        // next to an account that has none saved.
        if (savedPassword == null) {
            passwordInput.setText("");
            return;
        }
        UserSession us = UserSession.from(this);
        try {
            // Any exception while reading the stored value leaves the field empty instead of
            // stopping the screen.
            passwordInput.setText(us.getValue("password", savedPassword));
        } catch (Exception e) {
            e.printStackTrace();
            passwordInput.setText("");
        }
    }

    private void setupActionBar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the view gets no layout params from one. That is why they
        // are set explicitly below.
        View customActionBarView = inflater.inflate(R.layout.actionbar_customview_center_title, null);
        ((TextView) customActionBarView.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.user_login));
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        customActionBarView.setLayoutParams(lp);
        ActionBar ab = getActionBar();
        // Only the custom view is displayed, which hides the default title and home elements.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(customActionBarView);
    }

    @Click(resName = "ivLoginNameDelete")
    void clearAccountFields() {
        // The password belongs to the account, so clearing the name clears it too.
        accountInput.setText("");
        passwordInput.setText("");
    }

    @Click(resName = "ivLoginPasswdDelete")
    void clearPassword() {
        passwordInput.setText("");
    }

    @Click(resName = "btnUserLogin")
    void onLoginClick() {
        // The account is checked first, so at most one field shows an error and takes focus per
        // click.
        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            accountInput.requestFocus();
            accountInput.setError(getString(R.string.user_name_cannot_null));
            return;
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordInput.requestFocus();
            passwordInput.setError(getString(R.string.passwd_can_not_null));
            return;
        }
        LoadingDialog2 dialog = new LoadingDialog2(this);
        dialog.show();

        UserService us = StarApplication.apiAdapter.create(UserService.class);
        // The typed password is passed through ScreenUtils.encryptPassword, and only that result
        // goes to the service.
        final String pwd = ScreenUtils.encryptPassword(passwordInput.getText().toString());
        final String acc = accountInput.getText().toString();
        // The dialog is handed to the callback together with the account. Nothing in this method
        // closes it.
        us.login(acc, pwd, 0, new LoginCallback2(this, acc, dialog));
    }
}
