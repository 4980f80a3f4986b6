/*
 * Brings a viewer into a live broadcast. It gets the live's details from the server and checks
 * that the live is still running. If the audio/video SDK is not yet logged in, it logs in first;
 * then it starts entering the AV room and joining the chat conversation together. The SDK reports
 * finished steps by broadcast, and failed steps are retried through the Handler, with a counter
 * for each step and one 15-second timeout for the whole entry. Once both the room and the
 * conversation succeed, it copies the live's details into LiveContext, opens LiveAudienceActivity
 * and closes itself; an error it cannot recover from shows a toast and closes the screen.
 */
package org.rj.stars.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.tencent.TIMManager;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.BaseActivity;
import org.rj.stars.beans.LiveInfo;
import org.rj.stars.live.qcloud.Util;
import org.rj.stars.live.qcloud.activities.LiveAudienceActivity;
import org.rj.stars.live.qcloud.control.QavsdkControl;
import org.rj.stars.services.LiveService;
import org.rj.stars.services.result.ResultCode;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

public class EnterLiveActivity extends BaseActivity {

    private int liveId;
    private LiveInfo liveInfo;
    private String bg;

    private LiveService liveService;

    /**
     * Opens the screen with full live details, so preCheck skips the server lookup and only checks
     * the live's state.
     */
    public static void enterLive(Context ctx, LiveInfo liveInfo) {
        Intent intent = new Intent(ctx, EnterLiveActivity.class);
        intent.putExtra("liveInfo", liveInfo);
        ctx.startActivity(intent);
    }

    /**
     * Opens the screen with only an id, and getLiveInfo fetches the details; an id of zero or less
     * makes onCreate close at once.
     */
    public static void enterLive(Context ctx, int liveId) {
        Intent intent = new Intent(ctx, EnterLiveActivity.class);
        intent.putExtra("liveId", liveId);
        ctx.startActivity(intent);
    }

    private LiveLoadingFragment liveLoadingFragment;

    private static final String TAG = "EnterLiveActivity";
    public static final int MSG_LIVE_TIMEOUT = 1;
    public static final int MSG_INIT_CONTEXT = 2;
    public static final int MSG_ENTER_ROOM = 3;
    public static final int MSG_ENTER_CONVERSATION = 4;
    /**
     * Overall limit of 15 000 ms for the whole entry; the MSG_LIVE_TIMEOUT posted in onCreate
     * fires after it unless a success, an error, a manual close or onStop removes it first.
     */
    public static final int MAX_TIMEOUT = 15 * 1000;

    /**
     * Holds the last AV result code from either broadcast; zero means success and any other value
     * triggers a retry.
     */
    private int mCreateRoomErrorCode = 0;
    private QavsdkControl qavsdkControl;

    /**
     * Delay in ms before a retry after an exception or a failed conversation join; failures
     * reported by broadcast are retried with no delay.
     */
    public static final int RETRY_DELAY = 500;

    /**
     * Each counter is decremented before it is checked, so starting from 5 a step is tried again
     * four times (at 4, 3, 2, 1), and the fifth retry message ends the entry with liveEnterError.
     */
    private int initContextRetryCount = 5;
    private int enterRoomRetryCount = 5;
    private int imRetryCount = 5;

    /**
     * Static, so it outlives this instance: only the first successful entry in the process pauses
     * one second before switching screens.
     */
    private static boolean isFirst = true;
    /**
     * Counts finished parallel steps; the room entry and the conversation join each add one, and
     * reaching 2 completes the entry.
     */
    private int synCount = 0;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Drops messages that arrive after the screen began closing, so no retry or error
            // toast runs on a closing activity.
            if (isFinishing()) {
                return false;
            }
            switch (msg.what) {
                case MSG_LIVE_TIMEOUT:
                    LogUtil.e(TAG, "enter live time out");
                    liveEnterError();
                    break;

                case MSG_INIT_CONTEXT:
                    initContextRetryCount--;
                    if (initContextRetryCount <= 0) {
                        LogUtil.w(TAG, "initContext retry too much");
                        liveEnterError();
                    } else {
                        initContext();
                    }
                    break;

                case MSG_ENTER_ROOM:
                    enterRoomRetryCount--;
                    if (enterRoomRetryCount <= 0) {
                        LogUtil.w(TAG, "enterRoom retry too much");
                        liveEnterError();
                    } else {
                        enterRoom();
                    }
                    break;

                case MSG_ENTER_CONVERSATION:
                    imRetryCount--;
                    if (imRetryCount <= 0) {
                        LogUtil.w(TAG, "im retry too much");
                        liveEnterError();
                    } else {
                        enterConversation();
                    }

            }

