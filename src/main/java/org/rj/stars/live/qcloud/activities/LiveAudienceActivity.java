/*
 * Runs the viewer side of a live room. gotoSee fills the shared LiveContext fields from a LiveInfo
 * and starts this screen, which shows an entry fragment and arms a 60-second timeout. The
 * EnterLiveCallback methods then finish the screen, set up the AV control and receivers, or show
 * the ended-live cover. When the surface is created, the screen requests a view of the anchor's
 * endpoint, retrying every second until it succeeds, and then broadcasts video show. The loading
 * view is removed and the timeout cancelled only after both the view request succeeds and a
 * member-update broadcast lists the anchor.
 */
package org.rj.stars.live.qcloud.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;

import java.util.Arrays;

import org.rj.stars.R;
import org.rj.stars.beans.LiveInfo;
import org.rj.stars.live.LiveContext;
import org.rj.stars.live.qcloud.EnterLiveCallback;
import org.rj.stars.live.qcloud.Util;
import org.rj.stars.utils.ImageLoader;
import org.rj.stars.utils.LogUtil;

public class LiveAudienceActivity extends BaseQLiveActivity implements EnterLiveCallback {
    private static final String TAG = "LiveAudienceActivity";
    public static final int MSG_LIVE_TIMEOUT = 1;
    public static final int MSG_GET_ENDPOINT = 2;
    //最大超时时间,60秒为最大等待进入房间时长
    public static final int MAX_TIMEOUT = 60 * 1000;
    /**
     * Delay in milliseconds between endpoint view retries in avEndpointRetry.
     */
    public static final int RETRY_TIME_DELAY = 1000;

