/*
 * Runs one live video room screen for either the anchor (broadcaster) or an audience member,
 * driving a shared AV SDK control object taken from the application. The anchor goes straight to
 * toLive; the surface-created broadcast then turns the camera on, and the first successful
 * EnableCameraCompleteEvent marks the room as live. An audience member first sees an entry
 * fragment under a 60 second timeout; liveEnterSuccess calls toLive, and the surface-created
 * broadcast leads to hostRequestView, which retries once a second until the anchor's view is
 * requested. Loading is cleared only after that request succeeds and a member list containing the
 * anchor has arrived, tracked by isEndpointEqualNull and isUpdateInfo.
 */
package org.rj.stars.live.qcloud.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.View;

import com.tencent.TIMCallBack;
import com.tencent.TIMValueCallBack;
import com.tencent.av.TIMAvManager;
import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;
import com.tencent.av.utils.PhoneStatusTools;

import java.util.Arrays;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.LiveInfo;
import org.rj.stars.live.BaseLiveActivity;
import org.rj.stars.live.LiveContext;
import org.rj.stars.live.event.EnableCameraCompleteEvent;
import org.rj.stars.live.event.SwitchCameraCompleteEvent;
import org.rj.stars.live.qcloud.EnterLiveCallback;
import org.rj.stars.live.qcloud.Util;
import org.rj.stars.live.qcloud.control.QavsdkControl;
import org.rj.stars.utils.LogUtil;

public class QLiveActivity extends BaseLiveActivity implements EnterLiveCallback {

    private static final String TAG = "QLiveActivity";

    /**
     * Audience loading window in milliseconds, 60 seconds; armed in afterOnCreate and cancelled in
     * removeLoading and onDestroy.
     */
    public static final int MAX_TIMEOUT = 60000;
    public static final int MSG_LIVE_TIMEOUT = 1;
    /**
     * Retry message posted by avEndpointRetry one second after a failed view request; its handler
     * calls hostRequestView again.
     */
    public static final int MSG_GET_ENDPOINT = 2;
    private EnterLiveFragment enterLiveFragment;

    private StarApplication mStarApplication;
    private QavsdkControl mQavsdkControl;
    /**
     * Set in onPause and cleared in onResume; while true, EnableCameraCompleteEvent skips
     * publishing local video.
     */
    private boolean mIsPaused = false;
    private boolean mIsSuccess = false;
    /**
     * Result code of the last camera on/off; a nonzero value makes onResume, onPause and
     * afterSurfaceCreated show a failure dialog.
     */
    private int mOnOffCameraErrorCode = 0;
    private int mSwitchCameraErrorCode = 0;
    /**
     * Changed only by a successful camera switch; when false, a completed camera enable repeats
     * the switch so the back camera is restored.
     */
    private boolean currentCameraIsFront = true;
    private OrientationEventListener mOrientationEventListener = null;
    private int mRotationAngle = 0;

    /**
     * One-element arrays allocated in toLive and reused for each view request; hostRequestView
     * writes index 0 and needs them allocated first.
     */
    private AVView[] mRequestViewList = null;
    private String[] mRequestIdentifierList = null;
    /**
     * Makes onAnchorLive run at most once, on the first successful camera enable.
     */
    private boolean isLiving = false;
    /**
     * Stays true until requestViewList returns 0; it both keeps the retry loop going and blocks
     * audience removeLoading.
     */
    private boolean isEndpointEqualNull = true;
    /**
     * Makes the first onStart skip re-enabling the camera, since afterSurfaceCreated enables it on
     * entry.
     */
    private boolean isFirstEnter = true;
    private TIMAvManager.RoomInfo roomInfo;
    private long streamChannelID;

