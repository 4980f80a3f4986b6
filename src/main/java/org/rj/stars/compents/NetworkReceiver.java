/*
 * Handles connectivity broadcasts: it reads the active network, logs whether one exists, and only
 * while the application reports being in the foreground shows a toast for the state, also asking
 * ConnectionManager to check its socket once a network is present.
 */
package org.rj.stars.compents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.im.ConnectionManager;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

/**
 * 网络是否连接的广播接收器
 */

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is treated as disconnected.
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		
		if (networkInfo == null) {
			LogUtil.d("star", "network disconnect");
		} else {
			LogUtil.d("star", "network connected");
		}

		// 网络不可用
		if ((networkInfo == null) && StarApplication.getInstance().isForegound()) {
			Utils.showToast(context, R.string.no_network);
		} else if (networkInfo != null && StarApplication.getInstance().isForegound()) {
			Utils.showToast(context, R.string.network_connected);
			
			ConnectionManager.getInstance(context).checkSocket(); //检查连接
		}
	}
}
