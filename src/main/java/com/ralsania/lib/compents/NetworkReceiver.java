/*
 * On each connectivity broadcast, logs whether an active network exists. When StarApplication
 * reports logged in, it shows a toast for loss or restoration of the network, and on restoration
 * also asks ImManager to reconnect.
 */
package com.ralsania.lib.compents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.im.ImManager;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo==null) {
			LogUtils.d("star", "network disconnect");
		}
		else
			LogUtils.d("star", "network connected");

			// Only the log line belongs to the else above; this check runs after both branches, on
			// every broadcast.
			if (networkInfo == null
					&& StarApplication.getInstance().isLoggedIn()) {
				ScreenUtils.showToast(context, R.string.no_network);
			} else if(networkInfo != null
					&& StarApplication.getInstance().isLoggedIn()) {
				ScreenUtils.showToast(context, R.string.network_connected);
				ImManager.getInstance(context).reconnect();
			}
	}
}