    private EnterLiveFragment enterLiveFragment;
    /**
     * Stays true until requestViewList for the anchor returns 0. While it is true, hostRequestView
     * keeps retrying and removeLoading keeps waiting.
     */
    private boolean isEndpointEqualNull = true;
    /**
     * Set once a member-update broadcast lists the anchor; this is the second condition for
     * removing the loading view.
     */
    private boolean isUpdateInfo = false;
    /**
     * The receiver is registered in toLive, not in afterOnCreate, so onDestroy unregisters it only
     * when this is true.
     */
    private boolean isLiveEnterSuccess = false;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                    // Closing the chat, the room and showing the no-live state are wrapped
                    // together, so a failure in teardown is only logged.
                    case MSG_LIVE_TIMEOUT:
                        try {
                            LogUtil.e(TAG, "live time out.");
                            chatFragment.quitRoom();
                            doCloseLive();
                            onNoLive();
                        } catch (Exception e) {
                            LogUtil.e(TAG, "live time out error.", e);
                        }
                        break;
                    case MSG_GET_ENDPOINT:
                        // Retries run only while no view has been obtained, only for viewers, and
                        // only while the screen is open.
                        if (isEndpointEqualNull && !isAnchor() && !isFinishing()) {
                            hostRequestView(anchorLiveUserId);
                        }
                        break;
                }
            }
            return false;
        }
    });

    /**
     * One-element arrays allocated in toLive; hostRequestView writes index 0, so toLive must run
     * first.
     */
    private AVView[] mRequestViewList = null;
    private String[] mRequestIdentifierList = null;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "onReceive action = " + action);
            if (action.equals("org.rj.stars.ACTION_SURFACE_CREATED")) {
                LogUtil.d(TAG, "ACTION_SURFACE_CREATED");
                afterSurfaceCreated();
            } else if (action.equals("org.rj.stars.ACTION_VIDEO_SHOW")) {
                // hostRequestView sends this action itself after a successful request, so this
                // branch runs once the anchor's view is granted.
                mQavsdkControl.setRemoteHasVideo(true, anchorLiveUserId, 0);

                mIsSuccess = true;
                closeWaittingDialog();

                onAudienceEnter();
                removeLoading();
                setMirror(false);

            } else if (action.equals("org.rj.stars.ACTION_ENDPOINTS_UPDATE_INFO")) {
                // Runs at most once: the first member list that contains anchorLiveUserId sets the
                // flag and tries to remove the loading view.
                if (!isUpdateInfo && !isAnchor()) {
                    String[] members = intent.getStringArrayExtra("members");
                    if (members != null && members.length > 0) {
                        if(Arrays.asList(members).contains(anchorLiveUserId)){
                            isUpdateInfo = true;
                            removeLoading();
                        }
                    }
                }
            }
        }
    };

    private AVEndpoint.RequestViewListCompleteCallback mRequestViewListCompleteCallback = new AVEndpoint.RequestViewListCompleteCallback() {
        // Only logs the returned counts; success is judged from the return code of
        // requestViewList.
        protected void OnComplete(String[] identifierList, AVView[] viewList, int count, int result) {
            LogUtil.d(TAG, String.format("RequestViewListCompleteCallback identifierList:%s, viewList:%s, count:%s, result:%s", identifierList.length, viewList
                    .length, count, result));
        }
    };

    /**
     * Sets the static LiveContext fields before launch so the new screen reads this live's data. A
     * null liveInfo throws. getRoomId must be a decimal integer string, or parseInt throws before
     * the screen starts.
     */
    public static void gotoSee(Context context, LiveInfo liveInfo) {
        if(liveInfo == null){
            LogUtil.e(TAG, "gotoSee liveInfo is null");
            throw new RuntimeException("gotoSee liveInfo is null");
        }
        LiveContext.liveId = liveInfo.getId();
        LiveContext.anchorUid = liveInfo.getUid();
        LiveContext.isAnchor = false;
        LiveContext.conversationId = liveInfo.getConvId();
        LiveContext.anchorLiveUserId = "" + liveInfo.getLiveUserId();
        LiveContext.roomNum = Integer.parseInt(liveInfo.getRoomId());
        LiveContext.roomNumStr = liveInfo.getRoomId();
        LiveContext.audiences = liveInfo.getAudiences();

        Intent intent = new Intent(context, LiveAudienceActivity.class);
        intent.putExtra("LiveInfo", liveInfo);
        context.startActivity(intent);
    }

    @Override
    protected void afterOnCreate() {
        super.afterOnCreate();
        // The timeout is cancelled by removeLoading once both flags are set, by liveFinished, or
        // in onDestroy; otherwise after 60 s it closes the live.
        handler.sendEmptyMessageDelayed(MSG_LIVE_TIMEOUT, MAX_TIMEOUT);
        enterLiveFragment = EnterLiveFragment.getInstance(getIntent().getParcelableExtra("LiveInfo"));
        getSupportFragmentManager().beginTransaction().add(R.id.layout_enter, enterLiveFragment).commit();
        // The same parcelable goes to the entry fragment and to liveInfo, which liveFinished uses
        // for the cover and the chat message.
        liveInfo = getIntent().getExtras().getParcelable("LiveInfo");
    }


    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.rj.stars.ACTION_SURFACE_CREATED");
        intentFilter.addAction("org.rj.stars.ACTION_VIDEO_SHOW");
        intentFilter.addAction("org.rj.stars.ACTION_ENDPOINTS_UPDATE_INFO");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Does the same setup as the broadcaster screen but keeps the microphone off and leaves the
     * request count at 1. It does nothing if the screen is already finishing.
     */
    private void toLive() {
        if (!isFinishing()) {
            registerBroadcastReceiver();
            int netType = Util.getNetWorkType(ctx);
            LogUtil.d(TAG, "WL_DEBUG connectionReceiver onCreate = " + netType);
            if (netType != 0) {
                mQavsdkControl.setNetType(Util.getNetWorkType(ctx));
            }
            if (mQavsdkControl.getAVContext() != null) {
                mQavsdkControl.onCreate(getApplication(), (GLRootView) findViewById(R.id.av_video_glview));
            } else {
                finish();
                return;
            }
            mQavsdkControl.setRequestCount(1);

            LogUtil.d(TAG, "onCreate anchorId:" + anchorLiveUserId);

            mIsSuccess = false;
            mRequestIdentifierList = new String[1];
            mRequestViewList = new AVView[1];
            mQavsdkControl.getAVContext().getAudioCtrl().enableMic(false);

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_live_qcloud_audience;
    }

    @Override
    protected void doSwitchCamera() {
        // Viewers have no local camera, so switching is a no-op.
        LogUtil.d(TAG, "doSwitchCamera do nothing");
    }

    @Override
    protected void doCloseLive() {
        mQavsdkControl.setRemoteHasVideo(false, roomNumStr, 0);
        mQavsdkControl.exitRoom();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Result 30000 marks a viewer exit, against 10000 from the broadcaster screen.
        setResult(30000);

        if (mQavsdkControl != null) {
            mQavsdkControl.exitRoom();
        }
        onAudienceLeave();
    }


    /**
     * Holds the wake lock while watching and makes the first view request. Later tries come from
     * MSG_GET_ENDPOINT.
     */
    private void afterSurfaceCreated() {
        wakeLock.acquire();
        hostRequestView(anchorLiveUserId);
    }

    /**
     * Returns at once if a view was already obtained. Otherwise it looks up the endpoint in the
     * current room and requests one view with source type 1 and size type 1. On code 0 it clears
     * the flag and broadcasts video show with the identifier. A missing room or endpoint, or a
     * non-zero code, schedules another try: if the endpoint is absent at 0 s, tries follow at 1 s,
     * 2 s and so on, until it appears or the 60 s timeout closes the live.
     */
    public void hostRequestView(String identifier) {
        LogUtil.d(TAG, "hostRequestView request " + identifier + " isAnchor:" + isAnchor());
        if (!isEndpointEqualNull) {
            LogUtil.d(TAG, "hostRequestView. Endpoint is not null.");
        } else {
            AVEndpoint endpoint = null;
            if (mQavsdkControl != null && mQavsdkControl.getAVContext() != null && mQavsdkControl.getAVContext().getRoom() != null) {
                // getRoom is cast to AVRoomMulti because endpoint lookup by id is called on that
                // type.
                endpoint = ((AVRoomMulti) mQavsdkControl.getAVContext().getRoom()).getEndpointById(identifier);
            }
            if (endpoint != null) {
                AVView view = new AVView();
                view.videoSrcType = 1;
                view.viewSizeType = 1;
                mRequestViewList[0] = view;
                mRequestIdentifierList[0] = identifier;
                mRequestViewList[0].viewSizeType = 1;
                int retCode = AVEndpoint.requestViewList(mRequestIdentifierList, mRequestViewList, 1, mRequestViewListCompleteCallback);
                LogUtil.d(TAG, "hostRequestView retCode:" + retCode);
                if (retCode != 0) {
                    avEndpointRetry();
                } else {
                    this.isEndpointEqualNull = false;
                    this.ctx.sendBroadcast(new Intent("org.rj.stars.ACTION_VIDEO_SHOW").putExtra("identifier", identifier).putExtra("videoSrcType", view.videoSrcType));
                }
            } else {
                LogUtil.w(TAG, "endpoint is null");
                avEndpointRetry();
            }
        }
    }

    private void avEndpointRetry() {
        LogUtil.w(TAG, "avEndpointRetry");
        // Once a view is obtained no more retries are queued, and any pending message is ignored
        // by the same check in the handler.
        if (this.isEndpointEqualNull) {
            handler.sendEmptyMessageDelayed(MSG_GET_ENDPOINT, RETRY_TIME_DELAY);
        }
    }

    @Override
    protected void removeLoading() {
        LogUtil.d(TAG, "removeLoading isEndpointEqualNull:" + isEndpointEqualNull + " isUpdateInfo:" + isUpdateInfo);
        // Both conditions are needed: a granted view without the member update, or the reverse,
        // leaves the loading view and the timeout in place.
        if (!isEndpointEqualNull && isUpdateInfo) {
            handler.removeMessages(MSG_LIVE_TIMEOUT);
            super.removeLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed so that neither a timeout nor a retry runs after
        // destruction.
        handler.removeMessages(MSG_LIVE_TIMEOUT);
        handler.removeMessages(MSG_GET_ENDPOINT);
        if (isLiveEnterSuccess) {
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
            }
        }
    }

    @Override
    public void liveEnterError() {
        removeEnterLiveFragment();
        finish();
    }

    @Override
    public void liveEnterSuccess() {
        // Mirrors toLive, which registers the receiver only when the screen is not finishing.
        this.isLiveEnterSuccess = !isFinishing();
        removeEnterLiveFragment();
        toLive();
    }

    @Override
    public void liveFinished() {
        // Cancels the timeout, leaves the room and drops the entry fragment, then calls the base
        // removeLoading directly to skip the two-flag check. An image built in code shows the
        // live's cover, with a default image as fallback.
        handler.removeMessages(MSG_LIVE_TIMEOUT);
        leftRoom();
        removeEnterLiveFragment();
        super.removeLoading();

        ImageView iv = new ImageView(this);
        ViewGroup layoutCover = (ViewGroup) findViewById(R.id.layout_cover);
        layoutCover.setVisibility(View.VISIBLE);
        layoutCover.addView(iv);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.loadImage(iv, liveInfo.getCoverUrl(), R.drawable.default_image);
        chatFragment.sendFinish(liveInfo);
    }

    /**
     * Sets the field to null so a second call does nothing, and hides the container the fragment
     * was in.
     */
    private void removeEnterLiveFragment(){
        if(enterLiveFragment != null){
            getSupportFragmentManager().beginTransaction().remove(enterLiveFragment).commit();
            findViewById(R.id.layout_enter).setVisibility(View.GONE);
            enterLiveFragment = null;
        }
    }
}
