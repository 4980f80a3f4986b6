/*
 * Base for live activities built on the AV control held by the application. afterOnCreate fetches
 * that control and registers a connectivity receiver, which passes each new network type on to it.
 * The resume, pause, stop and destroy steps are forwarded to the control, and onStop also turns
 * off an enabled camera and the mic. getCloudType is fixed at 0, and setMirror allows mirroring
 * only on devices with more than one camera.
 */
package org.rj.stars.live.qcloud.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.rj.stars.StarApplication;
import org.rj.stars.live.BaseLiveActivity;
import org.rj.stars.live.qcloud.Util;
import org.rj.stars.live.qcloud.control.QavsdkControl;
import org.rj.stars.utils.LogUtil;

public abstract class BaseQLiveActivity extends BaseLiveActivity {

	private final static String TAG = "BaseQLiveActivity";

	/**
	 * Set in afterOnCreate. The lifecycle methods below use it without a null check, so
	 * afterOnCreate must run before onResume.
	 */
	protected QavsdkControl mQavsdkControl;

	protected boolean mIsPaused = false;

	protected boolean mIsSuccess = false;

	protected boolean currentCameraIsFront = true;

	/**
	 * Runs on every connectivity change. The mobile and wifi checks only feed the logs; only the
	 * type from Util.getNetWorkType reaches the control.
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
			boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();

			LogUtil.d(TAG, "WL_DEBUG netinfo mobile = "
					+ mobConnected + ", wifi = "
					+ wifiConnected);

			int netType = Util.getNetWorkType(ctx);
			LogUtil.e(TAG,
					"WL_DEBUG connectionReceiver getNetWorkType = " + netType);
			if (mQavsdkControl != null)
				mQavsdkControl.setNetType(netType);

			if (!mobConnected && !wifiConnected) {
				LogUtil.d(TAG, "WL_DEBUG connectionReceiver no network");
			}
		}
	};

	@Override
	protected final int getCloudType() {
		// Final, so every subclass reports cloud type 0, the only type EnterLiveFragment.initLive
		// accepts.
		return 0;
	}

	@Override
	protected void afterOnCreate() {
		LogUtil.d(TAG, "afterOnCreate");
		mQavsdkControl = StarApplication.getInstance().getQavsdkControl();

		IntentFilter netIntentFilter = new IntentFilter();
		netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, netIntentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsPaused = false;
		mQavsdkControl.onResume();
		LogUtil.i(TAG, "onResume switchCamera!! ");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Wrapped so that a failure in the control's pause is logged and does not crash the
		// activity's pause.
		try {
			mIsPaused = true;
			mQavsdkControl.onPause();
			LogUtil.i(TAG, "onPause switchCamera!! ");
		} catch (Exception e) {
			LogUtil.e(TAG, "onPause error.", e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// toggleEnableCamera flips the state, so it is called only while the camera is on, which
		// leaves the camera off after stop.
		if (mQavsdkControl.getIsEnableCamera())
			mQavsdkControl.toggleEnableCamera();
		// The AV context may be null, for example before one is started, so the mic is turned off
		// only when a context exists.
		if (mQavsdkControl.getAVContext() != null)
			mQavsdkControl.getAVContext().getAudioCtrl().enableMic(false);
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "WL_DEBUG onDestroy");
		super.onDestroy();
		mQavsdkControl.onDestroy();

		// The receiver field is set at construction and never reassigned, so this check always
		// passes.
		if (null != connectionReceiver)
			unregisterReceiver(connectionReceiver);
	}

	/**
	 * 设置是否镜像，只有一个摄像头时不做镜像
	 */
	protected void setMirror(boolean isMirror) {
		// Example: with 2 cameras isMirror is passed through unchanged; with 1 or 0 cameras the
		// control gets false whatever was asked.
		if (Camera.getNumberOfCameras() > 1) {
			mQavsdkControl.setMirror(isMirror);
		} else {
			mQavsdkControl.setMirror(false);
		}
	}

}
