/*
 * Drives a viewer's entry into a live room and reports the outcome to its host activity through
 * EnterLiveCallback. onCreate registers a receiver for context-start, room-create and room-close
 * broadcasts, checks the network and requests the live state. Asynchronous callbacks and
 * retryHandler later call back into the package-visible steps: startEnter, initContext, enterRoom,
 * joinConversation and checkReadyAndEnter. Failure paths end in enterLiveRoom, which tears down
 * the room and context before calling onEnterFailed. Success is reported only once
 * checkReadyAndEnter has been called twice.
 */
package com.ralsania.lib.live.qcloud.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.tencent.TIMManager;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.fragments.BaseFragment;
import com.ralsania.lib.live.LiveConfig;
import com.ralsania.lib.live.qcloud.EnterLiveCallback;
import com.ralsania.lib.live.qcloud.QCloudUtils;
import com.ralsania.lib.live.qcloud.control.LiveController;
import com.ralsania.lib.services.LiveService;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.LogUtils;

public class EnterLiveFragment extends BaseFragment {
    /**
     * Static, so it is shared by every instance in the process: only the first successful entry
     * pays the extra one-second wait in checkReadyAndEnter.
     */
    private static boolean firstEnterPending = true;

    public static EnterLiveFragment newInstance() {
        return new EnterLiveFragment();
    }

    EnterLiveCallback liveCallback;
    private LiveController qavsdkControl;
    private LiveService liveService;
    private LiveAudienceActivity audienceActivity;
    /**
     * Retry budgets of 5 each, package-visible for the callback classes; onDestroy resets all
     * three to 0.
     */
    int enterRetryLeft = 5;
    int joinRetryLeft = 5;
    int liveStateRetryLeft = 5;
    /**
     * Counts calls to checkReadyAndEnter; entry succeeds on the second call.
     */
    private int readyCount = 0;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host must be a LiveAudienceActivity that implements EnterLiveCallback; any other
        // activity fails here with a ClassCastException.
        audienceActivity = (LiveAudienceActivity) context;
        liveCallback = (EnterLiveCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qavsdkControl = StarApplication.getInstance().getLiveManager();
        liveService = StarApplication.newApiAdapter.create(LiveService.class);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralsania.lib.ACTION_START_CONTEXT_COMPLETE");
        filter.addAction("com.ralsania.lib.ACTION_ROOM_CREATE_COMPLETE");
        filter.addAction("com.ralsania.lib.ACTION_CLOSE_ROOM_COMPLETE");
        // The receiver is registered on the activity, so onDestroy must unregister it through the
        // same activity.
        audienceActivity.registerReceiver(liveReceiver, filter);
        checkNetworkAndRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        enterRetryLeft = 0;
        joinRetryLeft = 0;
        liveStateRetryLeft = 0;
        if (liveReceiver != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // that case is swallowed here.
            try {
                audienceActivity.unregisterReceiver(liveReceiver);
            } catch (Exception ex) {
            }
        }
    }

    private void showErrorResource(int errorRes) {
        if (!isActive()) return;
        enterLiveRoom(getString(errorRes));
    }

    /**
     * Tries exitRoom then stopContext up to 3 times, stopping at the first attempt where neither
     * throws. For example, two throwing attempts followed by a clean one make 3 attempts. If all 3
     * throw, the toast and onEnterFailed still run, so the host is always told of the failure.
     */
    final void enterLiveRoom(String toastMessage) {
        if (!isActive()) return;
        if (qavsdkControl != null) {
            int retry = 0;
            while (retry < 3) {
                try {
                    qavsdkControl.exitRoom();
                    qavsdkControl.stopContext();
                    break;
                } catch (Exception ex) {
                    LogUtils.logError("EnterLiveFragment", "liveEnterError error:", ex);
                }
                retry++;
            }
        }
        ScreenUtils.toastText(toastMessage);
        liveCallback.onEnterFailed();
    }

