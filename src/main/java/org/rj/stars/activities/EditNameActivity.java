package org.rj.stars.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.rj.stars.R;
import org.rj.stars.user.UserInfoLoader;
import org.rj.stars.utils.UserSession;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_edit_name")
public class EditNameActivity extends Activity {

	@ViewById(resName = "et_userName")
	EditText nameEdit;

	String userName;
	int saveCount;

	@AfterViews
	void init() {
		initActionBar();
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
		UserSession userSession = UserSession.getInstance(getApplicationContext());
		UserInfoLoader userInfoLoader = UserInfoLoader.getInstance();
		userInfoLoader.loadUserInfo(userSession.getUserId(), getApplicationContext(),
				new NicknameUpdateCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101 && resultCode == RESULT_OK) {
			returnResult();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	final void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("NEWUSERNAME", nameEdit.getText().toString().trim());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