    /**
     * Set once a member list from the SDK contains the anchor's id; the second condition for
     * audience removeLoading.
     */
    private boolean isUpdateInfo = false;
    /**
     * Set by registerBroadcastReceiver, which runs from toLive; an audience member who leaves
     * before entering never registers, so onDestroy checks this before unregistering.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Created on the thread that builds the activity; the callback handles the timeout and
     * endpoint retry messages.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LIVE_TIMEOUT:
                    try {
                        LogUtil.e(TAG,"live time out.");
                        // On timeout the chat room is left, the room is closed and the no-live
                        // state shown; any exception in these steps is only logged.
                        chatFragment.quitRoom();
                        doCloseLive();
                        onNoLive();
                    } catch (Exception e) {
                        LogUtil.e(TAG,"live time out error.", e);
                    }
                    break;
                case MSG_GET_ENDPOINT:
                    // The retry stops once a view request has succeeded, for the anchor, or while
                    // the activity is finishing.
                    if (isEndpointEqualNull && !isAnchor() && !isFinishing()) {
                        hostRequestView(anchorLiveUserId);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On each connectivity change the current network type is pushed to the control;
            // losing both mobile and Wi-Fi is only logged.
            ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            LogUtil.d(TAG,"WL_DEBUG netinfo mobile = " + (mobNetInfo != null && mobNetInfo.isConnected()) + ", wifi = " + (wifiNetInfo != null && wifiNetInfo.isConnected()));
            int networkType = Util.getNetWorkType(ctx);
            LogUtil.e(TAG,"WL_DEBUG connectionReceiver getNetWorkType = " + networkType);

            // Unlike toLive, a network type of 0 is passed through here too.
            mQavsdkControl.setNetType(networkType);
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                LogUtil.d(TAG,"WL_DEBUG connectionReceiver no network");
            }
        }
    };

    /**
     * 进入直播间
     */
    public static void gotoSee(Context context, LiveInfo room) {
        // Fills the static LiveContext before starting the screen; Integer.parseInt throws
        // NumberFormatException if the room id is not numeric.
        if (room == null) {
            LogUtil.e(TAG, "gotoSee liveInfo is null");
            throw new RuntimeException("gotoSee liveInfo is null");
        }
        LiveContext.liveId = room.getId();
        LiveContext.anchorUid = room.getUid();
        LiveContext.isAnchor = false;
        LiveContext.conversationId = room.getConvId();
        LiveContext.anchorLiveUserId = room.getLiveUserId() + "";
        LiveContext.roomNum = Integer.parseInt(room.getRoomId());
        LiveContext.roomNumStr = room.getRoomId();
        LiveContext.audiences = room.getAudiences();
        Intent intent = new Intent(context, QLiveActivity.class);
        // afterOnCreate forwards this "LiveInfo" extra to the entry fragment.
        intent.putExtra("LiveInfo", room);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_qcloud;
    }

    @Override
    protected final int getCloudType() {
        return 0;
    }

    @Override
    protected void doCloseLive() {
        // Orientation listener stopped first, then remote video cleared and the room exited.
        stopOrientationListener();
        if (mQavsdkControl != null) {
            mQavsdkControl.setRemoteHasVideo(false, roomNumStr, 0);
            mQavsdkControl.exitRoom();
        }
        // Released only when held, since releasing a reference-counted wake lock that is not held
        // throws; it is acquired in afterSurfaceCreated.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // The anchor also stops the stream push; the two roles set different result codes and call
        // different leave hooks.
        if (isAnchor()) {
            stopPushAction();
            setResult(10000);
            onAnchorLeave();
        } else {
            setResult(30000);
            if (mQavsdkControl != null) {
                mQavsdkControl.exitRoom();
            }
            onAudienceLeave();
        }
    }

    @Override
    protected void removeLoading() {
        // For an audience member, the ACTION_VIDEO_SHOW and members-list events each call this
        // method, and loading is removed by whichever of them arrives last; that call also cancels
        // the timeout.
        if (isAnchor()) {
            super.removeLoading();
        } else {
            LogUtil.d(TAG,"removeLoading isEndpointEqualNull:"+isEndpointEqualNull+" isUpdateInfo:"+isUpdateInfo);
            if (!isEndpointEqualNull && isUpdateInfo) {
                handler.removeMessages(MSG_LIVE_TIMEOUT);
                super.removeLoading();
            }
        }
    }

