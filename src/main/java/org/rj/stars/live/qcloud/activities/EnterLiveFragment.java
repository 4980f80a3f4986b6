/*
 * Takes an audience member into a live room in stages and reports the outcome to the host activity
 * through EnterLiveCallback. onCreate registers a broadcast receiver and calls preCheck, which
 * checks the network and then asks the server for the live's state. initLive then either enters
 * the room and conversation at once, if already logged in, or fetches prepare info and starts the
 * AV context. The context-started broadcast starts both the room entry and the IM conversation
 * join, and each one reports to liveEnterSuccess. Failed stages retry through the handler until
 * their budget runs out, and then liveEnterError ends entry.
 */
package org.rj.stars.live.qcloud.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.tencent.TIMManager;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.LiveInfo;
import org.rj.stars.fragments.BaseFragment;
import org.rj.stars.live.LiveContext;
import org.rj.stars.live.qcloud.EnterLiveCallback;
import org.rj.stars.live.qcloud.Util;
import org.rj.stars.live.qcloud.control.QavsdkControl;
import org.rj.stars.services.LiveService;
import org.rj.stars.services.result.ResultCode;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

/**
 * 进入直播间的初始化Fragment
 */
public class EnterLiveFragment extends BaseFragment {

    private static final String TAG = "EnterLiveFragment";

    /** 重试延时 */
    public static final int RETRY_DELAY = 500;


    /** 是否首次进入 */
    private static boolean isFirst = true;

    /**
     * Retry budgets. Each retry message decrements its count before anything else, so a count of 5
     * gives four retries after the first attempt, and the fifth failure reports an error.
     */
    private int initContextRetryCount = 5;

    private int enterRoomRetryCount = 5;

    private int imRetryCount = 5;

    /**
     * Counts completed stages (room created, conversation joined). Entry finishes when it reaches
     * 2.
     */
    private int synCount = 0;

    /**
     * Error code from the latest AV broadcast extra; 0 means success.
     */
    private int mCreateRoomErrorCode = 0;

    private LiveInfo liveInfo;

    private LiveService liveService;

    /** 回调 */
    private EnterLiveCallback enterLiveCallback;

    private QavsdkControl qavsdkControl;

    /**
     * Set in onAttach. The host must be a LiveAudienceActivity that also implements
     * EnterLiveCallback, or the casts there throw.
     */
    private LiveAudienceActivity baseActivity;

    public static final String KEY_LIVE_INFO = "LiveInfo";


    /**
     * Retry dispatcher. For a stage's message it uses up one unit of that stage's budget, then
     * re-runs the stage or reports an error once the budget reaches 0. Messages that arrive while
     * the fragment is being removed are ignored.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isRemoving()) {
                return false;
            } else {
                switch (msg.what) {

                    case MSG_INIT_CONTEXT:
                        initContextRetryCount--;
                        if (initContextRetryCount <= 0) {
                            LogUtil.w(TAG, "initContext retry too much");
                            liveEnterError(R.string.live_context_error);
                        } else {
                            initContext();
                        }
                        break;

                    case MSG_ENTER_ROOM:
                        enterRoomRetryCount--;
                        if (enterRoomRetryCount <= 0) {
                            LogUtil.w(TAG, "enterRoom retry too much");
                            liveEnterError(R.string.live_enter_error);
                        } else {
                            enterRoom();
                        }
                        break;

                    case MSG_ENTER_CONVERSATION:
                        imRetryCount--;
                        if (imRetryCount <= 0) {
                            LogUtil.w(TAG, "im retry too much");
                            liveEnterError(R.string.live_im_error);
                        } else {
                            enterConversation();
                        }
                        break;

                }
                return false;
            }

        }
    });

    /**
     * Receives AV control results as broadcasts. A started context enters the room and joins the
     * conversation together, while a failed start retries the context. A created room counts as
     * one stage done, while a failed creation retries the room right away, not after RETRY_DELAY.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "BroadcastReceiver action:" + action);
            // The close-room action registered in onCreate matches neither branch and is ignored.
            if (action.equals("org.rj.stars.ACTION_START_CONTEXT_COMPLETE")) {
                LogUtil.d(TAG, "ACTION_START_CONTEXT_COMPLETE");
                // A missing extra defaults to 0, which counts as success.
                mCreateRoomErrorCode = intent.getIntExtra(
                        "av_error_result", 0);
                if (mCreateRoomErrorCode == 0) {
                    LogUtil.d(TAG, "enterRoom");
                    enterRoom();
                    enterConversation();
                } else {
                    LogUtil.e(TAG, "av login error:" + mCreateRoomErrorCode);
                    handler.sendEmptyMessage(MSG_INIT_CONTEXT);
                }
            } else if (action.equals("org.rj.stars.ACTION_ROOM_CREATE_COMPLETE")) {
                LogUtil.d(TAG, "create room complete");
                mCreateRoomErrorCode = intent.getIntExtra(
                        "av_error_result", 0);
                if (mCreateRoomErrorCode == 0) {
                    liveEnterSuccess();
                } else {
                    LogUtil.e(TAG, "create room error. code:"
                            + mCreateRoomErrorCode);

                    handler.sendEmptyMessage(MSG_ENTER_ROOM);
                }
            }
        }

    };


    /** 初始化Context */
    public final static int MSG_INIT_CONTEXT = 20;

