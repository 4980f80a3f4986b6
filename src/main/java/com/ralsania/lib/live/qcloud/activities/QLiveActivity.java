/*
 * Runs one live video room screen for both the anchor and the audience, using a LiveController
 * taken from the application. The anchor path calls initLive straight from initViews. The audience
 * path first shows EnterLiveFragment and continues only through its enter callbacks. initLive
 * registers broadcast receivers, binds the GL view and sets the mic. When the surface is ready,
 * the anchor turns on the camera and the audience requests the anchor's video. Camera events then
 * create the anchor's video view and start the stream once. The flags endpointNull and infoUpdated
 * decide when the audience's loading screen is removed, and the lifecycle methods turn camera, mic
 * and orientation listening off and on.
 */
package com.ralsania.lib.live.qcloud.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.View;

import com.tencent.av.TIMAvManager;
import com.tencent.av.TIMAvManager.RoomInfo;
import com.tencent.av.TIMAvManager.StreamEncode;
import com.tencent.av.TIMAvManager.StreamParam;
import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVEndpoint.RequestViewListCompleteCallback;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.live.BaseLiveActivity;
import com.ralsania.lib.live.event.CameraCompleteEvent;
import com.ralsania.lib.live.event.SwitchCameraCompleteEvent;
import com.ralsania.lib.live.qcloud.EnterLiveCallback;
import com.ralsania.lib.live.qcloud.QCloudUtils;
import com.ralsania.lib.live.qcloud.control.LiveController;
import com.ralsania.lib.utils.LogUtils;

import java.util.Arrays;

/**
 * 观众和主播都使用
 */
public class QLiveActivity extends BaseLiveActivity implements EnterLiveCallback {

	private static final String DEMOTAG = "QLiveActivity";

	private EnterLiveFragment enterFragment;

	private StarApplication app2;
	LiveController liveController;

	/**
	 * Set by onResume and onPause; while true, a successful CameraCompleteEvent does not create
	 * the video view or start the stream.
	 */
	private boolean paused = false;

	boolean surfaceReady = false;

	/**
	 * Last error code from a CameraCompleteEvent; while nonzero, onResume, onPause and
	 * onSurfaceCreated show a camera failure tip.
	 */
	private int cameraErrorCode = 0;
	private int switchCameraErrorCode = 0;

	/**
	 * Holds liveController.isFrontCamera() after each successful switch; when false, the next
	 * CameraCompleteEvent calls onSwitchCamera again.
	 */
	private boolean lastBackCamera = true;

	private OrientationEventListener orientationListener = null; // 监听屏幕旋转
	private int rotation = 0; // 获取屏幕旋转的角度

	/**
	 * One-slot arrays created in initLive and filled by requestView, so requestView needs initLive
	 * to have run first.
	 */
	private AVView[] views = null; // 实时视频View集合
	private String[] identifiers = null; // 实时视频identifier集合
	/**
	 * Set true after the first startLive, so later camera-enabled events do not start the stream
	 * again.
	 */
	private boolean streamStarted = false;

	// 旁路直播streamerId
	long streamerId;
	// 旁路直播房间信息
	private RoomInfo roomInfo;

	/**
	 * Stays true until requestView gets a zero return code from requestViewList; together with
	 * infoUpdated it gates removeLoading for the audience.
	 */
	boolean endpointNull = true;
	/**
	 * Lets onStart skip re-enabling the camera on the first start, since onSurfaceCreated turns it
	 * on then.
	 */
	private boolean firstStart = true;
	boolean infoUpdated = false;

	// 超时处理
	private static final int LOADING_DELAY_MILLIS = 1000 * 60;

	/**
	 * Message 1 is the audience loading timeout posted in initViews; message 2 is posted by
	 * avEndpointRetry. onDestroy removes both so none arrives after the activity is gone.
	 */
	private static final int HANDLER_MSG_ID_HEARTBEAT_TIMEOUT = 1;
	private static final int HANDLER_MSG_ID_REQUESTVIEW_SHORTTIMEOUT = 2;

	private Handler handler2 = new Handler(new ActivityHandlerCallback(this));

	private BroadcastReceiver networkReceiver = new NetworkReceiver(this);

	private BroadcastReceiver actionReceiver = new ActionReceiver(this);
	private RequestViewListCompleteCallback requestViewCallback = new RequestViewCallback(this);

	@Override
	public int getLayoutId() {
		return R.layout.activity_live_qcloud;
	}


	@Override
	protected final int getScreenOrientation() {
		return 0;
	}

