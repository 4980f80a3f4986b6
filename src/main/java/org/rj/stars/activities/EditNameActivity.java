/*
 * Edits the nickname passed in the "USERNAME" extra and returns the trimmed text as "NEWUSERNAME"
 * with RESULT_OK. The action bar's back area simply finishes. Its save area refuses a blank name;
 * otherwise it calls saveName, which requests the current user's info and returns the result on
 * success. A result with request code 101 and RESULT_OK also returns the current text.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.services.UserService;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_edit_name)
public class EditNameActivity extends Activity {

	@ViewById(resName = "et_userName")
	EditText nameEdit;

	String userName;
	int saveCount;

	@AfterViews
	void init() {
		initActionBar();
		// A missing extra gives null, which setText shows as an empty field.
		userName = getIntent().getStringExtra("USERNAME");
		nameEdit.setText(userName);
	}

	@Click(resName = "et_userName")
	void onNameClick() {

	}

	@Click(resName = "llyEditNameDelete")
	void onDeleteClick() {
		clearName();
	}

	private void clearName() {
		nameEdit.setText("");
	}

	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setCustomView(R.layout.actionbar_customview_with_text);
		View view = actionBar.getCustomView();

		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText("昵称");
		TextView savetext = (TextView) view.findViewById(R.id.tv_more);
		savetext.setText("保存");

		View back = view.findViewById(R.id.layout_back);
		back.setOnClickListener(new NameBackClickListener(
				EditNameActivity.this));

		View save = view.findViewById(R.id.layout_more);
		save.setOnClickListener(new NameSaveClickListener(
				EditNameActivity.this));
	}

	final void saveName() {
		saveCount++;
		// The request uses the session's user id; the name itself is read from the field only in
		// returnResult, when the reply arrives.
		SessionManager userSession = SessionManager.getmInstance(getApplicationContext());
		UserService userService = StarApplication.mRestAdapter.create(UserService.class);
		userService.getInfo(userSession.getID(), new NicknameUpdateCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result goes to the superclass.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			returnResult();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	final void returnResult() {
		Intent intent = new Intent();
		// The text is trimmed, so the caller gets "abc" for "  abc ".
		intent.putExtra("NEWUSERNAME", nameEdit.getText().toString().trim());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private static class NameBackClickListener implements View.OnClickListener {
		private final EditNameActivity activity;

		NameBackClickListener(EditNameActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/* 保存：昵称不能为空 */
	private static class NameSaveClickListener implements View.OnClickListener {
		private final EditNameActivity activity;

		NameSaveClickListener(EditNameActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Blankness is judged on the trimmed length, so a name of only spaces is refused with
			// a toast and no request is made.
			if (activity.nameEdit.getText().toString().trim().length() == 0) {
				Utils.showToast(activity, R.string.nickname_can_not_null);
			} else {
				activity.saveName();
			}
		}
	}

	/* 用户信息取回后把新昵称交回资料设置页（由资料设置页保存） */
	private static class NicknameUpdateCallback implements Callback<UserService.UserInfoHolder> {
		private final EditNameActivity activity;

		NicknameUpdateCallback(EditNameActivity activity) {
			this.activity = activity;
		}

		@Override
		public void success(UserService.UserInfoHolder holder, Response response) {
			activity.returnResult();
		}

		@Override
		public void failure(RetrofitError error) {
			// On failure only a toast is shown; the activity stays open with the text intact.
			Utils.showToast(activity, R.string.modify_failed);
		}
	}
}