    @Override
    protected void afterOnCreate() {
        LogUtil.d(TAG,"WL_DEBUG onCreate start");
        mStarApplication = (StarApplication) getApplication();
        if (isAnchor()) {
            findViewById(R.id.layout_enter).setVisibility(View.GONE);
            toLive();
        } else {
            // The timeout is armed before the entry fragment is shown, so it also covers time
            // spent in the fragment.
            handler.sendEmptyMessageDelayed(MSG_LIVE_TIMEOUT,MAX_TIMEOUT);
            enterLiveFragment = new EnterLiveFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("LiveInfo", getIntent().getParcelableExtra("LiveInfo"));
            enterLiveFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.layout_enter, enterLiveFragment).commit();
        }
    }

    /**
     * Registers receivers, takes the control from the application and binds it to the GL view; if
     * the AV context is null the screen finishes before the request arrays are allocated.
     */
    private void toLive() {
        registerBroadcastReceiver();
        mQavsdkControl = mStarApplication.getQavsdkControl();

        int networkType = Util.getNetWorkType(ctx);
        LogUtil.d(TAG,"WL_DEBUG connectionReceiver onCreate = " + networkType);
        // A network type of 0 is not passed to the control here.
        if (networkType != 0) {
            mQavsdkControl.setNetType(Util.getNetWorkType(ctx));
        }
        if (mQavsdkControl.getAVContext() != null) {
            mQavsdkControl.onCreate(getApplication(), (GLRootView) findViewById(R.id.av_video_glview));
        } else {
            finish();
            return;
        }

        if (!isAnchor()) {
            // Audience requests one remote view; the anchor sets 0 later in afterSurfaceCreated.
            mQavsdkControl.setRequestCount(1);
        }
        LogUtil.d(TAG,"onCreate anchorId:" + anchorLiveUserId);
        mIsSuccess = false;
        // Size 1 matches the single anchor view requested by hostRequestView.
        mRequestIdentifierList = new String[1];
        mRequestViewList = new AVView[1];

        enableMic();

        registerOrientationListener();

    }

    @Override
    protected void onVolumeUp() {
        super.onVolumeUp();
        try {
            // Mic stays off for audience; an audience member still in the entry fragment has a
            // null control, so the NullPointerException is caught and logged.
            mQavsdkControl.getAVContext().getAudioCtrl().enableMic(isAnchor());
        } catch (Exception e) {
            LogUtil.e(TAG,"onVolumeUp error:", e);
        }
    }

    @Override
    protected void onVolumeDown() {
        super.onVolumeDown();
        // Mutes the mic once the volume reaches zero.
        if (getVolume() <= 0) {
            try {
                mQavsdkControl.getAVContext().getAudioCtrl().enableMic(false);
            } catch (Exception e) {
                LogUtil.e(TAG, "onVolumeDown error:", e);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isAnchor()) {
            // onStop turns the camera and mic off, so the anchor turns them back on when
            // returning; the first start is skipped.
            if (!isFirstEnter && !mQavsdkControl.getIsEnableCamera()) {
                mQavsdkControl.toggleEnableCamera();
            }
            isFirstEnter = false;
            mQavsdkControl.getAVContext().getAudioCtrl().enableMic(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
        if (mQavsdkControl != null) {
            mQavsdkControl.onResume();
        }
        LogUtil.i(TAG,"onResume switchCamera!! ");
        refreshCameraUI();
        // An on/off error still stored from an earlier attempt is shown again on resume.
        if (mOnOffCameraErrorCode != 0) {
            showWaittingDialog(R.string.on_camera_failed);
        }

        startOrientationListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            mIsPaused = true;
            if (mQavsdkControl != null) {
                mQavsdkControl.onPause();
            }
            LogUtil.i(TAG,"onPause switchCamera!! ");
            refreshCameraUI();
            if (mOnOffCameraErrorCode != 0) {
                showWaittingDialog(R.string.off_camera_failed);
            }

            stopOrientationListener();
        } catch (Exception e) {
            LogUtil.e(TAG,"onPause error.", e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mQavsdkControl != null) {
            // Turns the camera off when leaving the foreground; onStart restores it for the
            // anchor.
            if (mQavsdkControl.getIsEnableCamera()) {
                mQavsdkControl.toggleEnableCamera();
            }
            if (mQavsdkControl.getAVContext() != null)
                mQavsdkControl.getAVContext().getAudioCtrl().enableMic(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQavsdkControl != null) {
            mQavsdkControl.onDestroy();
        }
        // Pending timeout and retry messages are dropped so their callbacks never run after
        // destruction.
        handler.removeMessages(MSG_LIVE_TIMEOUT);
        handler.removeMessages(MSG_GET_ENDPOINT);
        // One flag covers both receivers because registerBroadcastReceiver registers them
        // together.
        if (isReceiverRegistered && mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (isReceiverRegistered && connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
        LogUtil.d(TAG,"WL_DEBUG onDestroy");
        closeWaittingDialog();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG,"onReceive action = " + action);
            // Ten actions are registered, but only these three are acted on.
            if (action.equals("org.rj.stars.ACTION_SURFACE_CREATED")) {
                LogUtil.d(TAG,"ACTION_SURFACE_CREATED");
                afterSurfaceCreated();
            } else if (action.equals("org.rj.stars.ACTION_VIDEO_SHOW")) {
                // Also sent by hostRequestView itself after a successful view request; marks
                // success and tries to remove loading.
                mQavsdkControl.setRemoteHasVideo(true, anchorLiveUserId, 0);
                mIsSuccess = true;
                closeWaittingDialog();
                onAudienceEnter();
                removeLoading();
                setMirror(true);
            } else if (action.equals("org.rj.stars.ACTION_ENDPOINTS_UPDATE_INFO")) {// SDK返回所有房间成员对象列表
                // Only the first list containing the anchor counts; for example members {"u1",
                // anchorLiveUserId} sets isUpdateInfo, while an empty or null array is ignored.
                if (!isUpdateInfo&&!isAnchor()) {
                    String[] members = intent.getStringArrayExtra("members");
                    LogUtil.d(TAG,"xxx members:" + members + " ," + (members != null && Arrays.asList(members).contains(anchorLiveUserId)));
                    if (members != null && members.length > 0 && Arrays.asList(members).contains(anchorLiveUserId)) {
                        isUpdateInfo = true;
                        //观众进入成功
                        removeLoading();
                    }
                }
            }
        }
    };

    private AVEndpoint.RequestViewListCompleteCallback mRequestViewListCompleteCallback = new AVEndpoint.RequestViewListCompleteCallback() {
        @Override
        protected void OnComplete(String[] identifierList, AVView[] avviewList, int count, int result) {
            // Only logs the result; success is judged from the return code of requestViewList.
            LogUtil.d(TAG,String.format("RequestViewListCompleteCallback identifierList:%s, viewList:%s, count:%s, result:%s", identifierList.length,avviewList.length,count,result));
            LogUtil.d(TAG,String.format("RequestViewListCompleteCallback identifierList:%s, viewList:%s, count:%s, result:%s", identifierList[0],avviewList[0],count,result));

        }
    };

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.rj.stars.ACTION_SURFACE_CREATED");
        filter.addAction("org.rj.stars.ACTION_VIDEO_SHOW");
        filter.addAction("org.rj.stars.ACTION_MEMBER_VIDEO_SHOW");
        filter.addAction("org.rj.stars.ACTION_VIDEO_CLOSE");
        filter.addAction("org.rj.stars.ACTION_ENDPOINTS_UPDATE_INFO");
        filter.addAction("org.rj.stars.ACTION_INSERT_ROOM_TO_SERVER_COMPLETE");
        filter.addAction("org.rj.stars.ACTION_INVITE_MEMBER_VIDEOCHAT");
        filter.addAction("org.rj.stars.ACTION_MEMBER_CHANGE");
        filter.addAction("org.rj.stars.ACTION_SHOW_VIDEO_MEMBER_INFO");
        filter.addAction("org.rj.stars.ACTION_CLOSE_MEMBER_VIDEOCHAT");
        registerReceiver(mBroadcastReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both receivers are registered with one flag raised for them.
        registerReceiver(connectionReceiver, filter1);
        isReceiverRegistered = true;
    }

    private void enableMic() {
        // Role decides the mic state: the anchor's mic is turned on and an audience member's is
        // turned off.
        if (isAnchor()) {// 主动打开mic
            mQavsdkControl.getAVContext().getAudioCtrl().enableMic(true);
        } else {// 主动关闭mic
            mQavsdkControl.getAVContext().getAudioCtrl().enableMic(false);
        }
    }

    /**
     * Does nothing once a request has succeeded; otherwise looks up the anchor's endpoint in the
     * multi-user room.
     */
    public void hostRequestView(String identifier) {
        LogUtil.d(TAG,"hostRequestView request "+identifier + " isAnchor:" + isAnchor());
        if (!isEndpointEqualNull) {
            LogUtil.d(TAG,"hostRequestView. Endpoint is not null.");
            return;
        }
        AVEndpoint endpoint = null;
        AVView view = null;
        if (mQavsdkControl!=null && mQavsdkControl.getAVContext() != null && mQavsdkControl.getAVContext().getRoom() != null) {
            endpoint = ((AVRoomMulti) mQavsdkControl.getAVContext().getRoom()).getEndpointById(identifier);
        }
        // A missing room or an endpoint that has not yet joined leads to a retry after one second.
        if (endpoint != null) {
            view = new AVView();
            view.videoSrcType = 1;
            view.viewSizeType = 1;

            mRequestViewList[0] = view;
            mRequestIdentifierList[0] = identifier;

            mRequestViewList[0].viewSizeType = 1;
            int retCode = AVEndpoint.requestViewList(mRequestIdentifierList, mRequestViewList, 1, mRequestViewListCompleteCallback);
            LogUtil.d(TAG,"hostRequestView retCode:" + retCode);
            // On success the flag stops further retries and ACTION_VIDEO_SHOW is broadcast; any
            // nonzero return code schedules a retry.
            if(retCode == 0) {
                isEndpointEqualNull = false;
                ctx.sendBroadcast(new Intent("org.rj.stars.ACTION_VIDEO_SHOW")
                        .putExtra("identifier", identifier)
                        .putExtra("videoSrcType", view.videoSrcType));
            } else {
                avEndpointRetry();
            }
        } else {
            LogUtil.w(TAG,"endpoint is null");
            avEndpointRetry();
        }
    }

    /**
     * Schedules one retry; hostRequestView reschedules on each failure, so the loop ends only on
     * success, finishing, or onDestroy removing the message.
     */
    private void avEndpointRetry() {
        LogUtil.w(TAG,"avEndpointRetry");
        if (isEndpointEqualNull) {
            handler.sendEmptyMessageDelayed(MSG_GET_ENDPOINT, 1000);
        }
    }

    @Override
    protected void doSwitchCamera() {
        // The state is read before toggling so the failure text names the intended target; for
        // example, while on the front camera, a failure reports that switching to the back camera
        // failed.
        boolean isFront = mQavsdkControl.getIsFrontCamera();
        LogUtil.d(TAG,"onSwitchCamera  " + isFront);
        mSwitchCameraErrorCode = mQavsdkControl.toggleSwitchCamera();
        LogUtil.d(TAG,"onSwitchCamera() switchCamera!!  " + mSwitchCameraErrorCode);
        refreshCameraUI();
        if (mSwitchCameraErrorCode != 0) {
            showWaittingDialog((isFront ? R.string.switch_back_camera_failed : R.string.switch_front_camera_failed));
            // Clears the in-switch flag after a failed switch so refreshCameraUI stops showing the
            // switching message.
            mQavsdkControl.setIsInSwitchCamera(false);
            refreshCameraUI();
        }
    }

    /**
     * Reads the control's camera flags and shows a progress dialog naming the coming state; for
     * example, an on/off in progress with the camera enabled shows the turning-off text.
     */
    private void refreshCameraUI() {
        if (mQavsdkControl != null) {
            boolean isEnable = mQavsdkControl.getIsEnableCamera();
            boolean isFront = mQavsdkControl.getIsFrontCamera();
            boolean isOnOffCamera = mQavsdkControl.getIsInOnOffCamera();
            boolean isSwitchCamera = mQavsdkControl.getIsInSwitchCamera();

            if (isOnOffCamera) {
                if (isEnable) {
                    showWaittingDialog(R.string.at_off_camera);
                } else {
                    showWaittingDialog(R.string.at_on_camera);
                }
            } else {
                closeWaittingDialog();
            }

            if (isSwitchCamera) {
                if (isFront) {
                    showWaittingDialog(R.string.at_switch_back_camera);
                } else {
                    showWaittingDialog(R.string.at_switch_front_camera);
                }
            } else {
                closeWaittingDialog();
            }
        }
    }

    /**
     * EnterLiveCallback
     */
    @Override
    public void liveEnterError() {
        // Entry callbacks: error and finish close the screen, while success continues into toLive.
        removeEnterLiveFragment();
        finish();
    }

    @Override
    public void liveEnterSuccess() {
        removeEnterLiveFragment();
        toLive();
    }

    @Override
    public void liveFinished() {
        removeEnterLiveFragment();
        finish();
    }

    /**
     * The null check makes repeated entry callbacks harmless.
     */
    private void removeEnterLiveFragment() {
        if(enterLiveFragment != null){
            getSupportFragmentManager().beginTransaction().remove(enterLiveFragment).commit();
            findViewById(R.id.layout_enter).setVisibility(View.GONE);
            enterLiveFragment = null;
        }
    }

    /**
     * Created once in toLive at the UI sensor rate, enabled in onResume, disabled in onPause and
     * doCloseLive; records whether the device is a tablet.
     */
    class VideoOrientationEventListener extends OrientationEventListener {
        boolean mbIsTablet = false;
        int mLastOrientation = -25;

        public VideoOrientationEventListener(Context context, int nRate) {
            super(context, nRate);
            mbIsTablet = PhoneStatusTools.isTablet(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {

        }
    }

    /**
     * Created lazily once; start and stop do nothing while it is null, as for an audience member
     * still in the entry fragment.
     */
    void registerOrientationListener() {
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new VideoOrientationEventListener(
                    getApplicationContext(), SensorManager.SENSOR_DELAY_UI);
        }

    }

    void startOrientationListener() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.enable();
        }
    }

    void stopOrientationListener() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    private void memberCloseAlertDialog() {
        LogUtil.e(TAG,"memberCloseAlertDialog");
        stopOrientationListener();
    }

    /**
     * Acquires the wake lock released in doCloseLive; the anchor's camera enable finishes
     * asynchronously in EnableCameraCompleteEvent, so the error code checked here comes from an
     * earlier attempt.
     */
    public void afterSurfaceCreated() {
        LogUtil.d(TAG,"SurfaceCreatedEvent");
        closeWaittingDialog();
        wakeLock.acquire();
        if (isAnchor()) {     //is anchor, open camera flow
            mIsSuccess = true;
            if (!mQavsdkControl.getIsEnableCamera()) {
                mQavsdkControl.toggleEnableCamera();
            }
            boolean isEnable = mQavsdkControl.getIsEnableCamera();
            refreshCameraUI();
            if (mOnOffCameraErrorCode != 0) {
                showWaittingDialog((isEnable ? R.string.off_camera_failed : R.string.on_camera_failed));
                mQavsdkControl.setIsInOnOffCamera(false);
                refreshCameraUI();
            }
            mQavsdkControl.setRequestCount(0);
        } else {
            // Audience starts the endpoint request and retry loop here.
            hostRequestView(anchorLiveUserId);
        }
    }

    /**
     * Anchor only: stores the result code; on success, while not paused, it publishes local video
     * under the anchor's id and starts the live state once.
     */
    public void onEvent(EnableCameraCompleteEvent event) {
        LogUtil.d(TAG,"EnableCameraCompleteEvent status " + mQavsdkControl.getIsEnableCamera());
        if (isAnchor()) {
            refreshCameraUI();
            mOnOffCameraErrorCode = event.resultCode;
            boolean isEnable = event.isEnable;
            if (mOnOffCameraErrorCode == 0) {
                if (!mIsPaused) {
                    LogUtil.d(TAG,"ACTION_ENABLE_CAMERA_COMPLETE anchorId " + anchorLiveUserId);
                    mQavsdkControl.setSelfId(anchorLiveUserId);
                    mQavsdkControl.setLocalHasVideo(isEnable,anchorLiveUserId);
                    setMirror(true);
                    if (isEnable && isAnchor() && !isLiving) {
                        onAnchorLive();
                        isLiving = true;
                    }
                }
            } else {
                showWaittingDialog((R.string.on_camera_failed));
            }

            // For example, if the anchor had switched to the back camera, going to the background
            // and returning re-enables the camera, and this repeats the switch.
            if (!currentCameraIsFront) {
                LogUtil.d(TAG," onSwitchCamera!!" + "ACTION_ENABLE_CAMERA_COMPLETE and lastTime is backCamera :  " + mQavsdkControl.getIsInOnOffCamera());
                doSwitchCamera();
            }
        }
    }

    @Override
    protected void startPushAction() {
        // Room id and relation id are both the room number; on success the returned channel id is
        // kept for stopPushAction.
        roomInfo = TIMAvManager.getInstance().new RoomInfo();
        roomInfo.setRoomId(roomNum);
        roomInfo.setRelationId(roomNum);
        TIMAvManager.StreamParam streamParam = TIMAvManager.getInstance().new StreamParam();
        streamParam.setChannelName("test");
        streamParam.setEncode(TIMAvManager.StreamEncode.HLS);
        TIMAvManager.getInstance().requestMultiVideoStreamerStart(roomInfo, streamParam, new TIMValueCallBack<TIMAvManager.StreamRes>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG,"startPushAction error " + i + " : " + s);
            }

            @Override
            public void onSuccess(TIMAvManager.StreamRes streamRes) {
                List<TIMAvManager.LiveUrl> liveUrls = streamRes.getUrls();
                LogUtil.w(TAG,"startPushAction success:" + liveUrls.toString());
                streamChannelID = streamRes.getChnlId();
            }
        });
    }

    private void stopPushAction() {
        // Runs only if a push was started; streamChannelID stays 0 if the start callback never
        // succeeded.
        if(roomInfo != null){
            TIMAvManager.getInstance().requestMultiVideoStreamerStop(roomInfo, Arrays.asList(streamChannelID), new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    LogUtil.e(TAG,"stopPushAction stop error " + i + " : " + s);
                }

                @Override
                public void onSuccess() {
                    LogUtil.w(TAG,"stopPushAction stop success");
                }
            });
        }
    }

    public void onEvent(SwitchCameraCompleteEvent event) {
        LogUtil.d(TAG," SwitchCameraCompleteEvent  " + mQavsdkControl.getIsInOnOffCamera());
        refreshCameraUI();
        // A failure picks its message from event.isFront; only a success updates
        // currentCameraIsFront from the control, and the mirror follows event.isFront either way.
        mSwitchCameraErrorCode = event.resultCode;
        boolean isFront = event.isFront;

        if (mSwitchCameraErrorCode != 0) {
            showWaittingDialog((isFront ? R.string.switch_front_camera_failed : R.string.switch_back_camera_failed));
        } else {
            currentCameraIsFront = mQavsdkControl.getIsFrontCamera();
            LogUtil.d(TAG,"onSwitchCamera  " + currentCameraIsFront);
        }
        setMirror(isFront);
    }

    private void setMirror(boolean isMirror) {
        // With one camera the mirror is always off, whatever is requested.
        if (Camera.getNumberOfCameras() > 1) {// 前后摄像头都存在，即支持镜像视频的设置
            mQavsdkControl.setMirror(isMirror);
        } else {// 只有一个摄像头时，一定不用镜像视频画面
            mQavsdkControl.setMirror(false);
        }
    }
}
