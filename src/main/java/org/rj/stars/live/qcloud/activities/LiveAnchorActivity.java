/*
 * Runs the broadcaster side of a live room. After creation it hands the network type and GL view
 * to mQavsdkControl and turns the microphone on. It then waits for a surface-created broadcast
 * before switching the camera on. Camera enable and switch results come back as event objects, and
 * the first successful enable calls onAnchorLive. Push streaming is requested from TIMAvManager as
 * an HLS stream named after the room number, and failures are retried every 500 ms through the
 * handler. The room info and channel id from the last attempt are used to stop the stream when the
 * live closes.
 */
package org.rj.stars.live.qcloud.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.tencent.TIMCallBack;
import com.tencent.TIMValueCallBack;
import com.tencent.av.TIMAvManager;
import com.tencent.av.opengl.ui.GLRootView;

import java.util.Arrays;

import org.rj.stars.R;
import org.rj.stars.live.event.EnableCameraCompleteEvent;
import org.rj.stars.live.event.SwitchCameraCompleteEvent;
import org.rj.stars.live.qcloud.Util;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

public class LiveAnchorActivity extends BaseQLiveActivity {
    private static final String TAG = "LiveAnchorActivity";
    /**
     * Replaced by each startPushAction call and read by stopPushAction; while it is null no stop
     * request is sent.
     */
    private TIMAvManager.RoomInfo roomInfo;
    /**
     * Channel id from the last successful push start, sent as the only element of the stop list.
     */
    private long streamChannelID;
    /**
     * Remaining push retry budget, decremented before it is checked: starting at 10, the handler
     * re-runs startPushAction for values 9 down to 1 and gives up when it reaches 0.
     */
    private int pushRetryCount = 10;

