/*
 * Shows a full-screen splash background, asks LocationManager to relocate, and after a 1.5-second
 * delay routes to the welcome screen on a first start or to the main screen otherwise, finishing
 * itself with a fade. JPush is told of each resume and pause.
 */
package org.rj.stars.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import org.rj.stars.R;
import org.rj.stars.compents.LocationManager;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class SplashActivity extends BaseActivity {


	private RelativeLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootLayout = new RelativeLayout(this);

		rootLayout.setBackgroundResource(R.drawable.splash_bg);

		setContentView(rootLayout);

		LocationManager.getInstance(this).reLocation(null);

		new Handler().postDelayed(new SplashDelayRunnable(), 1500L);
	}

	final void checkFirstLaunch() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing "isFirst" key counts as a first start; this screen only reads the flag.
		boolean isFirstStart = sharedPref.getBoolean("isFirst", true);

		if (isFirstStart) {
			goToWelcome();
			// Install analytics are recorded only on the first-start path.
			AnalyticsAgent.install();
		} else {
			goToMain();
		}
	}

	private void goToWelcome() {
		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivity(intent);
		// finish follows startActivity so the splash leaves the back stack, and the fade
		// transition then replaces the default animation.
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void goToMain() {
		Intent intent = new Intent(this, MainActivity_.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		JPushInterface.onPause(this);
	}

	private class SplashDelayRunnable implements Runnable {

		@Override
		public void run() {
			checkFirstLaunch();
		}

	}

}
