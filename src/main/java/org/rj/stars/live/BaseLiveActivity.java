/*
 * Base activity for a live room, shared by anchor and audience subclasses that supply layout,
 * cloud type, camera switching and close logic. onCreate copies room and live identifiers from
 * LiveContext, wires the chat fragment and its conversation, shows a loading fragment, fetches the
 * coin balance and registers for EventBus events. For an anchor, onAnchorLive resolves a location
 * and calls anchorStart with bounded retries; on success it starts pushing and schedules a
 * heartbeat that refreshes audience counts while the activity is resumed. Leaving goes through
 * leftRoom, which quits the chat room, stops the heartbeat and calls the subclass doCloseLive. The
 * anchor's close request runs on its own thread with retries and hands the result to the
 * main-thread handler to show the finish view.
 */
package org.rj.stars.live;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avoscloud.leanchatlib.activity.LiveChatFragment;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.event.EmptyEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarLiveCloseEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarLiveSwitchCameraEvent;
import com.ta.utdid2.android.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.BaseActivity;
import org.rj.stars.beans.LiveInfo;
import org.rj.stars.compents.LocationManager;
import org.rj.stars.live.event.LiveEndEvent;
import org.rj.stars.services.LiveService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.CommonDialog;
import org.rj.stars.ui.LiveGiftPan;
import org.rj.stars.ui.LoadingDialog;
import org.rj.stars.utils.LiveGiftUtils;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Network;
import org.rj.stars.utils.ShutupUtils;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public abstract class BaseLiveActivity extends BaseActivity {

    private static final String TAG = "BaseLiveActivity";
    /**
     * Copied from LiveContext in onCreate and passed to anchorStart.
     */
    protected int roomNum;
    protected String roomNumStr = "";

    /**
     * Live identifier sent with every LiveService call made here; read from LiveContext in
     * onCreate.
     */
    protected int liveId;
    protected String anchorLiveUserId;

    protected LiveService liveService;

    /**
     * Used by hideIputKeyboard; obtained in onCreate.
     */
    private InputMethodManager inputKeyBoard;

    public static final String KEY_LIVE_INFO = "LiveInfo";

    /**
     * After onPause, a MSG_USER_LEAVE is delayed by this many milliseconds (60000); onResume
     * cancels it, so only a full minute away leaves the room and finishes.
     */
    public static final int TIME_USER_LEAVE = 1000 * 60; // 1分钟
    /**
     * Used as both the initial delay and the repeat period of the heartbeat schedule, in
     * milliseconds.
     */
    public static final int TIME_HEART_BEAT = 10 * 1000; // 10秒
    /**
     * Sleep before each retried close request; the first attempt from onAnchorLeave does not wait.
     */
    public static final int RETRY_DELAY = 500; // 500毫秒

    public static final int MSG_HEART_BEAT = 1;
    public static final int MSG_USER_LEAVE = 2;
    /**
     * Posted by a successful close so that sendFinish is invoked through the handler rather than
     * from the close callback.
     */
    public static final int MSG_SHOW_FINISH_VIEW = 3;

    protected ProgressDialog waittingDialog;

    private LoadingDialog loadingDialog;

    /**
     * Daemon Timer created in onCreate; stopHearBeat cancels it and sets it to null, after which a
     * successful anchorStart schedules nothing.
     */
    private Timer heartClickTimer;

    /**
     * True only between onResume and onPause; the timer task checks it so heartbeats are skipped
     * while the activity is in the background.
     */
    private boolean isRunning = false;

    /**
     * Decremented before each check in liveCloseService: from 3 it goes 3 to 2 (request), 2 to 1
     * (request), 1 to 0 (finish), so at most two close requests are sent.
     */
    private int anchorCloseLiveRetryCount = 3; //主播关闭直播，重试次数
    /**
     * Checked before decrementing in onAnchorLive: from 3 it allows requests at 3, 2 and 1, then a
     * fourth call sees 0, shows an error toast and finishes.
     */
    private int anchorStartRetryCount = 3; //主播开始直播，重试次数

    /**
     * Created in onCreate at the bright-screen level; this class never acquires or releases it.
     */
    protected PowerManager.WakeLock wakeLock;

    /**
     * Runs on the Timer's background thread; an exception escaping TimerTask.run would end the
     * Timer thread and all later beats, so every error is caught and logged.
     */
    private TimerTask heartClickTask = new TimerTask() {
        @Override
        public void run() {
            try {
                if (isRunning) heartBeat();
            } catch (Exception e) {
                LogUtil.e(TAG, "heartClickTask error.", e);
            }
        }
    };

    /**
     * Field initializer, so the handler binds to the looper of the thread constructing the
     * activity; returning false lets Handler's own handleMessage run afterwards.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_USER_LEAVE:
                    LogUtil.w(TAG, "leave too long.");
                    // Fires only if onResume has not removed the message within TIME_USER_LEAVE of
                    // onPause.
                    leftRoomAndFinish();
                    break;
                case MSG_SHOW_FINISH_VIEW:
                    try {
                        // The LiveInfo put into the message data under the "liveInfo" key by a
                        // successful close request in liveCloseService.
                        LiveInfo liveInfo = message.getData().getParcelable("liveInfo");
                        chatFragment.sendFinish(liveInfo);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "MSG_SHOW_FINISH_VIEW error:", e);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Called from the timer task; asks the server for current counts and pushes them to the chat
     * fragment.
     */
    private void heartBeat() {
        liveService.heartbeat(liveId, new ServiceResult<LiveService.HeartBeatResult>(this) {
            @Override
            public void success(LiveService.HeartBeatResult result) {
                // Counts are updated only when the result and both strings are present and
                // non-empty; otherwise the previous display stays.
                if (result != null && !StringUtils.isEmpty(result.audiences) && !StringUtils.isEmpty(result.hisPopularity)) {
                    chatFragment.updateCount(result.audiences, result.hisPopularity);
                }
            }

            @Override
            public void error() {
                LogUtil.e(TAG, "heartBeat error");
            }

            @Override
            public void paramError(String msg) {
                LogUtil.e(TAG, "heartBeat paramError:" + msg);
            }

            @Override
            public void otherCode(int code) {
                LogUtil.e(TAG, "heartBeat otherCode:" + code);
            }

            @Override
            public void nologin() {
                // The live is closed first so the subclass teardown runs before the base class
                // handles the lost login.
                doCloseLive();
                super.nologin();
            }
        });
    }

    /**
     * The null check makes repeated calls harmless, since leftRoom and onDestroy both stop the
     * heartbeat.
     */
    private void stopHearBeat() {
        if (heartClickTimer != null) {
            heartClickTimer.cancel();
            heartClickTimer = null;
        }
    }

    @Override
    protected void onResume() {
        LogUtil.i(TAG, "onResume");
        isRunning = true;
        // Cancels a pending leave-and-finish posted by an earlier onPause.
        handler.removeMessages(MSG_USER_LEAVE);

        super.onResume();
    }

    @Override
    protected void onPause() {
        LogUtil.i(TAG, "onPause");
        isRunning = false;
        handler.sendEmptyMessageDelayed(MSG_USER_LEAVE, TIME_USER_LEAVE);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Zeroing both retry counts makes any later retry of start or close give up and finish
        // instead of sending another request.
        super.onDestroy();
        try {
            isRunning = false;
            anchorCloseLiveRetryCount = 0;
            anchorStartRetryCount = 0;
            handler.removeMessages(MSG_USER_LEAVE);
            // All cleanup shares one try, so an exception in an earlier step skips the remaining
            // steps, including stopHearBeat.
            EventBus.getDefault().unregister(this);
            chatFragment.quitChatRoom();
            stopHearBeat();

        } catch (Exception e) {
            LogUtil.e(TAG, "onDestroy quitChatRoom failed!!!", e);
        }
    }

    /**
     * Layout resource passed to setContentView in onCreate; it must contain fl_live_chat,
     * fragment_chat and layout_loading.
     */
    public abstract int getLayoutId();

    protected Context ctx;
    protected LiveChatFragment chatFragment;
    private FrameLayout flLiveChat;

    protected LiveInfo liveInfo;

    /**
     * Removes the loading fragment, then starts the live with the last known location when it has
     * exactly two values, otherwise after a fresh location request.
     */
    protected void onAnchorLive() {
        LogUtil.d(TAG, "onAnchorLive");
        removeLoading();
        LocationManager manager = LocationManager.getInstance(this);
        final double[] loc = manager.getLastLocation();

        if (loc != null && loc.length == 2) {
            // Index 0 is passed as longitude and index 1 as latitude.
            onAnchorLive(loc[0], loc[1]);
        } else {
            manager.reLocation(new LocationManager.onLocationListener() {
                @Override
                public void onLocation(double[] loc) {
                    onAnchorLive(loc[0], loc[1]);
                }

                @Override
                public void onLocationFailed() {
                    // When locating fails the live still starts, with coordinates (0, 0).
                    onAnchorLive(0, 0);
                }
            });
        }
    }

    /**
     * paramError and otherCode retry at once with the same coordinates until anchorStartRetryCount
     * runs out; error() gives up and leaves the room.
     */
    private void onAnchorLive(final double longitude, final double latitude) {
        LogUtil.d(TAG, "onAnchorLive 2");
        if (anchorStartRetryCount <= 0) {
            LogUtil.e(TAG, "onAnchorLive retry too much");
            Utils.showToast(R.string.live_create_error);
            finish();
        } else {
            anchorStartRetryCount--;
            liveService.anchorStart(liveId, getCloudType(),
                    roomNum, LiveContext.conversationId, LiveContext.title, longitude, latitude, "", new ServiceResult<Object>(this) {
                        @Override
                        public void success(Object obj) {
                            LogUtil.d(TAG, "onAnchorLive success");
                            // The subclass starts pushing before the heartbeat is scheduled, each
                            // only after the server accepted the start.
                            startPushAction();

                            // Null once stopHearBeat has run, in which case no heartbeat is
                            // scheduled.
                            if (heartClickTimer != null) {
                                heartClickTimer.schedule(heartClickTask, TIME_HEART_BEAT, TIME_HEART_BEAT);
                            }
                        }

                        @Override
                        public void error() {
                            LogUtil.d(TAG, "onAnchorLive error");
                            leftRoomAndFinish();
                        }

                        @Override
                        public void paramError(String msg) {
                            LogUtil.d(TAG, "onAnchorLive paramError:" + msg);
                            onAnchorLive(longitude, latitude);
                        }

                        @Override
                        public void otherCode(int code) {
                            LogUtil.d(TAG, "onAnchorLive otherCode:" + code);
                            onAnchorLive(longitude, latitude);
                        }
                    });
        }
    }

    /**
     * Replaces liveInfo with the server's copy and shows its subject; failures fall to
     * ServiceResult's own handling.
     */
    protected void onAudienceEnter() {
        LogUtil.d(TAG, "onAudienceEnter");
        chatFragment.setLiveId(liveId);
        liveService.audienceEnter(liveId, new ServiceResult<LiveInfo>(this) {
            @Override
            public void success(LiveInfo obj) {
                liveInfo = obj;
                chatFragment.setSubject(liveInfo.getSubject());
            }
        });
    }

    /**
     * Hook shown by onAnchorLeave before closing; does nothing here.
     */
    protected void showDialog() {

    }

    /**
     * The close flow starts on a new thread, where the retry sleeps in liveCloseService do not
     * block the main thread; the first attempt runs without a delay.
     */
    protected void onAnchorLeave() {
        LogUtil.d(TAG, "onAnchorLeave");
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                liveCloseService(false);
            }
        }).start();
    }

    /**
     * Reports the push url for this live to the server; every failure is only logged, with no
     * retry.
     */
    protected void pushActionCallback(final String url) {
        LogUtil.d(TAG, "pushActionCallback");
        liveService.liveUpdate(liveId, url, new ServiceResult<Object>(this) {
            @Override
            public void success(Object o) {

            }

            @Override
            public void paramError(String msg) {
                LogUtil.e(TAG, "pushActionCallback paramError:" + msg);
            }

            @Override
            public void error() {
                LogUtil.e(TAG, "pushActionCallback error");
            }

            @Override
            public void otherCode(int code) {
                LogUtil.e(TAG, "pushActionCallback otherCode:" + code);
            }
        });
    }

    protected void startPushAction() {

    }

    /**
     * Subclass teardown of the live; reached from leftRoom, closeLiveButtonClick and a heartbeat
     * that reports no login.
     */
    protected abstract void doCloseLive();

    /**
     * Sends the close request, retrying on error, paramError and otherCode after RETRY_DELAY until
     * anchorCloseLiveRetryCount runs out, then finishes.
     */
    private void liveCloseService(boolean canSleep) {
        LogUtil.d(TAG, "liveCloseService");
        anchorCloseLiveRetryCount--;
        if (anchorCloseLiveRetryCount <= 0) {
            finish();
        } else {
            if (canSleep) {
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "liveCloseService InterruptedException");
                }
            }
            liveService.close(liveId, new ServiceResult<LiveInfo>(this) {
                @Override
                public void success(LiveInfo obj) {
                    // Without a chat fragment there is nothing to show, so the activity finishes;
                    // otherwise the LiveInfo is sent through the handler to show the finish view.
                    if (chatFragment == null) {
                        finish();
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_SHOW_FINISH_VIEW;
                        msg.getData().putParcelable("liveInfo", obj);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void error() {
                    LogUtil.w(TAG, "liveCloseService error");
                    liveCloseService(true);
                }

                @Override
                public void paramError(String msg) {
                    LogUtil.w(TAG, "liveCloseService paramError:" + msg);
                    liveCloseService(true);
                }

                @Override
                public void otherCode(int code) {
                    LogUtil.w(TAG, "liveCloseService otherCode:" + code);
                    liveCloseService(true);
                }
            });
        }
    }

    /**
     * Tells the server the audience member left; the response is ignored.
     */
    protected void onAudienceLeave() {
        LogUtil.d(TAG, "onAudienceLeave liveId:" + liveId);
        liveService.audienceLeave(liveId, new ServiceResult<LiveInfo>(this) {
            @Override
            public void success(LiveInfo obj) {

            }
        });
    }

    /**
     * Shows a "live does not exist" toast and closes the activity.
     */
    protected void onNoLive() {
        Utils.showToast(R.string.live_no_exist);
        finish();
    }

    /**
     * Last step of onCreate, after EventBus registration; the default only logs.
     */
    protected void afterOnCreate() {
        LogUtil.d(TAG, "afterOnCreate");
    }

    /**
     * Reads the volume of the system stream, not the music stream.
     */
    protected int getVolume() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_SYSTEM);
    }

    /**
     * Reports the message with a toast.
     */
    protected void showWaittingDialog(int messageId) {
        Utils.showToast(messageId);
    }

    protected void closeWaittingDialog() {
        if (waittingDialog != null && waittingDialog.isShowing()) {
            waittingDialog.dismiss();
        }
    }

    /**
     * Value passed to anchorStart with each start request.
     */
    protected abstract int getCloudType();

    /**
     * Order matters: the content view must be set before the chat fragment is found, and the
     * fragment is used by initByIntent and the keyboard listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate isAnchor:" + isAnchor());
        // initByIntent later sets the module id to "47".
        setCurrentModuleId("54");
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(getLayoutId());
        LiveGiftUtils.getInstance(ctx);
        // A daemon Timer, so its thread does not keep the process alive.
        heartClickTimer = new Timer(true);
        liveService = StarApplication.mRestAdapterNew.create(LiveService.class);
        waittingDialog = new ProgressDialog(this);
        waittingDialog.setTitle(R.string.live_init);
        waittingDialog.setIndeterminate(true);
        waittingDialog.setCancelable(false);
        inputKeyBoard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");

        flLiveChat = (FrameLayout) findViewById(R.id.fl_live_chat);
        chatFragment = (LiveChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        // These values come from static LiveContext fields, so LiveContext must be filled before
        // this activity starts.
        roomNum = LiveContext.roomNum;
        roomNumStr = LiveContext.roomNumStr;
        liveId = LiveContext.liveId;
        chatFragment.setLiveId(liveId);
        chatFragment.setSubject(LiveContext.title);
        anchorLiveUserId = LiveContext.anchorLiveUserId;
        initByIntent(getIntent());
        controlKeyboardLayout();

        // Stays on screen until removeLoading, which onAnchorLive calls.
        liveLoadingFragment = new LiveLoadingFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_loading, liveLoadingFragment).commit();
        // Starts the coin request with a retry counter of 0.
        getUserCoin(0);
        ShutupUtils.cleanShutupCurAudiences();
        EventBus.getDefault().register(this);
        afterOnCreate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reconfigures the chat fragment from LiveContext; roomNum, liveId and anchorLiveUserId
        // are not re-read here.
        initByIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A false result from the chat fragment means it did not consume the back key, so
                // this activity handles it.
                if (chatFragment != null && !chatFragment.onBackPressed()) {
                    // 当点击了退出按钮
                    if (chatFragment.isOnline()) {
                        showFinishDialog();
                    }
                    // The key is consumed even when the chat is offline, so back then does
                    // nothing.
                    result = true;
                    break;
                }
                // 返回键已被聊天界面处理时交给系统默认处理
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    protected void onVolumeUp() {

    }

    protected void onVolumeDown() {

    }

    public void closeLiveButtonClick() {
        doCloseLive();
    }

    /**
     * Final, so every subclass takes the role from LiveContext.
     */
    public final boolean isAnchor() {
        return LiveContext.isAnchor;
    }

    /**
     * Hides the keyboard only if the window's soft-input mode is not already hidden and a view has
     * focus; resetting the mode makes a second call return false until the mode changes.
     */
    public boolean hideIputKeyboard() {
        boolean result = false;
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {
            inputKeyBoard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            result = true;
        }
        return result;
    }

    /**
     * The passed intent is not read; setup comes entirely from LiveContext and ChatManager.
     */
    private void initByIntent(Intent intent) {
        setCurrentModuleId("47");
        // A network type of 0 is logged as no network; the activity then closes with a toast.
        if (Network.checkNetWorkType(this) == 0) {
            LogUtil.w(TAG, "initByIntent Network.NONETWORK");
            Utils.showToast(R.string.live_network_error);
            finish();
        } else {
            // Ensures a chat client id exists before it is used for the conversation lookup below.
            if (TextUtils.isEmpty(ChatManager.getInstance().getSelfId())) {
                ChatManager.initClientId();
            }
            chatFragment.setIsAnchor(isAnchor(), LiveContext.anchorUid);
            chatFragment.setUid(LiveContext.anchorUid);
            chatFragment.setAudiences(LiveContext.audiences);
            try {
                // Any failure to get the conversation closes the activity with an IM error toast.
                AVIMConversation conversation = AVIMClient.getInstance(ChatManager.getInstance().getSelfId()).getConversation(LiveContext.conversationId);
                chatFragment.setConversation(conversation);
            } catch (Exception e) {
                LogUtil.e(TAG, "initByIntent getConversation error:", e);
                Utils.showToast(R.string.live_im_error);
                finish();
            }
        }
    }

    /***********************************************
     *                  键盘布局                    *
     ***********************************************/
    /**
     * 软键盘弹出时候被遮挡的区域高度
     */
    private int viewInvisiableHeight;

    /**
     * Treats more than 100 px hidden below the visible frame as an open keyboard; for example a
     * root height of 1920 with a visible bottom of 1100 hides 820 px, so the chat layout is
     * scrolled up by 820.
     */
    private void controlKeyboardLayout() {
        // AtomicBoolean serves as a mutable flag the anonymous listener can change.
        final AtomicBoolean isShowKeyboard = new AtomicBoolean(false);
        flLiveChat.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                flLiveChat.getWindowVisibleDisplayFrame(r);
                viewInvisiableHeight = flLiveChat.getRootView().getHeight() - r.bottom;
                if (viewInvisiableHeight > 100) {
                    // Global layout fires many times; acting only on a change of state avoids
                    // repeated scrolling and show or hide calls.
                    if (!isShowKeyboard.get()) {
                        flLiveChat.scrollTo(0, viewInvisiableHeight);
                        onShowKeyboard();
                    }
                    isShowKeyboard.set(true);
                } else {
                    if (isShowKeyboard.get()) {
                        flLiveChat.scrollTo(0, 0);
                        onHideKeyboard();
                    }
                    isShowKeyboard.set(false);
                }
            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void onHideKeyboard() {
        chatFragment.hideSoftInputView();
    }

    /**
     * 显示键盘
     */
    private void onShowKeyboard() {
        chatFragment.showSoftInputView();
    }

    public void onEvent(EmptyEvent empty) {

    }

    /**
     * Confirmation text depends on the role; on confirm the room is left, and only the audience's
     * activity finishes here.
     */
    private void showFinishDialog() {
        try {
            CommonDialog dialog = new CommonDialog(this);
            if (isAnchor()) {
                dialog.setMessage("确定要关闭直播");
            } else {
                dialog.setMessage("确定要退出直播");
            }
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsAgent.singleClick("54.5.1");
                    leftRoom();
                    if (!isAnchor()) {
                        finish();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            LogUtil.e("LiveChatFragment", "showFinishPop failed!!!", e);
        }
    }

    /**
     * Audience members leave at once; the anchor must first confirm the dialog.
     */
    public void onEvent(InputBottomBarLiveCloseEvent closeEvent) {
        if (!isAnchor()) {
            leftRoomAndFinish();
        } else {
            showFinishDialog();
        }
    }

    public void onEvent(InputBottomBarLiveSwitchCameraEvent switchCameraEvent) {
        doSwitchCamera();
    }

    /**
     * 切换摄像头
     */
    protected abstract void doSwitchCamera();

    /**
     * Leaves the room without finishing the activity.
     */
    public void onEvent(LiveEndEvent liveEndEvent) {
        leftRoom();
    }

    protected void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Steps run in a fixed order: quit the chat room, stop the heartbeat, then the subclass close;
     * leftRoomAndFinish adds finish.
     */
    protected void leftRoom() {
        try { // quitRoom 有可能出错，所以需要先捕获异常
            chatFragment.quitRoom();
        } catch (Exception e) {
            LogUtil.e("BaseLiveActivity", "leftRoom error:", e);
        }
        stopHearBeat();
        doCloseLive();
    }

    protected void leftRoomAndFinish() {
        leftRoom();
        finish();
    }

    private LiveLoadingFragment liveLoadingFragment;

    /**
     * Setting the field to null makes later calls do nothing.
     */
    protected void removeLoading() {
        if (liveLoadingFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(liveLoadingFragment).commit();
            liveLoadingFragment = null;
        }
    }

    /**
     * Retries only on error(), with retryTime going 0, 1, 2, 3, so up to four requests are sent
     * before it logs a failure; the balance is stored through LiveGiftPan.setLeftCoin.
     */
    private void getUserCoin(final int retryTime) {
        if (liveService != null) {
            liveService.getUserCoin(new ServiceResult<LiveService.UserCoin>(this) {
                @Override
                public void success(LiveService.UserCoin userCoin) {
                    LiveGiftPan.setLeftCoin(userCoin.coin);
                }

                @Override
                public void error() {
                    if (retryTime < 3) {
                        getUserCoin(retryTime + 1);
                    } else {
                        Log.e(TAG, "getUserCoin failed!!!");
                    }
                }
            });
        }
    }
}
