/*
 * The broadcaster's live screen. It binds the camera, microphone and HLS stream push to the shared
 * LiveController. afterOnCreate registers a surface receiver and binds the video view, finishing
 * the activity if there is no AV context; otherwise it posts message 11, and cancelTimer reposts
 * 11 every 500 ms while enabling the microphone fails. Camera results arrive through the onEvent
 * handlers: a successful enable starts the anchor stream once, and onLiveReady requests the HLS
 * push. closeLive reports the room state, exits the room, releases the wake lock, stops the push
 * through resumeChat and sets result 10000.
 */
package com.ralsania.lib.live.qcloud.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;

import com.tencent.av.TIMAvManager;
import com.tencent.av.opengl.ui.GLRootView;
import com.ralsania.lib.R;
import com.ralsania.lib.live.event.CameraCompleteEvent;
import com.ralsania.lib.live.event.SwitchCameraCompleteEvent;
import com.ralsania.lib.live.qcloud.QCloudUtils;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.LogUtils;

import java.util.Arrays;

public class LiveAnchorActivity extends BaseQLiveActivity {
    /**
     * Starts at 10 and is set to 0 in onDestroy; package-visible for the callback classes.
     */
    int pendingDestroyFlag = 10;
    /**
     * Passed as the only stream id when resumeChat asks for the push to stop.
     */
    long streamId;

    /**
     * Created in onLiveReady; while it is null, resumeChat sends no stop request.
     */
    private TIMAvManager.RoomInfo roomInfo;
    /**
     * Reset to 10 on every onResume.
     */
    int resumeRetries = 10;

    /**
     * Result of the last CameraCompleteEvent, where 0 means success; sendHeartbeat shows a toast
     * when it is nonzero.
     */
    private int cameraStatus = 0;
    private int switchResult = 0;
    /**
     * Guards startAnchor so it runs at most once per activity, even when the camera is enabled
     * again after a disable or resume.
     */
    private boolean streamStarted = false;

    /**
     * If enableMic(true) reports failure, message 11 is posted again after 500 ms, so enabling is
     * retried through micHandler.
     */
    final void cancelTimer() {
        // 麦克风打开失败时延迟重试
        if (!qavsdkControl.getAVContext().getAudioCtrl().enableMic(true)) {
            micHandler.sendEmptyMessageDelayed(11, 500);
        }
    }

    Handler micHandler = new Handler(new AnchorHandlerCallback(this));

    @Override
    protected void afterOnCreate() {
        super.afterOnCreate();
        initLayoutListener();
        int networkType = QCloudUtils.getNetType(context);
        LogUtils.debug(LiveAnchorActivity.class.getSimpleName(), "WL_DEBUG connectionReceiver onCreate = " + networkType);
        // A network type of 0 leaves the controller's net type unchanged.
        if (networkType != 0) {
            qavsdkControl.setNetType(QCloudUtils.getNetType(context));
        }
        // Without an AV context the activity finishes; the null check below repeats the test and
        // also shows an error toast.
        if (qavsdkControl.getAVContext() != null)
            qavsdkControl.initVideoView(getApplication(), (GLRootView) findViewById(R.id.av_video_glview));
        else {
            finish();
        }
        // Role 1 is set only when this user is not the anchor; sendHeartbeat later sets role 0.
        if (!isAnchor())
            qavsdkControl.setRole(1);
        LogUtils.debug(LiveAnchorActivity.class.getSimpleName(), "onCreate anchorId:" + liveUserId);
        inactive = false;
        if (qavsdkControl.getAVContext() == null) {
            LogUtils.error(LiveAnchorActivity.class.getSimpleName(), "afterOnCreate mQavsdkControl.getAVContext() == null");
            ScreenUtils.toast(R.string.live_create_error);
            finish();
        } else if (qavsdkControl.getAVContext().getAudioCtrl() == null) {
            LogUtils.error(LiveAnchorActivity.class.getSimpleName(), "afterOnCreate mQavsdkControl.getAVContext().getAudioCtrl() == null");
            ScreenUtils.toast(R.string.live_create_error);
            finish();
        } else {
            // Message 11 is posted only when both the AV context and its audio control exist.
            micHandler.sendEmptyMessage(11);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_qcloud_anchor;
    }

    private void initLayoutListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralsania.lib.ACTION_SURFACE_CREATED");
        registerReceiver(surfaceReceiver, filter);
    }

    private BroadcastReceiver surfaceReceiver = new AnchorSurfaceReceiver(this);

    /**
     * The current camera is read before toggling, so a failure message names the camera in use
     * before the switch. A nonzero return clears the controller's in-switch flag at once.
     */
    @Override
    protected void switchCamera() {
        boolean curCamera = qavsdkControl.getCurrentCamera();
        LogUtils.debug(LiveAnchorActivity.class.getSimpleName(), "onSwitchCamera  " + curCamera);
        switchResult = qavsdkControl.toggleSwitchCamera();
        LogUtils.debug(LiveAnchorActivity.class.getSimpleName(), "onSwitchCamera() switchCamera!!  " + switchResult);
        if (switchResult != 0) {
            showMessage(curCamera ? R.string.switch_back_camera_failed : R.string.switch_front_camera_failed);
            qavsdkControl.setInSwitchCamera(false);
        }
    }

