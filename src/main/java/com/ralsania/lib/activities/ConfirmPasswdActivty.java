/*
 * Final signup step. It reads the account, zone and verification code passed in the intent, and
 * checks the nickname, password, repeated password and invitation code the user typed. It then
 * sends a signup request with the hashed password. The activity ends at once if the intent or any
 * of those three extras is missing. login2 sends a login request with the same phone number and
 * hashed password. Both requests report to callback objects that are given this activity.
 */
package com.ralsania.lib.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.RegisterBean;
import com.ralsania.lib.services.RegisterService;
import com.ralsania.lib.services.UserService;
import com.ralsania.lib.ui.LoadingDialog2;
import com.ralsania.lib.utils.ScreenUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_confirm_passwd")
public class ConfirmPasswdActivty extends BaseActivity {
	@ViewById(resName = "edt_nickname")
	EditText nicknameEdit;// 昵称
	@ViewById(resName = "edt_passwd")
	EditText passwordEdit;// 密码
	@ViewById(resName = "edt_passwd_again")
	EditText passwordAgainEdit;// 密码
	@ViewById(resName = "edt_invited_code")
	EditText invitedCodeEdit;// 邀请码

	String phone;// 手机号
	private String zone;
	private String code;// 验证码
	LoadingDialog2 loadingDialog;
	SharedPreferences prefs;

	// 初始化
	@AfterViews
	void init() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		phone = intent.getStringExtra("account");
		zone = intent.getStringExtra("zone");
		code = intent.getStringExtra("code");

		if (phone == null || zone == null || code == null) {
			finish();
			return;
		} else {
			loadingDialog = new LoadingDialog2(this);
			// Mode 0 opens the preferences file as private to the app.
			prefs = getSharedPreferences("com.ralsania.lib.accs", 0);

			// Both password fields share one watcher instance.
			passwordEdit.addTextChangedListener(textWatcher);
			passwordAgainEdit.addTextChangedListener(textWatcher);
		}
	}

	/**
	 * Created during field initialisation, before init attaches it to the password fields.
	 */
	private TextWatcher textWatcher = new PasswordTextWatcher(this);

	@Click(resName = "btn_next")
	void next() {

		// Checks run in order and stop at the first failure: empty trimmed nickname, empty
		// password, password under 6 characters, mismatch with the repeat field, then an
		// invitation code that is non-empty but under 6 characters. For example, "abc12" fails on
		// length before the match is checked. An empty invitation code passes.
		String nicknameString = nicknameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(nicknameString)) {
			nicknameEdit.setError(getString(R.string.nickname_can_not_null));
			nicknameEdit.requestFocus();
		} else if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
			passwordEdit.setError(getString(R.string.passwd_can_not_null));
			passwordEdit.requestFocus();
		} else if (passwordEdit.getText().toString().length() < 6) {
			passwordEdit.setError(getString(R.string.passwd_too_short));
			passwordEdit.requestFocus();
		} else if (!passwordEdit.getText().toString()
				.equals(passwordAgainEdit.getText().toString())) {
			passwordAgainEdit.setError(getString(R.string.passwd_not_same));
			passwordAgainEdit.requestFocus();
		} else if (!TextUtils.isEmpty(invitedCodeEdit.getText().toString())
				&& invitedCodeEdit.getText().toString().length() < 6) {

			ScreenUtils.showToast(getApplicationContext(),
					R.string.min_invited_code_length);
		} else {
			RegisterService registerService = StarApplication.apiAdapter
					.create(RegisterService.class);
			// The password goes through ScreenUtils.hash untrimmed, while the nickname and
			// invitation code are trimmed; an empty invitation code is sent as "".
			final RegisterBean registerBean = new RegisterBean.Builder()
					.setNickname(nicknameEdit.getText().toString().trim())
					.setPassword(
							ScreenUtils.hash(passwordEdit.getText().toString()))
					.setPhone(phone).setZone(zone).setCode(code)
					.setInvitedCode(invitedCodeEdit.getText().toString().trim())
					.build();

			loadingDialog.show();
			// The callback receives the built bean along with the activity.
			registerService.signup(registerBean, new SignupCallback(this,
					registerBean));
		}

	}

	/**
	 * Re-reads the password field and hashes it the same way as next(), so the login uses the same
	 * value that signup sent.
	 */
	final void login2() {
		UserService userService = StarApplication.apiAdapter
				.create(UserService.class);
		userService.login(phone, ScreenUtils.hash(passwordEdit.getText()
				.toString()), 0, new LoginCallback(this));
	}

}
