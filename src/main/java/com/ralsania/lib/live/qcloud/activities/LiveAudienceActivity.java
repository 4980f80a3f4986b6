/*
 * The viewer's live screen. gotoSee stores the LiveInfo in LiveConfig and starts the activity.
 * afterOnCreate schedules a 60-second message 1 and adds EnterLiveFragment, which reports back
 * through the EnterLiveCallback methods. On success the fragment is removed and cancelTimer
 * registers the video receiver, binds the video view, sets role 1 and mutes the microphone.
 * hostRequestView then requests the anchor's video, retrying every second through message 2 until
 * a request succeeds. Loading is removed only once a view request has succeeded and infoUpdated is
 * true.
 */
package com.ralsania.lib.live.qcloud.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;
import com.ralsania.lib.R;
import com.ralsania.lib.beans.LiveInfo;
import com.ralsania.lib.live.LiveConfig;
import com.ralsania.lib.live.qcloud.EnterLiveCallback;
import com.ralsania.lib.live.qcloud.QCloudUtils;
import com.ralsania.lib.utils.ImageLoader2;
import com.ralsania.lib.utils.LogUtils;

public class LiveAudienceActivity extends BaseQLiveActivity implements EnterLiveCallback {
    /**
     * A null LiveInfo is logged and then throws RuntimeException before anything is stored or
     * started.
     */
    public static void gotoSee(Context context, LiveInfo liveInfo) {
        if (liveInfo == null) {
            LogUtils.error("LiveAudienceActivity", "gotoSee liveInfo is null");
            throw new RuntimeException("gotoSee liveInfo is null");
        }
        LiveConfig.setLiveInfo(liveInfo, false);
        Intent intent = new Intent(context, LiveAudienceActivity.class);
        context.startActivity(intent);
    }

    private EnterLiveFragment enterFragment;

    /**
     * Stays true until requestViewList returns 0. It gates both the retries in resumeChat and the
     * removal of loading.
     */
    boolean endpointNull = true;
    /**
     * Package-visible flag that removeLoading requires to be true.
     */
    boolean infoUpdated = false;

    @Override
    protected void afterOnCreate() {
        super.afterOnCreate();
        // Message 1 is removed in removeLoading, onShowCover and onDestroy. It is delivered only
        // if none of them runs within a minute.
        retryHandler.sendEmptyMessageDelayed(1, 60 * 1000);
        enterFragment = EnterLiveFragment.newInstance();
        getSupportFragmentManager().a()
                .a(R.id.layout_enter, enterFragment)
                .a();
    }