	/**
	 * Disables orientation listening, clears the video view for userIdentifier and closes the
	 * room, then releases the wake lock. The anchor also stops the streamer and calls
	 * onAnchorFinish; each role sets its own result code.
	 */
	@Override
	protected void closeLive() {
		disableOrientationListener();
		if (liveController != null) {
			liveController.updateVideoView(false, userIdentifier, 0);
			liveController.closeRoom();
		}
		// The wake lock is only acquired in onSurfaceCreated, and releasing a reference-counted
		// lock that is not held throws, hence the check.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}

		if (isAnchor()) {
			stopStreamer();
			setResult(10000);
			onAnchorFinish();
		} else {
			setResult(30000);
			if (liveController != null) {
				liveController.closeRoom();
			}
		}
	}

	/**
	 * The anchor leaves loading at once. The audience leaves it only when the anchor's view is
	 * bound and info has been updated; for example, endpointNull false with infoUpdated false
	 * keeps loading shown. When loading does end, the pending timeout message is cancelled.
	 */
	@Override
	protected void removeLoading() {
		if (isAnchor()) { // 主播立即结束loading
			super.removeLoading();
		} else {
			LogUtils.debug("QLiveActivity","removeLoading isEndpointEqualNull:" + endpointNull + " isUpdateInfo:" + infoUpdated);
            if (!endpointNull && infoUpdated) {
                handler2.removeMessages(HANDLER_MSG_ID_HEARTBEAT_TIMEOUT);
                super.removeLoading();
            }
		}
	}

	@Override
	protected void initViews() {
		LogUtils.debug(DEMOTAG, "WL_DEBUG onCreate start");
		app2 = ((StarApplication) getApplication());

		// The anchor skips the room picker. The audience posts a 60000 ms (1000 * 60) timeout and
		// shows EnterLiveFragment, whose callbacks decide whether initLive runs or the activity
		// finishes.
		if (isAnchor()) { // 主播隐藏选择房间界面
			findViewById(R.id.layout_enter).setVisibility(View.GONE);
			initLive();
		} else {
			// 开启倒计时
			handler2.sendEmptyMessageDelayed(HANDLER_MSG_ID_HEARTBEAT_TIMEOUT,
					LOADING_DELAY_MILLIS);
			enterFragment = new EnterLiveFragment();
			Bundle args1 = new Bundle();
			enterFragment.setArguments(args1);
			getSupportFragmentManager().a()
					.a(R.id.layout_enter, enterFragment).a();
		}
	}

