/*
 * Runs the anchor-side setup for a live broadcast, from a screen where the user types a title and
 * picks a share platform, before opening LiveAnchorActivity. On start it logs in to the live
 * backend if needed, starts the AV context, fetches a live id and room number, and then creates a
 * chat conversation and enters the AV room at the same time. Service callbacks and local
 * broadcasts move the flow forward, and failed steps are re-posted through a Handler with per-step
 * retry budgets. A single 15-second timeout covers the whole setup. Shared results are written
 * into the static LiveContext fields for the next screen.
 */
package org.rj.stars.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.tencent.TIMManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.BaseActivity;
import org.rj.stars.beans.UserBean;
import org.rj.stars.emoji.EmoticonsEditText;
import org.rj.stars.live.qcloud.activities.LiveAnchorActivity;
import org.rj.stars.live.qcloud.control.QavsdkControl;
import org.rj.stars.services.LiveService;
import org.rj.stars.services.result.ResultCode;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.LoadingDialog;
import org.rj.stars.utils.ABAppUtil;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Network;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.ShareUtils;
import org.rj.stars.utils.ShareUtilsPlat;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

/**
 * Each async step either continues the chain or posts its own MSG_ constant to the handler for a
 * delayed retry; liveCreateSuccess joins the two parallel branches (conversation and room).
 */