    final void notifyShowCover() {
        if (!isActive()) return;
        liveCallback.onShowCover();
    }

    /**
     * The first call only increments readyCount; the second call, and any later one, calls
     * onEnterSuccess. The one-second sleep blocks the calling thread, and only on the first
     * success in the process.
     */
    final void checkReadyAndEnter() {
        if (!isActive()) return;
        if (++readyCount >= 2) {
            LogUtils.debug("EnterLiveFragment", "liveEnterSuccess");
            if (firstEnterPending) {
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                }
                firstEnterPending = false;
            }
            liveCallback.onEnterSuccess();
        }
    }


    public void startEnter() {
        // A nonzero match code aborts entry before any room or conversation work starts.
        if(LiveConfig.liveMatchCode != 0){
            ScreenUtils.toast(R.string.live_no_match);
            liveCallback.onEnterFailed();
            return;
        }

        // With room info already known, room entry and conversation join start together; otherwise
        // the audience-prepare request runs first.
        if (LiveConfig.hasRoomInfo) {
            enterRoom();
            joinConversation();
        } else {
            requestAudiencePrepare();
        }
    }

    /**
     * This handler receives message 40 (conversation join failed) and message 20 (login failed),
     * each 500 ms after the failure.
     */
    Handler retryHandler = new Handler(new EnterLiveHandlerCallback(this));
    private BroadcastReceiver liveReceiver = new EnterLiveReceiver(this);

    int pendingCode = 0;

    private void requestLiveState() {
        liveService.liveState(LiveConfig.liveId, new LiveStateCallback(this, audienceActivity));
    }

    private void checkNetworkAndRequest() {
        // Without a network, entry ends at once through onEnterFailed, and no live-state request
        // is sent.
        if (!QCloudUtils.isNetworkAvailable(audienceActivity)) {
            ScreenUtils.toast(R.string.no_network);
            liveCallback.onEnterFailed();
            return;
        }
        requestLiveState();
    }

    private void requestAudiencePrepare() {
        liveService.audiencePrepare(LiveConfig.liveId, new AudiencePrepareCallback(this, audienceActivity));
    }

    final void joinConversation() {
        try {
            // A failure while getting or joining the conversation is caught and retried via
            // message 40 after 500 ms.
            AVIMClient.getInstance(com.avoscloud.leanchatlib.b.c_2.a().c())
                    .getConversation(LiveConfig.conversationId)
                    .join(new ConversationJoinCallback(this));
        } catch (Exception ex) {
            LogUtils.logError("EnterLiveFragment", "enterConversation 2 error:", ex);
            retryHandler.sendEmptyMessageDelayed(40, 500);
        }
    }

    /**
     * 初始化SDK
     */
    final void initContext() {
        LogUtils.debug("EnterLiveFragment", "initContext");
        // The network type is handed to the controller before login.
        qavsdkControl.setNetType(QCloudUtils.getNetType(audienceActivity));
        try {
            TIMManager.getInstance().init(StarApplication.getInstance());
            // The login return code is only logged; only an exception from init or login schedules
            // the retry.
            int ret = StarApplication.getInstance().getLiveManager().login(LiveConfig.loginId, LiveConfig.userSig);
            LogUtils.debug("EnterLiveFragment", "login return code:" + ret);
        } catch (Exception ex) {
            LogUtils.logError("EnterLiveFragment", "error", ex);
            retryHandler.sendEmptyMessageDelayed(20, 500);
        }
    }


    /**
     * 进入房间
     */
    final void enterRoom() {
        // When the network is down, only a toast is shown; onEnterFailed is not called from here.
        if (QCloudUtils.isNetworkAvailable(audienceActivity)) {
            LogUtils.debug("EnterLiveFragment", "qavsdkControl.enterRoom");
            qavsdkControl.enterRoom(LiveConfig.roomId, false);
        } else {
            ScreenUtils.toast(R.string.no_network);
        }
    }

}