    /** 加入房间 */
    public final static int MSG_ENTER_ROOM = 30;

    /** 加入聊天 */
    public final static int MSG_ENTER_CONVERSATION = 40;

    public EnterLiveFragment() {
        // Required empty public constructor
    }

    /**
     * @param liveInfo 直播信息，必填
     * @return A new instance of fragment EnterLiveFragment.
     */
    public static EnterLiveFragment getInstance(LiveInfo liveInfo) {
        // Returns null instead of throwing, so callers must check the result.
        if (liveInfo == null) {
            LogUtil.e(TAG, "getInstance liveInfo is null");
            return null;
        }

        EnterLiveFragment fragment = new EnterLiveFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_LIVE_INFO, liveInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseActivity = (LiveAudienceActivity) activity;
        this.enterLiveCallback = (EnterLiveCallback) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the arguments set by getInstance; a fragment made with the bare constructor has
        // none.
        liveInfo = getArguments().getParcelable(KEY_LIVE_INFO);

        if (liveInfo == null) {
            throw new RuntimeException("liveInfo is null");
        }

        qavsdkControl = StarApplication.getInstance().getQavsdkControl();

        liveService = StarApplication.mRestAdapterNew
                .create(LiveService.class);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.rj.stars.ACTION_START_CONTEXT_COMPLETE");
        intentFilter.addAction("org.rj.stars.ACTION_ROOM_CREATE_COMPLETE");
        intentFilter.addAction("org.rj.stars.ACTION_CLOSE_ROOM_COMPLETE");
        // Registered on the activity, so onDestroy must unregister it from the same activity.
        baseActivity.registerReceiver(mBroadcastReceiver, intentFilter);

        // Entry starts as soon as the fragment is created, before it has a view.
        preCheck();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending retries. Zeroing the budgets means a retry posted later by a late callback
        // ends in liveEnterError instead of running a stage again.
        handler.removeCallbacksAndMessages(null);
        imRetryCount = 0;
        initContextRetryCount = 0;
        enterRoomRetryCount = 0;

        if (mBroadcastReceiver != null) {
            try {
                // Wrapped because unregistering a receiver that is not registered throws
                // IllegalArgumentException.
                baseActivity.unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {

            }
        }
    }

    private void liveEnterError() {
        liveEnterError(getString(R.string.live_enter_error));
    }

    private void liveEnterError(int resId) {
        liveEnterError(getString(resId));
    }

    /**
     * Does nothing once the fragment is being removed. Teardown tries up to three times to exit
     * the room and stop the context, stopping after the first try where both calls return; the
     * toast and host callback follow whether or not teardown worked.
     */
    private void liveEnterError(String tip) {
        if (!isRemoving()) {
            if (qavsdkControl != null) {
                for (int i = 0; i < 3; i++) {
                    try {
                        qavsdkControl.exitRoom();
                        qavsdkControl.stopContext();
                        break;
                    } catch (Exception e) {
                        LogUtil.e(TAG, "liveEnterError error:", e);
                    }
                }
            }

            Utils.showToast(tip);
            enterLiveCallback.liveEnterError();
        }
    }

    private void liveFinished() {
        if (!isRemoving()) {
            enterLiveCallback.liveFinished();
        }
    }

    private void liveEnterSuccess() {
        if (!isRemoving()) {
            // 房间和聊天都加入成功后才算进入成功
            synCount++;
            // Example: the conversation join arrives first and synCount becomes 1, so nothing more
            // happens; room creation then makes it 2 and entry completes.
            if (synCount >= 2) {
                LogUtil.d(TAG, "liveEnterSuccess");
                // isFirst is static and never set back to true, so only the first entry in the
                // process sleeps, blocking the calling thread for one second.
                if (isFirst) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    isFirst = false;
                }

                LiveContext.liveId = liveInfo.getId();
                LiveContext.anchorUid = liveInfo.getUid();
                LiveContext.isAnchor = false;
                LiveContext.conversationId = liveInfo.getConvId();
                LiveContext.anchorLiveUserId = "" + liveInfo.getLiveUserId();
                // parseInt throws NumberFormatException on a non-numeric room id; enterRoom parses
                // the same id.
                LiveContext.roomNum = Integer.parseInt(liveInfo.getRoomId());
                LiveContext.roomNumStr = liveInfo.getRoomId();
                LiveContext.audiences = liveInfo.getAudiences();
                enterLiveCallback.liveEnterSuccess();
            }
        }
    }