    /**
     * Registers videoReceiver for three actions, including ACTION_VIDEO_SHOW, which
     * hostRequestView itself broadcasts.
     */
    private void sendHeartbeat() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralsania.lib.ACTION_SURFACE_CREATED");
        filter.addAction("com.ralsania.lib.ACTION_VIDEO_SHOW");
        filter.addAction("com.ralsania.lib.ACTION_ENDPOINTS_UPDATE_INFO");
        registerReceiver(videoReceiver, filter);
    }

    /**
     * Returns before any setup while finishing. Otherwise it allocates the one-slot arrays that
     * hostRequestView fills, so it must run before the first view request.
     */
    private void cancelTimer() {
        if (!isFinishing()) {
            sendHeartbeat();
        } else {
            return;
        }
        int networkType = QCloudUtils.getNetType(context);
        LogUtils.debug("LiveAudienceActivity", "WL_DEBUG connectionReceiver onCreate = " + networkType);
        if (networkType != 0) {
            qavsdkControl.setNetType(QCloudUtils.getNetType(context));
        }
        if (qavsdkControl.getAVContext() != null)
            qavsdkControl.initVideoView(getApplication(), (GLRootView) findViewById(R.id.av_video_glview));
        else {
            finish();
            return;
        }
        qavsdkControl.setRole(1);
        LogUtils.debug("LiveAudienceActivity", "onCreate anchorId:" + liveUserId);
        inactive = false;
        endpointIds = new String[1];
        remoteViews = new AVView[1];
        // The viewer's microphone is always disabled here.
        qavsdkControl.getAVContext().getAudioCtrl().enableMic(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_qcloud_audience;
    }

    @Override
    protected void switchCamera() {
        LogUtils.debug("LiveAudienceActivity", "doSwitchCamera do nothing");
    }

    @Override
    protected void closeLive() {
        int role = 0;
        qavsdkControl.reportRoomState(false, roomIdText, role);
        qavsdkControl.exitRoom();
        // 释放WakeLock
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Result 30000 marks the viewer's exit, as 10000 does the anchor's.
        setResult(30000);
        if (qavsdkControl != null) {
            qavsdkControl.exitRoom();
        }
        audienceLeave();
    }

    /**
     * Set in onEnterSuccess; onDestroy unregisters videoReceiver only when this is true.
     */
    private boolean liveStarted = false;

    /**
     * Holds the screen on and requests the anchor's video by liveUserId.
     */
    final void initLayoutListener() {
        wakeLock.acquire();
        hostRequestView(liveUserId);
    }

    private BroadcastReceiver videoReceiver = new AudienceVideoReceiver(this);

    private AVView[] remoteViews = null;
    private String[] endpointIds = null;

    /**
     * Returns at once after a successful request. A null endpoint means the controller, context or
     * room is missing, or the id was not found; in each case the retry in resumeChat is scheduled.
     * Exactly one view is requested, for index 0 of both arrays. A nonzero return code also
     * retries. A zero return marks the endpoint found and broadcasts ACTION_VIDEO_SHOW with the
     * identifier and source type.
     */
    public void hostRequestView(String faceid) {
        LogUtils.debug(LiveAudienceActivity.class.getSimpleName(), "hostRequestView request " + faceid + " isAnchor:" + isAnchor());
        if (!endpointNull) {
            LogUtils.debug(LiveAudienceActivity.class.getSimpleName(), "hostRequestView. Endpoint is not null.");
            return;
        }
        AVEndpoint endpoint = null;
        if (qavsdkControl != null && qavsdkControl.getAVContext() != null && qavsdkControl.getAVContext().getRoom() != null) {
            endpoint = ((AVRoomMulti) qavsdkControl.getAVContext().getRoom()).getEndpointById(faceid);
        }
        if (endpoint == null) {
            LogUtils.warn(LiveAudienceActivity.class.getSimpleName(), "endpoint is null");
            resumeChat();
            return;
        }
        AVView remoteHostView = new AVView();
        remoteHostView.videoSrcType = 1;
        remoteHostView.viewSizeType = 1;
        remoteViews[0] = remoteHostView;
        endpointIds[0] = faceid;
        remoteViews[0].viewSizeType = 1;
        int retCode = AVEndpoint.requestViewList(endpointIds, remoteViews, 1, viewListCallback);
        LogUtils.debug(LiveAudienceActivity.class.getSimpleName(), "hostRequestView retCode:" + retCode);
        if (retCode != 0) {
            resumeChat();
        } else {
            endpointNull = false;
            context.sendBroadcast(new Intent("com.ralsania.lib.ACTION_VIDEO_SHOW")
                    .putExtra("identifier", faceid)
                    .putExtra("videoSrcType", remoteHostView.videoSrcType));
        }
    }

    private Handler retryHandler = new Handler(new AudienceHandlerCallback(this));

    private AVEndpoint.RequestViewListCompleteCallback viewListCallback = new ViewListCompleteCallback(this);

    /**
     * Schedules message 2 after one second only while no view request has succeeded.
     */
    private void resumeChat() {
        LogUtils.warn(LiveAudienceActivity.class.getSimpleName(), "avEndpointRetry");
        if (endpointNull) {
            retryHandler.sendEmptyMessageDelayed(2, 1000);
        }
    }


    @Override
    protected void removeLoading() {
        LogUtils.debug(LiveAudienceActivity.class.getSimpleName(),
                "removeLoading isEndpointEqualNull:" + endpointNull + " isUpdateInfo:" + infoUpdated);
        // Both conditions must hold; only then is the 60-second message 1 cancelled and loading
        // removed.
        if (!endpointNull && infoUpdated) {
            retryHandler.removeMessages(1);
            super.removeLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both pending messages are dropped so their handlers do not run after the activity is
        // destroyed.
        retryHandler.removeMessages(1);
        retryHandler.removeMessages(2);
        try {
            // The unregister is wrapped in a try because the receiver may not be registered, and
            // the resulting exception is only logged.
            if (liveStarted && videoReceiver != null) {
                unregisterReceiver(videoReceiver);
            }
        } catch (Exception ex) {
            LogUtils.error(LiveAudienceActivity.class.getSimpleName(), "unregisterReceiver error");
        }
    }

    @Override
    public void onEnterFailed() {
        pauseChat();
        finish();
    }

    @Override
    public void onEnterSuccess() {
        // liveStarted is set before cancelTimer, so onDestroy attempts the unregister even when
        // cancelTimer returned early.
        liveStarted = true;
        pauseChat();
        cancelTimer();
    }

    /**
     * Cancels the timeout, calls finishLive and removes the entry fragment. super.removeLoading is
     * called directly, bypassing the two-flag check in this class's override. It then shows the
     * cover image, center-cropped with a default drawable, and a notice. Concatenating with ""
     * turns a null title or name into the text "null".
     */
    @Override
    public void onShowCover() {
        retryHandler.removeMessages(1);
        finishLive(true, false);
        pauseChat();
        super.removeLoading();
        ImageView imageView = new ImageView(this);
        ViewGroup layoutCover = (ViewGroup) findViewById(R.id.layout_cover);
        layoutCover.setVisibility(View.VISIBLE);
        layoutCover.addView(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader2.displayImage(imageView, LiveConfig.coverUrl, R.drawable.default_image);
        AudiencePrepareCallback.showNotice("" + LiveConfig.liveTitle, "" + LiveConfig.anchorName);
    }

    /**
     * Removes the fragment once and hides its container; clearing enterFragment makes later calls
     * no-ops. Nothing is done while finishing.
     */
    private void pauseChat() {
        if (enterFragment != null && !isFinishing()) {
            getSupportFragmentManager().a().a(enterFragment).b();
            findViewById(R.id.layout_enter).setVisibility(View.GONE);
            enterFragment = null;
        }
    }
}