    public static final int MSG_LIVE_PUSH = 10;
    private int mOnOffCameraErrorCode = 0;
    private int mSwitchCameraErrorCode = 0;
    /**
     * Ensures onAnchorLive runs only on the first successful enable, not on later re-enables such
     * as after onResume.
     */
    private boolean isLiving = false;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive once the activity is finishing are dropped, so no push restart
            // starts during close.
            if (!isFinishing()) {
                switch (msg.what) {
                    case MSG_LIVE_PUSH:
                        pushRetryCount--;
                        if (pushRetryCount <= 0) {
                            LogUtil.w(TAG, "live push retry too much");
                        } else {
                            startPushAction();
                        }
                        break;

                }
            }
            return false;
        }
    });

    @Override
    protected void afterOnCreate() {
        super.afterOnCreate();
        registerBroadcastReceiver();
        int netType = Util.getNetWorkType(ctx);
        LogUtil.d(TAG, "WL_DEBUG connectionReceiver onCreate = " + netType);
        // A network type of 0 is not passed on; any other value is.
        if (netType != 0) {
            mQavsdkControl.setNetType(Util.getNetWorkType(ctx));
        }
        // Without an AV context the screen finishes and returns here, before the microphone step,
        // which dereferences the context.
        if (mQavsdkControl.getAVContext() != null) {
            mQavsdkControl.onCreate(getApplication(), (GLRootView) findViewById(R.id.av_video_glview));
        } else {
            finish();
            return;
        }
        // A non-anchor gets a request count of 1 here, and afterSurfaceCreated later resets it to
        // 0.
        if (!isAnchor()) {
            mQavsdkControl.setRequestCount(1);
        }

        LogUtil.d(TAG, "onCreate anchorId:" + anchorLiveUserId);

        mIsSuccess = false;

        // The microphone is enabled for the broadcaster; the viewer screen disables it in toLive.
        mQavsdkControl.getAVContext().getAudioCtrl().enableMic(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_qcloud_anchor;
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // This string must match the one compared in mBroadcastReceiver.
        intentFilter.addAction("org.rj.stars.ACTION_SURFACE_CREATED");
        this.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void doSwitchCamera() {
        boolean isFront = mQavsdkControl.getIsFrontCamera();

        LogUtil.d(TAG, "onSwitchCamera  " + isFront);
        // toggleSwitchCamera returns an immediate code, and a non-zero value is handled here; the
        // completion event has its own handler.
        mSwitchCameraErrorCode = mQavsdkControl.toggleSwitchCamera();
        LogUtil.d(TAG, "onSwitchCamera() switchCamera!!  " + mSwitchCameraErrorCode);
        if (mSwitchCameraErrorCode != 0) {
            // The message names the target camera: from the front camera the failure concerns the
            // back one. The in-switch flag is cleared so a later switch can be tried.
            showWaittingDialog(isFront ? R.string.switch_back_camera_failed : R.string.switch_front_camera_failed);
            mQavsdkControl.setIsInSwitchCamera(false);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "onReceive action = " + action);
            if (action.equals("org.rj.stars.ACTION_SURFACE_CREATED")) {
                LogUtil.d(TAG, "ACTION_SURFACE_CREATED");
                afterSurfaceCreated();
            }
        }
    };

    /**
     * Holds the wake lock for the session, marks success and turns the camera on if it is off. The
     * error check reads the code stored by the last enable event, not a result of this toggle.
     */
    protected void afterSurfaceCreated() {
        wakeLock.acquire();
        mIsSuccess = true;
        if (!mQavsdkControl.getIsEnableCamera()) {
            mQavsdkControl.toggleEnableCamera();
        }
        boolean isEnable = mQavsdkControl.getIsEnableCamera();
        if (mOnOffCameraErrorCode != 0) {
            Utils.showToast(isEnable ? R.string.off_camera_failed : R.string.on_camera_failed);
            mQavsdkControl.setIsInOnOffCamera(false);
        }
        // Undoes the request count of 1 set in afterOnCreate for a non-anchor.
        mQavsdkControl.setRequestCount(0);
    }

    @Override
    protected void doCloseLive() {
        // Teardown order: clear remote video, leave the room, release the wake lock only if held
        // (releasing an unheld lock throws), stop the push, then return result 10000 and report
        // the anchor leaving.
        mQavsdkControl.setRemoteHasVideo(false, roomNumStr, 0);
        mQavsdkControl.exitRoom();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        stopPushAction();

        setResult(10000);
        onAnchorLeave();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Zeroing the budget makes any retry message that still runs log and stop instead of
        // pushing again.
        pushRetryCount = 0;
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * On success while not paused, binds local video to anchorLiveUserId and mirrors the preview.
     * An enable starts the live once; a disable turns the camera back on if the control reports it
     * off. Whatever the result, if the last camera was the back one, a switch is issued to return
     * to it.
     */
    public void onEvent(EnableCameraCompleteEvent event) {
        LogUtil.d(TAG, "EnableCameraCompleteEvent status " + mQavsdkControl.getIsEnableCamera());
        this.mOnOffCameraErrorCode = event.resultCode;
        boolean isEnable = event.isEnable;

        if (this.mOnOffCameraErrorCode == 0) {
            if (!mIsPaused) {
                LogUtil.d(TAG, "ACTION_ENABLE_CAMERA_COMPLETE anchorId " + anchorLiveUserId);
                mQavsdkControl.setSelfId(anchorLiveUserId);
                mQavsdkControl.setLocalHasVideo(isEnable, anchorLiveUserId);
                this.setMirror(true);

                LogUtil.w(TAG, "EnableCameraCompleteEvent isEnable:" + isEnable);
                if (isEnable) {
                    if (!isLiving) {
                        onAnchorLive();
                        isLiving = true;
                    }
                } else {
                    if (!mQavsdkControl.getIsEnableCamera()) {
                        mQavsdkControl.toggleEnableCamera();
                    }
                }
            }
        } else {
            showWaittingDialog(R.string.on_camera_failed);
        }

        if (!currentCameraIsFront) {
            LogUtil.d(TAG, " onSwitchCamera!!ACTION_ENABLE_CAMERA_COMPLETE and lastTime is backCamera :  " + mQavsdkControl.getIsInOnOffCamera());
            doSwitchCamera();
        }
    }


    @Override
    protected void startPushAction(){
        LogUtil.d(TAG, "startPushAction");
        // A fresh RoomInfo is built on each attempt, with room id and relation id both set to
        // roomNum.
        roomInfo = TIMAvManager.getInstance().new RoomInfo();
        roomInfo.setRoomId(roomNum);
        roomInfo.setRelationId(roomNum);

        TIMAvManager.StreamParam streamParam = TIMAvManager.getInstance().new StreamParam();
        streamParam.setChannelName("" + roomNum);
        // The channel name is the room number as text, e.g. room 1234 gives "1234".
        streamParam.setEncode(TIMAvManager.StreamEncode.HLS);
        TIMAvManager.getInstance().requestMultiVideoStreamerStart(roomInfo, streamParam, new TIMValueCallBack<TIMAvManager.StreamRes>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG, "startPushAction error " + i + " : " + s);
                // Retries go through the handler so that pushRetryCount limits them and they stop
                // once the screen is finishing.
                handler.sendEmptyMessageDelayed(MSG_LIVE_PUSH, 500);
            }

            @Override
            public void onSuccess(TIMAvManager.StreamRes streamRes) {
                try {
                    // Only the first URL is used; a missing or empty URL list throws here and
                    // leads to the same 500 ms retry as an error.
                    String url = streamRes.getUrls().get(0).getUrl();
                    LogUtil.d(TAG, "startPushAction success. streamChnID:" + streamRes.getChnlId() + " url:" + url);
                    streamChannelID = streamRes.getChnlId();
                    pushActionCallback(url);
                }catch (Exception e){
                    LogUtil.e(TAG,"startPushAction exception:",e);
                    handler.sendEmptyMessageDelayed(MSG_LIVE_PUSH, 500);
                }
            }
        });
    }

    private void stopPushAction() {
        if (roomInfo != null) {
            // Both outcomes are only logged, so a failed stop does not block leaving.
            TIMAvManager.getInstance().requestMultiVideoStreamerStop(roomInfo, Arrays.asList(new Long[]{streamChannelID}), new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    LogUtil.e(TAG, "stopPushAction stop error " + i + " : " + s);
                }

                @Override
                public void onSuccess() {
                    LogUtil.w(TAG, "stopPushAction stop success");
                }
            });
        }
    }

    /**
     * 摄像头切换完成后会收到这事件
     *
     * @param event
     */
    public void onEvent(SwitchCameraCompleteEvent event) {
        // On failure the message names the target camera from the event. On success the camera
        // reported by the control is stored in currentCameraIsFront, which the enable handler uses
        // to go back to the back camera. Mirroring follows the event's isFront in both cases.
        LogUtil.d(TAG, " SwitchCameraCompleteEvent  " + mQavsdkControl.getIsInOnOffCamera());
        this.mSwitchCameraErrorCode = event.resultCode;
        boolean isFront = event.isFront;
        if (this.mSwitchCameraErrorCode != 0) {
            showWaittingDialog(isFront ? R.string.switch_front_camera_failed : R.string.switch_back_camera_failed);
        } else {
            this.currentCameraIsFront = mQavsdkControl.getIsFrontCamera();
            LogUtil.d(TAG, "onSwitchCamera  " + currentCameraIsFront);
        }
        this.setMirror(isFront);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is turned on again whenever the screen returns and the control reports it
        // off.
        if (!mQavsdkControl.getIsEnableCamera()) {
            this.mQavsdkControl.toggleEnableCamera();
        }
    }
}
