package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.UserSession;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the latest stored system notice and clears its unread flag.
 */
@EActivity(resName = "activity_system_notice")
public class SystemNoticeActivity extends BaseActivity {

	@ViewById(resName = "tv_conv_time")
	TextView timeView;

	@ViewById(resName = "tv_conv_content")
	TextView contentView;
	
	@ViewById(resName = "layout_content")
	View contentLayout;
	
	@ViewById(resName = "tv_no_content")
	View emptyView;
	
	@AfterViews
	public void loadNotice() {
		
		setPageTag("16");
		int userId = UserSession.getInstance(this).getUserId();
		
		// Notices are stored per user, in a preferences file named with the user id.
		SharedPreferences sharedPref = getSharedPreferences("com.ralsania.lib.msg_"
				+ userId, MODE_PRIVATE);
		
		String content = sharedPref.getString("new_system_notice_content", "");
		
		int time = sharedPref.getInt("time", 0);
		
		// A missing notice reads as "" and shows the empty view. The time defaults to 0.
		if ("".equals(content)) {
			contentLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			
			contentView.setText(content);
			timeView.setText(ScreenUtils.formatTime(this, time));
		}
		
		sharedPref = getSharedPreferences("com.ralsania.lib.msg_"
				+ userId, MODE_PRIVATE);
		// The unread flag is reset on every open, even when no notice is stored.
		sharedPref.edit().putInt("new_system_notice", 0)
			.apply();
	}
	
	@Override
	protected void onResume() {
		setupActionBar();
		super.onResume();
	}

	public void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_customview_message);
		View actionBarView = actionBar.getCustomView();

		TextView textView = (TextView) actionBarView.findViewById(R.id.sendId);
		textView.setText(R.string.my_notice);
		
		View peopleView = actionBarView.findViewById(R.id.menu_people);
		peopleView.setVisibility(View.INVISIBLE);
		
		View backView = actionBarView.findViewById(R.id.layout_back);
		backView.setOnClickListener(new NoticeBackListener());
	}
	
	private class NoticeBackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
}
