/*
 * Common base for the com.ralsania activities. onCreate reads the user id from UserSession and
 * opens a private SharedPreferences file named after that id, which backs the string cache used by
 * saveCache and loadCache. It also caches the application object and an 8dp home-icon margin in
 * static fields, and trims the spacing around the framework action bar's up and home icons. The
 * lifecycle hooks switch the application's logged-in flag on in onResume and off in onPause, and
 * forward resume, pause and touch events to Analytics and Bugtags.
 */
package com.ralsania.lib.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bugtags.library.Bugtags;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.UserSession;

public class BaseActivity extends FragmentActivity {
	/**
	 * Static, so it is shared by every subclass instance and assigned only by the first onCreate
	 * that finds it null.
	 */
	protected static StarApplication app;
	protected int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserSession session = UserSession.from(this);
		userId = session.getUserId();
		// Each user id gets its own file; for example, user 42 reads and writes
		// "default_cache_42", so cached entries from different accounts never mix.
		cachePrefs = getSharedPreferences("default_cache_" + userId,
				Context.MODE_PRIVATE);
		if (app == null) {
			app = (StarApplication) getApplication();
		}
		// Because homeMarginPx is static, it is computed once; 8dp at density 2.0 becomes 16px.
		if (homeMarginPx <= 0) {
			homeMarginPx = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
							.getDisplayMetrics());
		}
		if (this.getActionBar() != null) {
			this.getActionBar().setHomeButtonEnabled(true);
		}
		// Tighten the spacing around the system action bar's up/home icons
		View root = getWindow().getDecorView();
		// The framework's internal action bar ids are looked up by name, and the icon adjustments
		// run only when the action bar container is present in the decor view.
		if (root
				.findViewById(getResources().getIdentifier(
						"action_bar_container", "id", "android")) != null) {
			ImageView view = (ImageView) root.findViewById(getResources()
					.getIdentifier("up", "id", "android"));
			if (view != null) {
				view.setMinimumWidth(0);
			}
			view = (ImageView) root
					.findViewById(getResources().getIdentifier("home",
							"id", "android"));
			if (view != null) {
				// The cast assumes the home icon's parent is a FrameLayout; any exception here is
				// printed and onCreate carries on without the margin.
				try {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
							.getLayoutParams();
					// setMarginEnd needs API 17 (Jelly Bean MR1); on older versions the params are
					// set back unchanged.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						params.setMarginEnd(homeMarginPx);
					}
					view.setLayoutParams(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Assigned only in onCreate, so saveCache and loadCache can be used only after onCreate has
	 * run.
	 */
	private SharedPreferences cachePrefs;

	protected void saveCache(String key, String content) {
		LogUtils.d("base", "base activity save cache");
		// commit writes synchronously on the calling thread.
		cachePrefs.edit().putString(key, content).commit();
	}

	protected String loadCache(String key) {
		LogUtils.d("base", "base activity load cache");
		// Returns null when the key has never been saved for this user.
		return cachePrefs.getString(key, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set on resume and cleared on pause, so it follows whether an activity of
		// this hierarchy is in the foreground.
		app.setLoggedIn(true);
		Analytics.eventTracker.resume();
		Bugtags.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		app.setLoggedIn(false);
		Analytics.eventTracker.pause();
		Bugtags.onPause(this);
	}

	private static int homeMarginPx;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Bugtags.onDispatchTouchEvent(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	/** 返回页面跳转 **/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home item closes this screen; any other item goes to the default
		// handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** 页面跟踪 设置标记pageTag **/
	public void setPageTag(String pageTag) {
		// pageTag is a field on the shared Analytics.eventTracker, so the last caller's tag is the
		// one in effect.
		Analytics.eventTracker.pageTag = pageTag;
	}
	
	public boolean isDialogShowing(Dialog dialog){
		// True only when the dialog exists, is showing and the activity is not finishing.
		if(dialog != null && dialog.isShowing() && !isFinishing()){
			return true;
		}
		return false;
	}

}