public class LiveCreateActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LiveCreateActivity";
    /**
     * Message codes read by the handler: MSG_LIVE_TIMEOUT aborts setup, and the others each re-run
     * one setup step.
     */
    public static final int MSG_LIVE_TIMEOUT = 1;
    public static final int MSG_LIVE_INIT = 2;
    public static final int MSG_INIT_CONTEXT = 3;
    public static final int MSG_CREATE_ROOM = 4;
    public static final int MSG_CREATE_CONVERSATION = 5;
    /**
     * In milliseconds, posted once per start attempt in initLive to cover the whole chain, and
     * removed on success, on error and in onStop.
     */
    public static final int MAX_TIMEOUT = 15000;
    /**
     * Delay in milliseconds before a failed step is re-posted to the handler.
     */
    public static final int RETRY_DELAY = 500;

    private Context context;
    private LiveService liveService;
    private ImageView ivStarAvatar;
    private EmoticonsEditText et;
    private RelativeLayout llyStartLive;
    private UserBean userBean;
    private QavsdkControl qavsdkControl;

    /**
     * Id returned by the chat service in createConversation and copied into LiveContext on
     * success.
     */
    private String conversationId;

    /**
     * Pixels of the root view hidden below the visible window frame, recomputed on every layout
     * pass to detect the soft keyboard.
     */
    private int viewInvisiableHeight;
    /**
     * Last av_error_result read from a broadcast, where 0 means success.
     */
    private int returnCode = 0;

    //第三方分享
    public boolean isShareAppExist = true;
    private ShareUtilsPlat shareUtilsPlat;

    //各种计数器
    private SharedPreferences preferences;
    /**
     * Counts finished parallel branches: the conversation callback and the room-created broadcast
     * each add one, and navigation happens once it reaches 2.
     */
    private int synCount = 0;
    /**
     * Retry budgets per step: the handler decrements before retrying and gives up at 0, so a start
     * value of 5 allows four retries (5→4, 3, 2, 1 retry, then 0 fails).
     */
    private int liveInitRetryCount = 5;
    private int initContextRetryCount = 5;
    private int createRoomRetryCount = 5;
    private int imRetryCount = 5;

    /**
     * Created on first showDialog and reused after that.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set only after both branches finish, and read by toLive so that onResume can also move to
     * the anchor screen.
     */
    private boolean isInitSuccess;

    private LinearLayout llyShareAll;
    private ImageView ivWeChat, ivFriend, ivWeibo, ivQQ, ivQQZone;

    /**
     * Built on the thread that creates the activity, so retries and the timeout run on the main
     * thread and do not race with UI callbacks.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Once the activity is closing, stray retry or timeout messages are ignored so no step
            // restarts after finish.
            if (isFinishing()) {
                return false;
            }
            switch (msg.what) {
                case MSG_LIVE_INIT:
                    // Same pattern in every retry case: spend one unit of that step's budget, fail
                    // the whole setup when it is used up, otherwise run the step again.
                    liveInitRetryCount--;
                    if (liveInitRetryCount <= 0) {
                        LogUtil.w(TAG, "liveInit retry too much");
                        liveCreateError();
                        break;
                    }
                    getLiveInitInfo();
                    break;

                case MSG_INIT_CONTEXT:
                    initContextRetryCount--;
                    if (initContextRetryCount <= 0) {
                        LogUtil.w(TAG, "initContext retry too much");
                        liveCreateError();
                        break;
                    }
                    initContext();
                    break;

                case MSG_CREATE_ROOM:
                    createRoomRetryCount--;
                    if (createRoomRetryCount <= 0) {
                        LogUtil.w(TAG, "enterRoom retry too much");
                        liveCreateError();
                        break;
                    }
                    createRoom();
                    break;

                case MSG_CREATE_CONVERSATION:
                    imRetryCount--;
                    if (imRetryCount <= 0) {
                        LogUtil.w(TAG, "im retry too much");
                        liveCreateError();
                        break;
                    }
                    createConversation();
                    break;

                // Fires only if MAX_TIMEOUT passes without success, error or onStop removing it
                // first.
                case MSG_LIVE_TIMEOUT:
                    LogUtil.e(TAG, "create live time out");
                    liveCreateError();
                    break;

            }
            // Returning false leaves the message to the Handler's own handleMessage, which does
            // nothing here.
            return false;
        }
    });


    private void liveRetry() {
        LogUtil.w(TAG, "liveRetry");
        try {
            if (qavsdkControl != null) {
                qavsdkControl.exitRoom();
                qavsdkControl.stopContext();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "liveRetry qavsdkControl close error.", e);
        }

        try {
            Thread.sleep(2500);
        } catch (Exception e) {
        }
        initContext();
    }

    //直播间初始化失败，清理所有资源，并退出
    private void liveCreateError() {
        // Clears the timeout first so it cannot fire a second error, then leaves the AV room and
        // stops its context, with failures only logged so the dialog, toast and finish still run.
        handler.removeMessages(MSG_LIVE_TIMEOUT);
        try {
            if (qavsdkControl != null) {
                qavsdkControl.exitRoom();
                qavsdkControl.stopContext();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "liveCreateError qavsdkControl close error.", e);
        }
        dismissDialog();
        Utils.showToast(R.string.live_create_error);
        finish();
    }

    //直播间初始化成功，跳转
    private void liveCreateSuccess() {
        // Runs once per branch; the first call only counts, and the second publishes the title,
        // conversation and anchor ids into LiveContext.
        if (!isFinishing()) {
            synCount++;
            if (synCount >= 2) {
                handler.removeMessages(MSG_LIVE_TIMEOUT);
                LiveContext.anchorUid = userBean.getId();
                LiveContext.isAnchor = true;
                LiveContext.title = et.getText().toString();
                LiveContext.conversationId = conversationId;
                LiveContext.anchorLiveUserId = LiveContext.liveUserId;

                ShareUtils.shareForLive(this, userBean, LiveContext.liveId, LiveContext.title);

                isInitSuccess = true;
                LogUtil.d(TAG, "" + select);
                // With no platform selected (-1), or no share app available, it moves on at once;
                // otherwise it waits for onResume, which calls toLive after the user comes back
                // from the share app.
                if (select == -1) {
                    toLive();
                } else {
                    if (!isShareAppExist) {
                        toLive();
                    }
                }
                dismissDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If no user is logged in, only the login screen is opened, and no views, receiver or
        // service are set up.
        setCurrentModuleId("53");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Resets the stored platform to 2 on each open, matching the starting value of select.
        preferences.edit().putInt("selectSharePlatform", 2).apply();
        context = this;
        userBean = SessionManager.getmInstance(context).getUser();
        if (userBean == null) {
            StarApplication.getInstance().goLogin();
        } else {
            shareUtilsPlat = new ShareUtilsPlat();
            qavsdkControl = StarApplication.getInstance().getQavsdkControl();
            // Registered before any setup can start, so the context and room completion broadcasts
            // are never missed.
            registerBroadcastReceiver();
            liveService = StarApplication.mRestAdapterNew.create(LiveService.class);
            ivStarAvatar = (ImageView) findViewById(R.id.iv_star_avatar);
            ivStarAvatar.setOnClickListener(this);
            llyStartLive = (RelativeLayout) findViewById(R.id.lly_start_live);
            et = (EmoticonsEditText) findViewById(R.id.edt_comment);
            findViewById(R.id.rlly_close).setOnClickListener(this);
            findViewById(R.id.iv_live_close).setOnClickListener(this);
            llyShareAll = (LinearLayout) findViewById(R.id.lly_share_all);
            findViewById(R.id.lly_share).setOnClickListener(this);
            findViewById(R.id.btn_start_live).setOnClickListener(this);

            ivWeChat = (ImageView) findViewById(R.id.iv_wechat);
            findViewById(R.id.lly_wechat).setOnClickListener(this);

            ivFriend = (ImageView) findViewById(R.id.iv_friend);
            findViewById(R.id.lly_friend).setOnClickListener(this);

            ivWeibo = (ImageView) findViewById(R.id.iv_weibo);
            findViewById(R.id.lly_weibo).setOnClickListener(this);

            ivQQ = (ImageView) findViewById(R.id.iv_qq);
            findViewById(R.id.lly_qq).setOnClickListener(this);

            ivQQZone = (ImageView) findViewById(R.id.iv_qqZone);
            findViewById(R.id.lly_qqZone).setOnClickListener(this);

            StarApplication.mImageLoader.displayImage(userBean.getAvatar(), ivStarAvatar, StarApplication.defaultDisplayOptions);
            // Keeps the start panel above the soft keyboard while the title is typed.
            controlKeyboardLayout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume ");

        // Does nothing until isInitSuccess is true; after a successful setup that deferred for
        // sharing, coming back here opens the anchor screen.
        toLive();
    }

    /**
     * Opens LiveAnchorActivity and closes this screen, but only once both setup branches have
     * succeeded.
     */
    private void toLive() {
        if (isInitSuccess) {
            startActivity(new Intent(getApplicationContext(), LiveAnchorActivity.class));
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen, for example to a share app, stops the timeout from aborting a setup
        // that is already running.
        handler.removeMessages(MSG_LIVE_TIMEOUT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        unregisterBroadcastReceiver();
        // Zeroing the budgets makes any retry that still reaches the switch fail instead of
        // starting again.
        liveInitRetryCount = 0;
        imRetryCount = 0;
        initContextRetryCount = 0;
        createRoomRetryCount = 0;
    }


    /**
     * Turns AV completion broadcasts into next steps: a started context leads to fetching the
     * room, and a created room counts as one finished branch; non-zero codes schedule a retry of
     * that step.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtil.d(TAG, "BroadcastReceiver action:" + action);
            if (action.equals("org.rj.stars.ACTION_START_CONTEXT_COMPLETE")) {
                returnCode = intent.getIntExtra("av_error_result", 0);
                if (returnCode == 0) {
                    getLivePrepareInfo();
                } else {
                    LogUtil.e(TAG, "av login error:" + returnCode);
                    handler.sendEmptyMessageDelayed(MSG_INIT_CONTEXT, RETRY_DELAY);
                }
            } else if (action.equals("org.rj.stars.ACTION_ROOM_CREATE_COMPLETE")) {
                LogUtil.d(TAG, "create room complete");
                returnCode = intent.getIntExtra("av_error_result", 0);
                if (returnCode == 0) {
                    liveCreateSuccess();
                } else {
                    LogUtil.e(TAG, "create room error, code:" + returnCode);
                    handler.sendEmptyMessageDelayed(MSG_CREATE_ROOM, RETRY_DELAY);
                }
            }
        }
    };

    /**
     * Three of the five registered actions have no branch in the receiver and are ignored.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.rj.stars.ACTION_START_CONTEXT_COMPLETE");
        intentFilter.addAction("org.rj.stars.ACTION_ROOM_CREATE_COMPLETE");
        intentFilter.addAction("org.rj.stars.ACTION_CLOSE_ROOM_COMPLETE");
        intentFilter.addAction("org.rj.stars.ACTION_CREATE_GROUP_ID_COMPLETE");
        intentFilter.addAction("org.rj.stars.ACTION_CREATE_ROOM_NUM_COMPLETE");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * The exception is swallowed because unregistering throws if onCreate took the login path and
     * never registered.
     */
    private void unregisterBroadcastReceiver() {
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Without network it only shows a toast, and no timeout or dialog is started.
     */
    private void initLive() {
        if (!Network.checkNetWork(this)) {
            Utils.showToast(R.string.no_network);
        } else {
            ABAppUtil.hideSoftInput(this);
            handler.sendEmptyMessageDelayed(MSG_LIVE_TIMEOUT, MAX_TIMEOUT);
            showDialog();
            // A live session that is already logged in skips the login and context start and goes
            // straight to fetching the room.
            if (LiveContext.isLogin) {
                getLivePrepareInfo();
            } else {
                getLiveInitInfo();
            }
        }
    }

    //login
    private void getLiveInitInfo() {
        // Asks the backend for a live user id and signature; a null body and every failure
        // callback retry through MSG_LIVE_INIT.
        liveService.liveInit(0, new ServiceResult<LiveService.LiveInitInfo>(this) {
            @Override
            public void success(LiveService.LiveInitInfo liveInitInfo) {
                if (liveInitInfo == null) {
                    handler.sendEmptyMessageDelayed(MSG_LIVE_INIT, RETRY_DELAY);
                } else {
                    // Stored statically because initContext reads them from LiveContext.
                    LiveContext.liveUserId = liveInitInfo.liveUserId;
                    LiveContext.sig = liveInitInfo.sig;
                    initContext();
                }
            }

            @Override
            public void paramError(String msg) {
                handler.sendEmptyMessageDelayed(MSG_LIVE_INIT, RETRY_DELAY);
            }

            @Override
            public void error() {
                handler.sendEmptyMessageDelayed(MSG_LIVE_INIT, RETRY_DELAY);
            }

            @Override
            public void otherCode(int code) {
                handler.sendEmptyMessageDelayed(MSG_LIVE_INIT, RETRY_DELAY);
            }
        });
    }

    //get liveId and roomNum
    private void getLivePrepareInfo() {
        // Fetches the live id and room number, then starts the conversation and room branches in
        // parallel; unlike the other steps, any failure here ends setup without a retry.
        liveService.anchorPrepare(0, new ServiceResult<LiveService.LivePrepareInfo>(this) {
            @Override
            public void success(LiveService.LivePrepareInfo info) {
                if (info == null) {
                    LogUtil.e(TAG, "getLivePrepareInfo error, LivePrepareInfo is null");
                    liveCreateError();
                } else {
                    LogUtil.d(TAG, "getLivePrepareInfo liveId:" + info.liveId + " roomNum:" + info.roomId);
                    LiveContext.liveId = info.liveId;
                    LiveContext.roomNum = info.roomId;
                    LiveContext.roomNumStr = "" + info.roomId;
                    createConversation();
                    createRoom();
                }
            }

            @Override
            public void otherCode(int code) {
                switch (code) {
                    // The no-permission toast is shown after liveCreateError, which already showed
                    // the generic failure toast.
                    case ResultCode.LIVE_10801:
                        liveCreateError();
                        Utils.showToast(R.string.live_no_permission);
                        break;
                    default:
                        liveCreateError();
                        super.otherCode(code);
                        break;
                }
            }

            @Override
            public void error() {
                // Uses the base error handling and closes the screen.
                super.error();
                finish();
            }
        });
    }

    /**
     * Creates a conversation whose only member is the current chat user, named "Live-" plus the
     * user id and current millis so each broadcast gets a new name; errors from the callback and
     * thrown exceptions both retry.
     */
    private void createConversation() {
        LogUtil.d(TAG, "createConversation");
        try {
            final String selfId = ChatManager.getInstance().getSelfId();
            Map<String, Object> attrsInfo = new HashMap<>();
            attrsInfo.put("isTransient", true);
            AVIMClient client = AVIMClient.getInstance(selfId);
            client.createConversation(Arrays.asList(selfId), "Live-" + userBean.getId() + "-" + System.currentTimeMillis(), attrsInfo, true,
                    new AVIMConversationCreatedCallback() {
                        @Override
                        public void done(AVIMConversation conv, AVIMException e) {
                            if (e == null) {
                                conversationId = conv.getConversationId();
                                LogUtil.d(TAG, "createConversation:" + conversationId);
                                LiveContext.conversationId = conversationId;
                                liveCreateSuccess();
                            } else {
                                LogUtil.e(TAG, "createConversation 1 error:", e);
                                handler.sendEmptyMessageDelayed(MSG_CREATE_CONVERSATION, RETRY_DELAY);
                            }
                        }
                    });
        } catch (Exception e) {
            LogUtil.e(TAG, "createConversation 2 error:", e);
            handler.sendEmptyMessageDelayed(MSG_CREATE_CONVERSATION, RETRY_DELAY);
        }
    }

    /**
     * Starts the AV context with the stored id and signature; a zero return means the start was
     * accepted and its outcome comes through the receiver's ACTION_START_CONTEXT_COMPLETE branch,
     * while a non-zero return or an exception retries.
     */
    private void initContext() {
        LogUtil.d(TAG, "initContext liveUserId:" + LiveContext.liveUserId);
        try {
            TIMManager.getInstance().setEnv(0);
            TIMManager.getInstance()
                    .init(StarApplication.getInstance());
            int retCode = StarApplication.getInstance().getQavsdkControl()
                    .startContext(LiveContext.liveUserId, LiveContext.sig);
            LogUtil.d(TAG, "login return code:" + retCode);
            if (retCode != 0) {
                handler.sendEmptyMessageDelayed(MSG_INIT_CONTEXT, RETRY_DELAY);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "error", e);
            handler.sendEmptyMessageDelayed(MSG_INIT_CONTEXT, RETRY_DELAY);
        }
    }

    /**
     * Asks the AV control to enter the room; the result arrives through the receiver's
     * ACTION_ROOM_CREATE_COMPLETE branch.
     */
    private void createRoom() {
        LogUtil.d(TAG, "createRoom:" + LiveContext.roomNum);
        qavsdkControl.enterRoom(LiveContext.roomNum, true);
    }

    private void controlKeyboardLayout() {
        // Used as a mutable flag the anonymous listener can change, recording whether the keyboard
        // was up on the previous layout pass.
        final AtomicBoolean isShowKeyboard = new AtomicBoolean(false);
        llyStartLive.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        llyStartLive.getWindowVisibleDisplayFrame(rect);
                        // Example: root height 1920 and visible bottom 1100 give 820 hidden
                        // pixels, which is over 100, so the panel height becomes 1920 − 820 =
                        // 1100.
                        viewInvisiableHeight = llyStartLive.getRootView()
                                .getHeight() - rect.bottom;
                        ViewGroup.LayoutParams params = llyStartLive.getLayoutParams();
                        // Heights of 100 or less are treated as no keyboard; params change only
                        // when the state flips, since setLayoutParams itself triggers another
                        // layout pass.
                        if (viewInvisiableHeight > 100) {
                            if (!isShowKeyboard.get()) {
                                params.height = llyStartLive.getRootView()
                                        .getHeight() - viewInvisiableHeight;
                                llyStartLive.setLayoutParams(params);
                            }
                            isShowKeyboard.set(true);
                        } else {
                            if (isShowKeyboard.get()) {
                                params.height = llyStartLive.getRootView()
                                        .getHeight();
                                llyStartLive.setLayoutParams(params);
                            }
                            isShowKeyboard.set(false);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Records the close click and falls through to finish.
            case R.id.rlly_close:
                AnalyticsAgent.singleClick("53.2");
            case R.id.iv_live_close:
                finish();
                break;
            case R.id.lly_share:
                Utils.showToast(this, "TODO Share");
            case R.id.btn_start_live:
                AnalyticsAgent.singleClick("53.1");
                // The current platform choice, or -1 for none, is saved before setup so other code
                // can read it from preferences.
                preferences.edit().putInt("selectSharePlatform", select).apply();
                initLive();
                break;
            // Platform codes: 1 wechat, 2 friends, 3 weibo, 4 qq, 5 qqZone.
            case R.id.lly_wechat:
                checkShareChoice(1);
                break;
            case R.id.lly_friend:
                checkShareChoice(2);

                break;
            case R.id.lly_weibo:
                checkShareChoice(3);
                break;
            case R.id.lly_qq:
                checkShareChoice(4);
                break;
            case R.id.lly_qqZone:
                checkShareChoice(5);
                break;
        }
    }

    /**
     * Reuses one dialog, switching it to its creating state each time it is shown.
     */
    protected void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showCreating();
        loadingDialog.updateLabelSize();
        loadingDialog.show();
    }

    /**
     * Safe to call when the dialog was never created or is already hidden.
     */
    protected void dismissDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Chosen share platform, 1 to 5 as set in onClick, or -1 for none; starts at 2, matching the
     * value written in onCreate.
     */
    private int select = 2;

    /**
     * Tapping the selected platform again clears it to -1; any other tap selects the new one, so
     * at most one is selected.
     */
    private void checkShareChoice(int i) {
        if (select == i) {
            select = -1;
            setAllUnselect();
        } else {
            selectOne(i);
        }
    }

    /**
     * Sets the chosen platform's icon to its _sel drawable and the other four to normal; values
     * outside 1 to 5 change select but no icon.
     */
    private void selectOne(int i) {
        select = i;
        if (i == 1) {
            ivWeChat.setImageResource(R.drawable.icon_wechat_sel);
            ivFriend.setImageResource(R.drawable.icon_friends);
            ivWeibo.setImageResource(R.drawable.icon_weibo);
            ivQQ.setImageResource(R.drawable.icon_qq);
            ivQQZone.setImageResource(R.drawable.icon_qqzone);
        } else if (i == 2) {
            ivWeChat.setImageResource(R.drawable.icon_wechat);
            ivFriend.setImageResource(R.drawable.icon_friends_sel);
            ivWeibo.setImageResource(R.drawable.icon_weibo);
            ivQQ.setImageResource(R.drawable.icon_qq);
            ivQQZone.setImageResource(R.drawable.icon_qqzone);
        } else if (i == 3) {
            ivWeChat.setImageResource(R.drawable.icon_wechat);
            ivFriend.setImageResource(R.drawable.icon_friends);
            ivWeibo.setImageResource(R.drawable.icon_weibo_sel);
            ivQQ.setImageResource(R.drawable.icon_qq);
            ivQQZone.setImageResource(R.drawable.icon_qqzone);
        } else if (i == 4) {
            ivWeChat.setImageResource(R.drawable.icon_wechat);
            ivFriend.setImageResource(R.drawable.icon_friends);
            ivWeibo.setImageResource(R.drawable.icon_weibo);
            ivQQ.setImageResource(R.drawable.icon_qq_sel);
            ivQQZone.setImageResource(R.drawable.icon_qqzone);
        } else if (i == 5) {
            ivWeChat.setImageResource(R.drawable.icon_wechat);
            ivFriend.setImageResource(R.drawable.icon_friends);
            ivWeibo.setImageResource(R.drawable.icon_weibo);
            ivQQ.setImageResource(R.drawable.icon_qq);
            ivQQZone.setImageResource(R.drawable.icon_qqzone_sel);
        }
    }

    /**
     * Sets every icon to its normal drawable, used when the choice is cleared to -1.
     */
    private void setAllUnselect() {
        ivWeChat.setImageResource(R.drawable.icon_wechat);
        ivFriend.setImageResource(R.drawable.icon_friends);
        ivWeibo.setImageResource(R.drawable.icon_weibo);
        ivQQ.setImageResource(R.drawable.icon_qq);
        ivQQZone.setImageResource(R.drawable.icon_qqzone);
    }
}