    /**
     * Acquires the wake lock, marks the screen inactive and turns the camera on if it is off. It
     * toasts if the last camera event failed, then sets role 0.
     */
    protected void sendHeartbeat() {
        wakeLock.acquire();
        inactive = true;
        if (!qavsdkControl.isCameraEnabled()) {
            qavsdkControl.toggleEnableCamera();
        }
        boolean camera = qavsdkControl.isCameraEnabled();
        if (cameraStatus != 0) {
            ScreenUtils.toast(camera ? R.string.off_camera_failed : R.string.on_camera_failed);
            qavsdkControl.setInToggleCamera(false);
        }
        qavsdkControl.setRole(0);
    }

    /**
     * The room state is reported before exitRoom. The wake lock is released only if held, because
     * releasing an unheld reference-counted lock throws. The push is stopped before the result is
     * set and anchorLeave runs.
     */
    @Override
    protected void closeLive() {
        int avRole = 0;
        qavsdkControl.reportRoomState(false, roomIdText, avRole);
        qavsdkControl.exitRoom();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        resumeChat();
        setResult(10000);
        anchorLeave();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pendingDestroyFlag = 0;
        if (surfaceReceiver != null) {
            unregisterReceiver(surfaceReceiver);
        }

    }

    /**
     * The camera setup runs only on success and while not paused. An enable result starts the
     * stream once, and a disable result turns the camera back on if it is off. A failure shows a
     * message chosen by the isEnable flag. Success or failure, a false backCamera triggers
     * switchCamera.
     */
    public void onEvent(CameraCompleteEvent event) {
        LogUtils.debug(LiveAnchorActivity.class.getSimpleName(), "EnableCameraCompleteEvent status " + qavsdkControl.isCameraEnabled());
        cameraStatus = event.result;
        boolean isEnable = event.isEnable;
        if (cameraStatus == 0) {
            if (!paused) {
                LogUtils.debug(LiveAnchorActivity.class.getSimpleName(), "ACTION_ENABLE_CAMERA_COMPLETE anchorId " + liveUserId);
                //自己的ID
                qavsdkControl.setSelfIdentifier(liveUserId);
                qavsdkControl.setLocalVideo(isEnable, liveUserId);
                closeLiveService(true);
                LogUtils.warn("LiveAnchorActivity", "EnableCameraCompleteEvent isEnable:" + isEnable);
                if (isEnable) {
                    if (!streamStarted) {
                        startAnchor();
                        streamStarted = true;
                    }
                } else {
                    if (!qavsdkControl.isCameraEnabled()) {
                        qavsdkControl.toggleEnableCamera();
                    }
                }
            }
        } else {
            showMessage(isEnable ? R.string.on_camera_failed : R.string.off_camera_failed);
        }
        if (!backCamera) {
            LogUtils.debug(LiveAnchorActivity.class.getSimpleName(), " onSwitchCamera!!"
                    + "ACTION_ENABLE_CAMERA_COMPLETE and lastTime is backCamera :  "
                    + qavsdkControl.getCameraState());
            switchCamera();
        }
    }

    /**
     * 开始录播
     */
    @Override
    protected void onLiveReady() {
        LogUtils.debug(LiveAnchorActivity.class.getSimpleName(), "startPushAction");
        roomInfo = TIMAvManager.getInstance().new RoomInfo();
        roomInfo.setRoomId(roomId);
        roomInfo.setRelationId(roomId);
        TIMAvManager.StreamParam info = TIMAvManager.getInstance().new StreamParam();
        info.setChannelName("" + roomId);
        info.setEncode(TIMAvManager.StreamEncode.HLS);
        TIMAvManager.getInstance().requestMultiVideoStreamerStart(roomInfo, info, new PushStartCallback(this));
    }

    private void resumeChat() {
        if (roomInfo != null) {
            TIMAvManager.getInstance().requestMultiVideoStreamerStop(roomInfo,
                    Arrays.asList(streamId), new PushStopCallback(this));
        }
    }

    /**
     * The local backCamera shadows the field. The field is updated from the controller only on
     * success, while closeLiveService receives the event's flag in both outcomes.
     */
    public void onEvent(SwitchCameraCompleteEvent event) {
        LogUtils.debug(LiveAnchorActivity.class.getSimpleName(), " SwitchCameraCompleteEvent  " + qavsdkControl.getCameraState());
        switchResult = event.result;
        boolean backCamera = event.backCamera;
        if (switchResult != 0) {
            showMessage(backCamera ? R.string.switch_front_camera_failed : R.string.switch_back_camera_failed);
        } else {
            this.backCamera = qavsdkControl.getCurrentCamera();
            LogUtils.debug(LiveAnchorActivity.class.getSimpleName(), "onSwitchCamera  " + this.backCamera);
        }
        closeLiveService(backCamera);
    }


    /**
     * super.onResume has already resumed the controller. The camera is then turned on if off, and
     * microphone enabling restarts through cancelTimer.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!qavsdkControl.isCameraEnabled()) {
            qavsdkControl.toggleEnableCamera();
        }
        resumeRetries = 10;
        cancelTimer();
    }


}