	/**
	 * Registers receivers before the controller is read. If there is no AVContext, the activity
	 * finishes before the mic, the arrays or orientation listening are set up.
	 */
	private void initLive() {
		registerReceivers();
		liveController = app2.getLiveManager();
		int connected = QCloudUtils.getConnectionState(context);
		LogUtils.debug(DEMOTAG, "WL_DEBUG connectionReceiver onCreate = " + connected);
		// The controller's network state is only pushed when getConnectionState returns a nonzero
		// value.
		if (connected != 0) {
			liveController.setNetworkState(QCloudUtils.getConnectionState(context));
		}
		final AVContext avContext = liveController.getAVContext();
		if (avContext != null) {
			liveController.initVideoView(getApplication(), (GLRootView) this.findViewById(R.id.av_video_glview));
		} else {
			finish();
			return;
		}
		// The audience uses video layer 1; the anchor sets layer 0 in onSurfaceCreated once the
		// camera is on.
		if (!isAnchor()) {// 观众
			liveController.setVideoLayer(1);
		}
		LogUtils.debug(DEMOTAG, "onCreate anchorId:" + anchorId);

		// 界面属性初始化
		surfaceReady = false;

		// Only the anchor's single stream is ever requested, so one slot is enough.
		identifiers = new String[1];
		views = new AVView[1];

		initMic();

		initOrientationListener();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// On each start after the first, the anchor turns the camera back on, since onStop turned
		// it off. The mic is re-enabled on every start.
		if (isAnchor()) {
			if (!firstStart) {
				if (!liveController.isCameraEnabled()) {
					liveController.toggleCamera();
				}
			}
			firstStart = false;

			// 开启麦克风
			liveController.getAVContext().getAudioCtrl().enableMic(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		if (liveController != null) {
			liveController.onResume();
		}
		LogUtils.info(DEMOTAG,"onResume switchCamera!! ");
		updateCameraTips();
		if (cameraErrorCode != 0) {
			showTip(R.string.on_camera_failed);
		}
		enableOrientationListener();
	}

	/**
	 * Wrapped in try so that a failure while pausing the controller or updating tips is logged
	 * instead of escaping the lifecycle call.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			paused = true;
			if (liveController != null) {
				liveController.onPause();
			}
			LogUtils.info(DEMOTAG,"onPause switchCamera!! ");

			updateCameraTips();
			if (cameraErrorCode != 0) {
				showTip(R.string.off_camera_failed);
			}

            disableOrientationListener();
		} catch (Exception e) {
			LogUtils.error(DEMOTAG, "onPause error.", e);
		}
	}

	/**
	 * Turns the camera and mic off while the screen is hidden; onStart reverses this for the
	 * anchor.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (liveController != null) {
			if (liveController.isCameraEnabled()) {
				// 关闭摄像头
				liveController.toggleCamera();
			}
			// 关闭麦克风
			if (liveController.getAVContext() != null)
				liveController.getAVContext().getAudioCtrl().enableMic(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (liveController != null) {
			liveController.onDestroy();
		}
		handler2.removeMessages(HANDLER_MSG_ID_HEARTBEAT_TIMEOUT);
		handler2.removeMessages(HANDLER_MSG_ID_REQUESTVIEW_SHORTTIMEOUT);
		// liveController is set right after registerReceivers in initLive, so a non-null
		// controller means both receivers were registered. Unregistering a receiver that was never
		// registered would throw.
		if (actionReceiver != null && liveController != null) {
			unregisterReceiver(actionReceiver);
		}
		if (networkReceiver != null && liveController != null) {
			unregisterReceiver(networkReceiver);
		}
		LogUtils.debug(DEMOTAG,"WL_DEBUG onDestroy");
		hideTip();
	}

	/**
	 * App-defined actions go to ActionReceiver, including ACTION_VIDEO_SHOW, which requestView
	 * itself broadcasts. Connectivity changes go to NetworkReceiver.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralsania.lib.ACTION_SURFACE_CREATED");
		filter.addAction("com.ralsania.lib.ACTION_VIDEO_SHOW");
		filter.addAction("com.ralsania.lib.ACTION_MEMBER_VIDEO_SHOW");
		filter.addAction("com.ralsania.lib.ACTION_VIDEO_CLOSE");
		filter.addAction("com.ralsania.lib.ACTION_ENDPOINTS_UPDATE_INFO");
		filter.addAction("com.ralsania.lib.ACTION_INSERT_ROOM_TO_SERVER_COMPLETE");
		filter.addAction("com.ralsania.lib.ACTION_INVITE_MEMBER_VIDEOCHAT");
		filter.addAction("com.ralsania.lib.ACTION_MEMBER_CHANGE");
		filter.addAction("com.ralsania.lib.ACTION_SHOW_VIDEO_MEMBER_INFO");
		filter.addAction("com.ralsania.lib.ACTION_CLOSE_MEMBER_VIDEOCHAT");
		registerReceiver(actionReceiver, filter);

		IntentFilter intent = new IntentFilter();
		intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, intent);
	}

	private void initMic() {
		if (isAnchor()) { // 主播打开麦克风
			liveController.getAVContext().getAudioCtrl().enableMic(true);
		} else {
			liveController.getAVContext().getAudioCtrl().enableMic(false);
		}
	}

	/**
	 * Does nothing once a view is bound. It looks up the user's endpoint in the multi-user room;
	 * if there is no room or endpoint, or requestViewList fails, it schedules a retry. On success
	 * it marks the endpoint bound and broadcasts ACTION_VIDEO_SHOW with the identifier and source
	 * type.
	 */
	public void requestView(String userID) {
		LogUtils.debug(DEMOTAG,"hostRequestView request " + userID + " isAnchor:" + isAnchor());
		if (!endpointNull) {
			LogUtils.debug(DEMOTAG,"hostRequestView. Endpoint is not null.");
			return;
		}
		AVEndpoint endpoint = null;
		if (liveController != null && liveController.getAVContext() != null
				&& liveController.getAVContext().getRoom() != null) {
			endpoint = ((AVRoomMulti) liveController.getAVContext().getRoom()).getEndpointById(userID);
		}

        if (endpoint == null) {
            LogUtils.warn(DEMOTAG,"endpoint is null");
            avEndpointRetry();
            return;
        }

        AVView view = new AVView();
        view.videoSrcType = 1;
        view.viewSizeType = 1;

        // 设置AVView,与Endpoint绑定
        views[0] = view;
        identifiers[0] = userID;
        views[0].viewSizeType = 1;
        // Requests exactly one view (count 1), matching the one-slot arrays.
        int retCode = AVEndpoint.requestViewList(identifiers, views, 1,
                requestViewCallback);
        LogUtils.debug(DEMOTAG,"hostRequestView retCode:" + retCode);
        // 设置观看画面
		if (retCode != 0) {
			// 重试逻辑
			avEndpointRetry();
			return;
		} else {
			endpointNull = false;
			context.sendBroadcast(new Intent(
					"com.ralsania.lib.ACTION_VIDEO_SHOW")
					.putExtra("identifier", userID)
					.putExtra("videoSrcType",
							view.videoSrcType));
		}
	}

	/**
	 * Posts message 2 after 1000 ms, and only while no view is bound.
	 */
	private void avEndpointRetry() {
		LogUtils.warn(DEMOTAG,"avEndpointRetry");
		if (!endpointNull) {
			return;
		}

		handler2.sendEmptyMessageDelayed(HANDLER_MSG_ID_REQUESTVIEW_SHORTTIMEOUT, 1000);
	}

	/**
	 * 切换前后置摄像头事件
	 */
	@Override
	protected void onSwitchCamera() {
		// The facing is read before switching, so the failure tip names the attempted direction:
		// if the front camera was active, the tip says switching to the back camera failed. After
		// a failed switch, switching is disabled.
		boolean bHasSwitch = liveController.isFrontCamera();
		LogUtils.debug(DEMOTAG, "onSwitchCamera  " + bHasSwitch);
		switchCameraErrorCode = liveController.switchCamera();
		LogUtils.debug(DEMOTAG,"onSwitchCamera() switchCamera!!  " + switchCameraErrorCode);
		updateCameraTips();
		if (switchCameraErrorCode != 0) {
			showTip(bHasSwitch ? R.string.switch_back_camera_failed : R.string.switch_front_camera_failed);
				// 切换摄像头异常置摄像头状态为DISABLE
				liveController.setSwitchCameraEnabled(false);
				updateCameraTips();
		}
	}

	/**
	 * Shows a tip while a camera toggle or a switch is pending. The switch check runs second, so
	 * its showTip or hideTip sets the final tip state.
	 */
	private void updateCameraTips() {
		if (liveController != null) {
			boolean isEnabled = liveController.isCameraEnabled();
			boolean bHasSwitchCamera = liveController.isFrontCamera();

			boolean isCameraKnown = liveController.isCameraPending();
			boolean isSwitchCameraKnownn = liveController.isSwitchCameraPending();
			if (isCameraKnown) {
				if (isEnabled) {
					showTip(R.string.at_off_camera);
				} else {
					showTip(R.string.at_on_camera);
				}
			} else {
				hideTip();
			}

			if (isSwitchCameraKnownn) {
				if (bHasSwitchCamera) {
					showTip(R.string.at_switch_back_camera);
				} else {
					showTip(R.string.at_switch_front_camera);
				}
			} else {
				hideTip();
			}
		}
	}

	/**
	 * Cancelling or failing to enter both remove the picker and finish; only onEnterLive continues
	 * into initLive.
	 */
	@Override
	public void onEnterCancelled() {
		removeEnterFragment();
		finish();
	}

	@Override
	public void onEnterLive() {
		removeEnterFragment();
		initLive();
	}

	@Override
	public void onEnterFailed() {
		removeEnterFragment();
		finish();
	}

	/**
	 * Clears enterFragment, so a second call does nothing.
	 */
	private void removeEnterFragment() {
		if (enterFragment != null) {
			getSupportFragmentManager().a()
					.a(enterFragment).a();
			findViewById(R.id.layout_enter).setVisibility(
					View.GONE);
			enterFragment = null;
		}
	}

	/**
	 * Created at most once; the null checks in enable and disable cover onResume running before
	 * initLive creates it.
	 */
	void initOrientationListener() {
		if (orientationListener == null) {
			orientationListener = new OrientationListener(this,
					getApplicationContext(), SensorManager.SENSOR_DELAY_UI);
		}
	}

	void enableOrientationListener() {
		if (orientationListener != null) {
			orientationListener.enable();
		}
	}

	void disableOrientationListener() {
		if (orientationListener != null) {
			orientationListener.disable();
		}
	}

	/**
	 * Acquires the wake lock that closeLive releases. The anchor turns the camera on if it is off
	 * and reports any earlier camera error by marking the camera disabled. The audience requests
	 * the anchor's view.
	 */
	public void onSurfaceCreated() {

		LogUtils.debug(DEMOTAG,"SurfaceCreatedEvent");
		hideTip();
		this.wakeLock.acquire();
		if (isAnchor()) {
			this.surfaceReady = true;

			if (!liveController.isCameraEnabled()) {
				liveController.toggleCamera();
			}
			// 根据结果设摄像头状态，UI设置使能
			boolean isEnabled = liveController.isCameraEnabled();
			updateCameraTips();

			if (cameraErrorCode != 0) {
				showTip(isEnabled ? R.string.off_camera_failed
								: R.string.on_camera_failed);
				liveController.setCameraEnabled(false);
				updateCameraTips();
			}

			// 设置背景设备视频图层（设备摄像头采集视频）
			liveController.setVideoLayer(0);
		} else {
			requestView(anchorId);
		}
	}

	/**
	 * 本地摄像头打开事件
	 *
	 * @param event
	 *            事件结果
	 */
	public void onEvent(CameraCompleteEvent event) {
		// Ignored for the audience. On success while not paused, it binds anchorId, creates the
		// video view, sets the front camera, and starts the stream the first time autoStart is
		// true.
		LogUtils.debug(DEMOTAG,"EnableCameraCompleteEvent status " + liveController.isCameraEnabled());
		if (!isAnchor()) {
			return;
		}
		updateCameraTips();
		cameraErrorCode = event.errorCode;
		boolean isEnabled = event.autoStart;
		if (cameraErrorCode != 0) {
			showTip(isEnabled ? R.string.on_camera_failed
							: R.string.off_camera_failed);
		} else {
			if (!paused) {
				LogUtils.debug(DEMOTAG,"ACTION_ENABLE_CAMERA_COMPLETE anchorId " + anchorId);
				liveController.setAnchorId(anchorId);
				liveController.createVideoView(isEnabled, anchorId);// 以anchorId创建试图view
				switchCameraFacing(true);
				if (isEnabled && isAnchor()
						&& (!streamStarted)) {
					startLive();
					streamStarted = true;
				}
			}
		}
		// Reapplies the facing recorded by the last successful switch, since the camera came back
		// up facing front.
		if (!lastBackCamera) {
			LogUtils.debug(DEMOTAG," onSwitchCamera!!ACTION_ENABLE_CAMERA_COMPLETE and lastTime is backCamera :  " + liveController.isCameraPending());
			onSwitchCamera();
		}
	}

	/**
	 * Uses roomId as both the room and relation id and requests an HLS bypass stream. roomInfo is
	 * kept so stopStreamer can stop the same room.
	 */
	@Override
	protected void startStreamer() {
		// 房间信息
		roomInfo = TIMAvManager.getInstance().new RoomInfo();
		roomInfo.setRoomId(roomId); // roomId 即avRoomId
		roomInfo.setRelationId(roomId);

		// 流信息
		StreamParam streamParam = TIMAvManager.getInstance().new StreamParam();
		streamParam.setChannelName("test");
		streamParam.setEncode(StreamEncode.HLS);

        // 旁路直播
        TIMAvManager.getInstance().requestMultiVideoStreamerStart(roomInfo, streamParam,
                new StreamerStartCallback(this));
	}

	/**
	 * Skipped when startStreamer never ran; otherwise it stops the stream whose id is in
	 * streamerId.
	 */
	private void stopStreamer() {
		if (roomInfo != null) {
			TIMAvManager.getInstance().requestMultiVideoStreamerStop(roomInfo,
					Arrays.asList(streamerId), new StreamerStopCallback(this));
		}
	}

	/**
	 * 切换前后置摄像头事件
	 */
	public void onEvent(SwitchCameraCompleteEvent event) {
		// Records the new facing only on success, but applies event.frontCamera through
		// switchCameraFacing in both cases.
		LogUtils.debug(DEMOTAG," SwitchCameraCompleteEvent  " + liveController.isCameraPending());
		updateCameraTips();
		switchCameraErrorCode = event.errorCode;
		boolean isEnabled = event.frontCamera;
		if (switchCameraErrorCode != 0) {
			showTip(isEnabled ? R.string.switch_front_camera_failed
							: R.string.switch_back_camera_failed);
		} else {
			lastBackCamera = liveController.isFrontCamera();
			LogUtils.debug(DEMOTAG,"onSwitchCamera  " + lastBackCamera);
		}
		switchCameraFacing(isEnabled);
	}

	/**
	 * 切换本地摄像头是前置还是后置
	 */
	private void switchCameraFacing(boolean isEnabled) {
		// A device with one camera always gets false; for example, a request for true with
		// getNumberOfCameras() == 1 sets front camera to false.
		if (Camera.getNumberOfCameras() > 1) {
			liveController.setFrontCamera(isEnabled);
		} else {
			liveController.setFrontCamera(false);
		}
	}

}