            return false;
        }
    });

    private void liveRetry() {
        LogUtil.w(TAG, "liveRetry");
        if (qavsdkControl != null) {
            try {
                qavsdkControl.exitRoom();
                qavsdkControl.stopContext();
            } catch (Exception e) {
                LogUtil.e(TAG, "liveRetry error:", e);
            }
        }
        try {
            Thread.sleep(RETRY_DELAY * 5);
        } catch (Exception e) {

        }
        initContext();
    }

    private void liveEnterError() {
        // Cancels the timeout first so it cannot trigger this method again, then leaves the room
        // and stops the SDK context so the SDK is not left inside the room.
        handler.removeMessages(MSG_LIVE_TIMEOUT);
        if (qavsdkControl != null) {
            try {
                qavsdkControl.exitRoom();
                qavsdkControl.stopContext();
            } catch (Exception e) {
                LogUtil.e(TAG, "liveRetry error:", e);
            }
        }
        Utils.showToast(R.string.live_enter_error);
        removeLoading();
        finish();
    }

    /**
     * Runs when the server answers LIVE_10802; unlike liveEnterError it does not touch the SDK
     * room or context.
     */
    private void liveFinished() {
        handler.removeMessages(MSG_LIVE_TIMEOUT);
        Utils.showToast(R.string.live_end);
        removeLoading();
        finish();
    }

    private void liveEnterSuccess() {
        if (isFinishing()) {
            return;
        }
        // Called once when the room broadcast succeeds and once when the conversation join
        // succeeds. For example, if the join finishes first, synCount goes from 0 to 1 and nothing
        // happens; the room success then makes it 2 and the switch goes ahead.
        synCount++;
        if (synCount >= 2) {
            LogUtil.d(TAG, "go to QLiveActivity");
            handler.removeMessages(MSG_LIVE_TIMEOUT);
            if (isFirst) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }
                isFirst = false;
            }
            // LiveContext is the hand-off to LiveAudienceActivity, so it must be filled before
            // startActivity; getRoomId must hold a decimal integer or parseInt throws.
            LiveContext.liveId = liveInfo.getId();
            LiveContext.anchorUid = liveInfo.getUid();
            LiveContext.isAnchor = false;
            LiveContext.conversationId = liveInfo.getConvId();
            LiveContext.anchorLiveUserId = "" + liveInfo.getLiveUserId();
            LiveContext.roomNum = Integer.parseInt(liveInfo.getRoomId());
            LiveContext.roomNumStr = liveInfo.getRoomId();
            LiveContext.audiences = liveInfo.getAudiences();
            startActivity(new Intent(this, LiveAudienceActivity.class));
            finish();
            removeLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_live);
        // Starts the overall timeout before any network work, so even a server call that never
        // answers ends the attempt.
        handler.sendEmptyMessageDelayed(MSG_LIVE_TIMEOUT, MAX_TIMEOUT);

        // baseActivity must be set here, before the receiver is registered and before preCheck,
        // because both use it as their Context.
        baseActivity = this;
        qavsdkControl = StarApplication.getInstance().getQavsdkControl();

        liveService = StarApplication.mRestAdapterNew.create(LiveService.class);
        liveInfo = getIntent().getParcelableExtra("liveInfo");
        if (liveInfo == null) {
            liveId = getIntent().getIntExtra("liveId", 0);
            bg = getIntent().getStringExtra("bg");
            // Without details or a positive id there is nothing to enter; this return also skips
            // registering the receiver, which is why onDestroy guards the unregister.
            if (liveId <= 0) {
                finish();
                return;
            }
        } else {
            liveId = liveInfo.getId();
        }

        // The end of the SDK context start and the end of room creation arrive as these broadcasts
        // and drive the next steps.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.rj.stars.ACTION_START_CONTEXT_COMPLETE");
        intentFilter.addAction("org.rj.stars.ACTION_ROOM_CREATE_COMPLETE");
        intentFilter.addAction("org.rj.stars.ACTION_CLOSE_ROOM_COMPLETE");
        baseActivity.registerReceiver(mBroadcastReceiver, intentFilter);

        liveLoadingFragment = new LiveLoadingFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_loading, liveLoadingFragment).commit();
        preCheck();

        findViewById(R.id.layout_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual close leaves the room and stops the context like liveEnterError, but
                // shows no toast and does not remove the loading fragment.
                handler.removeMessages(MSG_LIVE_TIMEOUT);
                if (qavsdkControl != null) {
                    try {
                        qavsdkControl.exitRoom();
                        qavsdkControl.stopContext();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "liveRetry error:", e);
                    }
                }
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels the timeout, so it does not end an entry running in the
        // background; retry messages stay queued.
        handler.removeMessages(MSG_LIVE_TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Zeroed counters send any retry message that still arrives to the give-up branch instead
        // of starting another attempt.
        imRetryCount = 0;
        initContextRetryCount = 0;
        enterRoomRetryCount = 0;
        liveLoadingFragment = null;
        if (mBroadcastReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, as when onCreate returned early.
            try {
                baseActivity.unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {

            }
        }
    }

    public void initLive() {
        // Only cloud type 0 is supported here; any other value closes the screen with a mismatch
        // toast.
        if (liveInfo.getCloudType() != 0) {
            Utils.showToast(R.string.live_no_match);
            finish();
        } else if (LiveContext.isLogin) {
            enterRoom();
            enterConversation();
        } else {        //登录成功后才能进入房间、聊天
            getLivePrepareInfo();
        }
    }

    private void checkState() {
        // Used when details were passed in, and a success means the live can be joined. paramError
        // and error close without a toast; other codes go to the default ServiceResult handling,
        // and the pending timeout still stands.
        liveService.liveState(liveId, new ServiceResult<Object>(this) {
            @Override
            public void success(Object o) {
                initLive();
            }

            @Override
            public void paramError(String msg) {
                LogUtil.e(TAG, "liveState paramError:" + msg);
                finish();
            }

            @Override
            public void otherCode(int code) {
                if (code == ResultCode.LIVE_10802) {
                    liveFinished();
                } else {
                    super.otherCode(code);
                }
            }

            @Override
            public void error() {
                LogUtil.e(TAG, "liveState error");
                finish();
            }
        });
    }

    private void preCheck() {
        if (!Util.isNetworkAvailable(baseActivity)) {
            Utils.showToast(R.string.no_network);
            finish();
        } else if (liveInfo == null) {
            getLiveInfo();
        } else {
            checkState();
        }
    }

    private void getLiveInfo() {
        // The fetched details fill the empty liveInfo; apart from a finished live, every failure
        // also runs the base handling and then closes through liveEnterError.
        liveService.getLiveInfo(liveId, new ServiceResult<LiveInfo>(this) {
            @Override
            public void success(LiveInfo _liveInfo) {
                liveInfo = _liveInfo;
                initLive();
            }

            @Override
            public void error() {
                super.error();
                liveEnterError();
            }

            @Override
            public void otherCode(int code) {
                switch (code) {
                    case ResultCode.LIVE_10802:
                        liveFinished();
                        break;

                    default:
                        super.otherCode(code);
                        liveEnterError();
                }
            }
        });
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "BroadcastReceiver action:" + action);

            if (action.equals("org.rj.stars.ACTION_START_CONTEXT_COMPLETE")) {
                LogUtil.d(TAG, "ACTION_START_CONTEXT_COMPLETE");
                // The SDK puts its result in av_error_result; a missing extra reads as 0 and
                // counts as success.
                mCreateRoomErrorCode = intent.getIntExtra("av_error_result", 0);
                if (mCreateRoomErrorCode == 0) { //启动sdk成功后进入房间
                    LogUtil.d(TAG, "enterRoom");
                    enterRoom();
                    enterConversation();
                } else {  //启动sdk失败

                    LogUtil.e(TAG, "av login error:" + mCreateRoomErrorCode);
                    // Sent with no delay, so a failed start is tried again at once until its
                    // counter runs out.
                    handler.sendEmptyMessage(MSG_INIT_CONTEXT);
                }
            } else if (action.equals("org.rj.stars.ACTION_ROOM_CREATE_COMPLETE")) { //进入房间结束
                LogUtil.d(TAG, "create room complete");
                mCreateRoomErrorCode = intent.getIntExtra("av_error_result", 0);
                if (mCreateRoomErrorCode == 0) { //进入房间成功
                    liveEnterSuccess();
                } else {    //进入房间失败
                    LogUtil.e(TAG, "create room error. code:" + mCreateRoomErrorCode);
                    // Retries enterRoom at once through the handler, which uses the room counter.
                    handler.sendEmptyMessage(MSG_ENTER_ROOM);
                }
            }
        }
    };

    private BaseActivity baseActivity;

    private void getLivePrepareInfo() {
        // Called only when not logged in; a success only starts initContext, and the response body
        // is not used.
        liveService.audiencePrepare(liveInfo.getId(), new ServiceResult<LiveService.LivePrepareInfo>(baseActivity) {
            @Override
            public void success(LiveService.LivePrepareInfo livePrepareInfo) {
                LogUtil.d(TAG, "getLivePrepareInfo success");
                initContext();
            }

            @Override
            public void otherCode(int code) {
                switch (code) {
                    case ResultCode.LIVE_10802:
                        liveFinished();
                        break;

                    default:
                        super.otherCode(code);
                        liveEnterError();
                }
            }
        });
    }

    private void enterConversation() {
        try {
            // Joins the live's conversation through the client of the current chat user; a failure
            // reported in the callback and an exception thrown while setting up both retry after
            // RETRY_DELAY.
            String selfId = ChatManager.getInstance().getSelfId();
            AVIMConversation conv = AVIMClient.getInstance(selfId).getConversation(liveInfo.getConvId());
            conv.join(new AVIMConversationCallback() {

                @Override
                public void done(AVIMException e) {
                    if (e == null) {
                        LogUtil.d(TAG, "enterConversation done");
                        liveEnterSuccess();
                    } else {
                        LogUtil.e(TAG, "enterConversation 1 error:", e);
                        handler.sendEmptyMessageDelayed(MSG_ENTER_CONVERSATION, RETRY_DELAY);
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "enterConversation 2 error:", e);
            handler.sendEmptyMessageDelayed(MSG_ENTER_CONVERSATION, RETRY_DELAY);
        }
    }

    private void initContext() {
        LogUtil.d(TAG, "initContext");

        // The result of startContext arrives later through ACTION_START_CONTEXT_COMPLETE, so only
        // a thrown exception is retried here; the login uses the liveUserId and sig held in
        // LiveContext.
        qavsdkControl.setNetType(Util.getNetWorkType(this));
        try {
            TIMManager.getInstance().init(StarApplication.getInstance());
            int retCode = StarApplication.getInstance().getQavsdkControl().startContext(LiveContext.liveUserId, LiveContext.sig);
            LogUtil.d(TAG, "login return code:" + retCode);
        } catch (Exception e) {
            LogUtil.e(TAG, "error", e);
            handler.sendEmptyMessageDelayed(MSG_INIT_CONTEXT, RETRY_DELAY);
        }
    }

    private void enterRoom() {
        if (Util.isNetworkAvailable(baseActivity)) {
            LogUtil.d(TAG, "qavsdkControl.enterRoom");
            // The room id string must parse as an integer. With no network only a toast is shown
            // and no retry is queued, which leaves the end of the attempt to the timeout.
            qavsdkControl.enterRoom(Integer.parseInt(liveInfo.getRoomId()), false);
        } else {
            Utils.showToast(R.string.no_network);
        }
    }

    private void removeLoading() {
        // The null check makes later calls do nothing, since the success path and both closing
        // paths each try to remove the loading fragment.
        if (liveLoadingFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(liveLoadingFragment).commit();
            liveLoadingFragment = null;
        }
    }

}