    /** 进入直播间 */
    public void initLive() {
        // Only cloud type 0 is supported, the value BaseQLiveActivity.getCloudType reports.
        if (liveInfo.getCloudType() != 0) {
            Utils.showToast(R.string.live_no_match);
            enterLiveCallback.liveEnterError();
        } else {
            // When LiveContext.isLogin is set, the prepare request and context start are skipped
            // and both stages begin right away.
            if (LiveContext.isLogin) {
                enterRoom();
                enterConversation();
            } else {
                getLivePrepareInfo();
            }
        }
    }

    /** 检查直播间状态，单纯检查不做预处理 */
    private void checkState() {
        // Success moves on to initLive, and code LIVE_10802 is reported as the live having
        // finished. The other failures notify the host directly, without the AV teardown that
        // liveEnterError(String) does.
        liveService.liveState(liveInfo.getId(),
                new ServiceResult<Object>(baseActivity) {
                    @Override
                    public void success(Object o) {
                        initLive();
                    }

                    @Override
                    public void paramError(String msg) {
                        LogUtil.e(TAG, "liveState paramError:" + msg);
                        enterLiveCallback.liveEnterError();

                    }

                    @Override
                    public void otherCode(int code) {
                        if (code == ResultCode.LIVE_10802) {
                            liveFinished();
                        } else {
                            super.otherCode(code);
                            enterLiveCallback.liveEnterError();
                        }
                    }

                    @Override
                    public void error() {
                        LogUtil.e(TAG, "liveState error");
                        enterLiveCallback.liveEnterError();
                    }
                });
    }

    private void preCheck() {
        // Without a network the server is never contacted and the host is told at once.
        if (!Util.isNetworkAvailable(baseActivity)) {
            Utils.showToast(R.string.no_network);
            enterLiveCallback.liveEnterError();
            return;
        }
        checkState();
    }


    /**
     * 获取进入直播间需要的信息
     */
    private void getLivePrepareInfo() {
        // The returned info is not read; success only moves on to initContext. Codes other than
        // LIVE_10802 go through liveEnterError, which also tears down the AV context.
        liveService.audiencePrepare(liveInfo.getId(),
                new ServiceResult<LiveService.LivePrepareInfo>(baseActivity) {

                    @Override
                    public void success(LiveService.LivePrepareInfo info) {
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
                                liveEnterError(getString(
                                        R.string.server_error_other_code, code));
                                break;
                        }
                    }
                });
    }

    /**
     * 加入聊天
     */
    private void enterConversation() {
        // Joins the live's IM conversation as the current chat user. A join error and an exception
        // during setup both schedule a retry after RETRY_DELAY, which the handler counts against
        // imRetryCount.
        try {
            String cid = ChatManager.getInstance().getSelfId();
            AVIMClient client = AVIMClient.getInstance(cid);
            AVIMConversation conv = client
                    .getConversation(liveInfo.getConvId());

            conv.join(new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    // A null exception means the join succeeded, which counts as one of the two
                    // stages.
                    if (e == null) {
                        LogUtil.d(TAG, "enterConversation done");
                        liveEnterSuccess();
                    } else {
                        LogUtil.e(TAG, "enterConversation 1 error:", e);
                        handler.sendEmptyMessageDelayed(MSG_ENTER_CONVERSATION,
                                RETRY_DELAY);
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "enterConversation 2 error:", e);
            handler.sendEmptyMessageDelayed(MSG_ENTER_CONVERSATION,
                    RETRY_DELAY);
        }
    }

    /**
     * 初始化context
     */
    private void initContext() {
        // Starts the IM manager and the AV context with the login id and signature from
        // LiveContext. The returned code is only logged; the receiver's start-context branch
        // handles the result. Only a thrown exception schedules a delayed retry here.
        LogUtil.d(TAG, "initContext");
        qavsdkControl.setNetType(Util.getNetWorkType(baseActivity));
        try {
            TIMManager.getInstance().init(StarApplication.getInstance());
            int retCode = StarApplication.getInstance().getQavsdkControl()
                    .startContext(LiveContext.liveUserId, LiveContext.sig);
            LogUtil.d(TAG, "login return code:" + retCode);
        } catch (Exception e) {
            LogUtil.e(TAG, "error", e);
            handler.sendEmptyMessageDelayed(MSG_INIT_CONTEXT, RETRY_DELAY);
        }
    }

    /**
     * The result comes back through the receiver's room-create branch. Without a network only a
     * toast is shown, and no retry or error is scheduled.
     */
    private void enterRoom() {
        if (Util.isNetworkAvailable(baseActivity)) {
            LogUtil.d(TAG, "qavsdkControl.enterRoom");
            qavsdkControl.enterRoom(Integer.parseInt(liveInfo.getRoomId()),
                    false);
        } else {
            Utils.showToast(R.string.no_network);
        }
    }

}
