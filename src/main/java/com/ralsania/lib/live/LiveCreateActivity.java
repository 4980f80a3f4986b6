/*
 * Runs the screen where a logged-in user starts a live broadcast as anchor. It shows the avatar, a
 * title box and share-platform toggles, and the start button sends either an anchor-prepare or a
 * live-init request through LiveService. createConversation, initContext, createRoom, onBothReady
 * and handleCreateError are never called inside this class. They are package-visible steps for the
 * receiver, the handler callback and the service callbacks, each of which is built with this
 * activity. A 15 s message 1 guards creation, and handleCreateError is the common failure path.
 * After two ready signals the activity fills LiveConfig, sets roomReady and opens
 * LiveAnchorActivity, either at once or on the next onResume.
 */
package com.ralsania.lib.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avoscloud.leanchatlib.b.c_2;
import com.tencent.TIMManager;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.activities.BaseActivity;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.emoji.EmoticonsEditText;
import com.ralsania.lib.live.qcloud.activities.LiveAnchorActivity;
import com.ralsania.lib.live.qcloud.control.LiveController;
import com.ralsania.lib.services.LiveService;
import com.ralsania.lib.ui.LoadingDialog;
import com.ralsania.lib.utils.EventTracker;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.NetworkUtils;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.ShareHelper;
import com.ralsania.lib.utils.UserSession;
import com.ralsania.lib.utils.analytics.Analytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class LiveCreateActivity extends BaseActivity implements View.OnClickListener
{
    private Context        context;
    private UserBean       currentUser;

    private ImageView      starAvatarView;
    RelativeLayout         startLiveLayout;
    private EmoticonsEditText commentEdit;

    private LoadingDialog  loadingDialog;

    private ImageView      friendIcon;
    private ImageView      qqIcon;
    private ImageView      qqZoneIcon;
    private ImageView      weiboIcon;
    private ImageView      wechatIcon;
    private SharedPreferences preferences;
    /**
     * Set only by onBothReady; enterLiveRoom does nothing until this is true.
     */
    private boolean           roomReady;

    /**
     * Built at construction with this activity but registered only after a user is found in
     * onCreate, so unregistering must tolerate a receiver that was never registered.
     */
    private BroadcastReceiver liveReceiver = new LiveCreateReceiver(this);
    int           unusedCount = 0;
    /**
     * The default of 2 is written to preferences in onCreate, before any tap.
     */
    private int   selectedSharePlatform = 2;// 1 微信 2 朋友圈 3 微博 4 QQ 5 QQ空间, -1 未选择
    /**
     * Read by onBothReady when a platform is selected: true defers entry to the next onResume,
     * false enters at once.
     */
    public boolean canEnterLive = true;
    /**
     * Counts calls to onBothReady; the second call is the one that proceeds.
     */
    private int readyCount = 0;
    private LiveService liveService;
    private LiveController qavsdkControl;
    int           pendingTimeout  = 5;
    /**
     * Carries the what codes used here: 1 is the 15 s creation timeout, 3 a delayed login retry
     * and 5 a delayed conversation retry. LiveCreateHandlerCallback handles them.
     */
    Handler messageHandler = new Handler(new LiveCreateHandlerCallback(this));
    int           pendingFlag;

    /**
     * Retry budgets, each starting at 5; onDestroy zeroes them along with pendingTimeout.
     */
    int          conversationRetries = 5;
    int          loginRetries        = 5;
    int          createRoomRetries   = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageTag("53");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Persists the current selection so a stored value exists even if start is never tapped.
        preferences.edit().putInt("selectSharePlatform",selectedSharePlatform).apply();
        context = this;
        currentUser = UserSession.getInstance(context).getUser();
        // Without a user the activity logs out and stops here, so views, service and receiver stay
        // unset; onResume and onDestroy still run afterwards.
        if (currentUser == null) {
            StarApplication.getInstance().onLogout();
            return;
        }

        qavsdkControl = StarApplication.getInstance().getLiveManager();
        registerLiveReceiver();

        liveService = StarApplication.newApiAdapter.create(LiveService.class);

        starAvatarView = (ImageView) findViewById(R.id.iv_star_avatar);
        startLiveLayout = (RelativeLayout) findViewById(R.id.lly_start_live);
        commentEdit = (EmoticonsEditText) findViewById(R.id.edt_comment);
        wechatIcon = (ImageView) findViewById(R.id.iv_wechat);
        friendIcon = (ImageView) findViewById(R.id.iv_friend);
        // Weibo views exist only in package org.rj.stars. Elsewhere weiboIcon stays null, so each
        // later use repeats this check or is reached only through it.
        if (getPackageName().equals("org.rj.stars")) {
            weiboIcon = (ImageView) findViewById(R.id.iv_weibo);
        }
        qqIcon = (ImageView) findViewById(R.id.iv_qq);
        qqZoneIcon = (ImageView) findViewById(R.id.iv_qqZone);

        findViewById(R.id.rlly_close).setOnClickListener(this);
        findViewById(R.id.btn_start_live).setOnClickListener(this);
        findViewById(R.id.lly_wechat).setOnClickListener(this);
        findViewById(R.id.lly_friend).setOnClickListener(this);
        if (getPackageName().equals("org.rj.stars")) {
            findViewById(R.id.lly_weibo).setOnClickListener(this);
        }
        findViewById(R.id.lly_qq).setOnClickListener(this);
        findViewById(R.id.lly_qqZone).setOnClickListener(this);

        StarApplication.imageLoader.displayImage(currentUser.getAvatar(), starAvatarView, StarApplication.defaultImageOptions);

        setupLayoutListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("LiveCreateActivity", "onResume ");
        // Each resume retries entry, which covers the case where onBothReady set roomReady but did
        // not enter.
        enterLiveRoom();
    }

    private void enterLiveRoom() {
        if(roomReady){
            // Finishing right after starting the anchor screen takes this setup screen off the
            // back stack.
            startActivity(new Intent(getApplicationContext(),
                    LiveAnchorActivity.class));
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the pending timeout so it cannot fire while the activity is stopped.
        messageHandler.removeMessages(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        unregisterLiveReceiver();
        // After this, any later check of the countdown or the retry budgets finds nothing left.
        pendingTimeout = 0;
        createRoomRetries = 0;
        conversationRetries = 0;
        loginRetries = 0;
    }

    private void registerLiveReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralsania.lib.ACTION_START_CONTEXT_COMPLETE");
        filter.addAction("com.ralsania.lib.ACTION_ROOM_CREATE_COMPLETE");
        filter.addAction("com.ralsania.lib.ACTION_CLOSE_ROOM_COMPLETE");
        filter.addAction("com.ralsania.lib.ACTION_CREATE_GROUP_ID_COMPLETE");
        filter.addAction("com.ralsania.lib.ACTION_CREATE_ROOM_NUM_COMPLETE");
        registerReceiver(liveReceiver, filter);
    }

    private void unregisterLiveReceiver() {
        if (liveReceiver != null) {
            // When onCreate returned early the receiver was never registered, and
            // unregisterReceiver then throws IllegalArgumentException, which is swallowed here.
            try {
                unregisterReceiver(liveReceiver);
            } catch (Exception e) {
            }
        }
    }

    final void handleCreateError() {
        // Cancels the timeout first, then closes the room before the context. Teardown errors are
        // only logged, so the toast and finish still run.
        messageHandler.removeMessages(1);
        try {
            if (qavsdkControl != null) {
                qavsdkControl.closeRoom();
                qavsdkControl.closeContext();
            }
        } catch (Exception ex) {
            LogUtils.e("LiveCreateActivity", "liveCreateError qavsdkControl close error.", ex);
        }
        dismissLoadingDialog();
        ScreenUtils.showToast(R.string.live_create_error);
        finish();
    }

    private void startLive() {
        // With no network nothing is scheduled or shown, so the user can simply tap start again.
        if (!NetworkUtils.isConnected(this)) {
            ScreenUtils.showToast(R.string.no_network);
            return;
        }

        EventTracker.track(this);
        // 创建超时检测
        messageHandler.sendEmptyMessageDelayed(1, 15000L);
        showLoadingDialog();

        // needPrepare chooses which request opens the flow; both pass 0 and a callback holding
        // this activity.
        if (LiveConfig.needPrepare) {
            prepareAnchor();
        } else {
            initLive();
        }
    }

    final void onBothReady() {
        // Ignored once finishing, so a late signal after close or error cannot open the anchor
        // screen.
        if (isFinishing()) {
            return;
        }
        // 需要两个准备步骤都完成后才继续
        ++readyCount;
        // Example: the first call makes readyCount 1 and returns; the second makes it 2 and
        // continues; any later call also passes.
        if (readyCount < 2) {
            return;
        }
        messageHandler.removeMessages(1);
        LiveConfig.anchorId = currentUser.getId();
        LiveConfig.anchorAvatar = currentUser.getAvatar();
        LiveConfig.anchorNickname = currentUser.getNickname();
        LiveConfig.isAnchor = true;
        // The title is read at this moment, so text typed after tapping start, up until both
        // signals arrive, is included.
        LiveConfig.liveTitle = commentEdit.getText().toString();
        LiveConfig.anchorLiveUserId = LiveConfig.liveUserId;

        ShareHelper.shareLive(this, currentUser, LiveConfig.roomNum, LiveConfig.liveTitle);
        roomReady=true;
        LogUtils.d("LiveCreateActivity", selectedSharePlatform+"");
        // Enters at once when no platform is selected or canEnterLive is false. Otherwise
        // roomReady lets the next onResume enter, for example with platform 2 and canEnterLive
        // true.
        if (selectedSharePlatform == -1) {
            enterLiveRoom();
        } else if(!canEnterLive) {
            enterLiveRoom();
        }
        dismissLoadingDialog();
    }

    final void initLive() {
        liveService.liveInit(0, new LiveInitCallback(this, this));
    }

    private void prepareAnchor() {
        liveService.anchorPrepare(0, new AnchorPrepareCallback(this, this));
    }

    final void createConversation() {
        LogUtils.d("LiveCreateActivity", "createConversation");

        try {
            // The current chat user id serves as both the client id and the only member.
            String selfId = c_2.a().c();
            Map attributes = new HashMap<>();
            attributes.put("isTransient", true);

            AVIMClient imClient = AVIMClient.getInstance(selfId);
            List memberIds = Arrays.asList(new String[] { selfId });
            // Example: user 42 at millisecond 1000 gives Live-42-1000, so starts by the same user
            // differ by time.
            String name = "Live-" + currentUser.getId() + "-" + System.currentTimeMillis();
            imClient.createConversation(memberIds, name, attributes, true, new LiveConversationCallback(this));
        } catch (Exception ex) {
            LogUtils.e("LiveCreateActivity", "createConversation 2 error:", ex);
            // 稍后重试
            messageHandler.sendEmptyMessageDelayed(5, 500L);
        }
    }

    final void initContext() {
        LogUtils.d("LiveCreateActivity", "initContext liveUserId:" + LiveConfig.liveUserId);
        try {
            // The environment and init run before every login attempt, so a retry through what 3
            // repeats them too.
            TIMManager.getInstance().setEnv(0);
            TIMManager.getInstance().init(StarApplication.getInstance());
            int result = StarApplication.getInstance().getLiveManager().login(LiveConfig.liveUserId, LiveConfig.userSig);
            LogUtils.d("LiveCreateActivity", "login return code:" + result);
            // A non-zero login code counts as failure and, like an exception, is retried through
            // what 3 after 500 ms.
            if (result != 0) {
                messageHandler.sendEmptyMessageDelayed(3, 500L);
            }
        } catch (Exception ex) {
            LogUtils.e("LiveCreateActivity", "error", ex);
            messageHandler.sendEmptyMessageDelayed(3, 500L);
        }
    }

    final void createRoom() {
        LogUtils.d("LiveCreateActivity", "createRoom:" + LiveConfig.roomId);
        // Uses the roomId already stored in LiveConfig, so this must follow whatever step filled
        // it.
        qavsdkControl.createRoom(LiveConfig.roomId, true);
    }

    private void setupLayoutListener() {
        // The flag starts false and is shared with the listener, which sees every global layout
        // pass of startLiveLayout.
        AtomicBoolean started = new AtomicBoolean(false);
        startLiveLayout.getViewTreeObserver().addOnGlobalLayoutListener(new StartLiveLayoutListener(this, started));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlly_close) {
            Analytics.onEvent("53.2");
            finish();
        } else if (id == R.id.btn_start_live) {
            Analytics.onEvent("53.1");
            // Saves the choice as it stands, possibly -1, before the flow starts.
            preferences.edit().putInt("selectSharePlatform",selectedSharePlatform).apply();
            startLive();
        } else if (id == R.id.lly_wechat) {
            selectPlatform(1);
        } else if (id == R.id.lly_friend) {
            selectPlatform(2);
        } else if (id == R.id.lly_qq) {
            selectPlatform(4);
        } else if (id == R.id.lly_qqZone) {
            selectPlatform(5);
        } else if (getPackageName().equals("org.rj.stars") && id == R.id.lly_weibo) {
            selectPlatform(3);
        }
    }

    protected void showLoadingDialog() {
        // A single dialog is reused; each show runs initView and startAnimation again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.initView();
        loadingDialog.startAnimation();
        loadingDialog.show();
    }

    protected void dismissLoadingDialog() {
        // Does nothing when the dialog was never created or is hidden, as after an early exit in
        // onCreate.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void selectPlatform(int platform) {
        // Tapping the selected platform clears it. Example: with 2 selected, tapping friends gives
        // -1 and plain icons, and tapping again restores 2.
        if (selectedSharePlatform == platform) {
            selectedSharePlatform = -1;
            resetPlatformIcons();
        } else {
            updateSharePlatform(platform);
        }
    }

    private void updateSharePlatform(int platform) {
        // Exactly one icon gets its _sel image. A value outside 1 to 5 sets the field but leaves
        // the icons unchanged.
        selectedSharePlatform = platform;
        if (platform == 1) {
            wechatIcon.setImageResource(R.drawable.icon_wechat_sel);
            friendIcon.setImageResource(R.drawable.icon_friends);
            if (getPackageName().equals("org.rj.stars")) {
                weiboIcon.setImageResource(R.drawable.icon_weibo);
            }
            qqIcon.setImageResource(R.drawable.icon_qq);
            qqZoneIcon.setImageResource(R.drawable.icon_qqzone);
        } else if (platform == 2) {
            wechatIcon.setImageResource(R.drawable.icon_wechat);
            friendIcon.setImageResource(R.drawable.icon_friends_sel);
            if (getPackageName().equals("org.rj.stars")) {
                weiboIcon.setImageResource(R.drawable.icon_weibo);
            }
            qqIcon.setImageResource(R.drawable.icon_qq);
            qqZoneIcon.setImageResource(R.drawable.icon_qqzone);
        } else if (platform == 3) {
            wechatIcon.setImageResource(R.drawable.icon_wechat);
            friendIcon.setImageResource(R.drawable.icon_friends);
            // Not guarded by the package check, but reached only from the Weibo click, which
            // already checks the package.
            weiboIcon.setImageResource(R.drawable.icon_weibo_sel);
            qqIcon.setImageResource(R.drawable.icon_qq);
            qqZoneIcon.setImageResource(R.drawable.icon_qqzone);
        } else if (platform == 4) {
            wechatIcon.setImageResource(R.drawable.icon_wechat);
            friendIcon.setImageResource(R.drawable.icon_friends);
            if (getPackageName().equals("org.rj.stars")) {
                weiboIcon.setImageResource(R.drawable.icon_weibo);
            }
            qqIcon.setImageResource(R.drawable.icon_qq_sel);
            qqZoneIcon.setImageResource(R.drawable.icon_qqzone);
        } else if (platform == 5) {
            wechatIcon.setImageResource(R.drawable.icon_wechat);
            friendIcon.setImageResource(R.drawable.icon_friends);
            if (getPackageName().equals("org.rj.stars")) {
                weiboIcon.setImageResource(R.drawable.icon_weibo);
            }
            qqIcon.setImageResource(R.drawable.icon_qq);
            qqZoneIcon.setImageResource(R.drawable.icon_qqzone_sel);
        }

    }

    private void resetPlatformIcons() {
        wechatIcon.setImageResource(R.drawable.icon_wechat);
        friendIcon.setImageResource(R.drawable.icon_friends);
        if (getPackageName().equals("org.rj.stars")) {
            weiboIcon.setImageResource(R.drawable.icon_weibo);
        }
        qqIcon.setImageResource(R.drawable.icon_qq);
        qqZoneIcon.setImageResource(R.drawable.icon_qqzone);
    }
}
