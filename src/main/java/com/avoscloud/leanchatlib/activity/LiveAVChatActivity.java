/*
 * Hosts LiveChatFragment for chat inside a live room and adapts the layout to the soft keyboard.
 * onCreate sets the layout, reads the status bar height, finds the fragment, configures it from
 * the intent and installs the keyboard watcher. initByIntent closes the page when there is no
 * network or the chat client cannot connect; otherwise it hands the fragment the uid and
 * conversation. The keyboard watcher compares the root view height with the visible window frame,
 * scrolls the layout and tells the fragment to show or hide its input. Back presses go to the
 * fragment first, and onDestroy leaves the chat room.
 */
package com.avoscloud.leanchatlib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.event.EmptyEvent;
import com.avoscloud.leanchatlib.utils.Constants;
import com.avoscloud.leanchatlib.utils.NotificationUtils;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.rj.stars.R;
import org.rj.stars.utils.Network;
import org.rj.stars.utils.Utils;

/**
 * 直播间聊天页面
 */
public class LiveAVChatActivity extends AVBaseActivity {
    private LinearLayout llLiveChat;
    /**
     * Pixel height read by reflection. It is 0 when the lookup fails, and is used only by
     * setKeyboardListener.
     */
    private int statusBarHeight;
    /**
     * State for setKeyboardListener alone; controlKeyboardLayout keeps its own flag.
     */
    private boolean isShowKeyboard;
    /**
     * Set once, from the first layout pass that shows more hidden height than the status bar.
     */
    private int keyboardHeight;
    /**
     * Last hidden height measured by controlKeyboardLayout; it is also how far the layout scrolls
     * up.
     */
    private int viewInvisiableHeight;
    protected LiveChatFragment chatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_chat);
        statusBarHeight = getStatusBarHeight(getApplicationContext());
        llLiveChat = (LinearLayout) findViewById(R.id.ll_live_chat);
        chatFragment = (LiveChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        initByIntent(getIntent());
        // Installed after initByIntent, so the listener is added even when initByIntent has called
        // finish.
        controlKeyboardLayout();
    }

    @Override
    protected void onResume() {
        NotificationUtils.cancelNotification(this);
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reruns the same network and connection checks, then reconfigures the fragment with the
        // new extras.
        initByIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A failure while leaving the room is only logged, so destruction still completes.
        try {
            chatFragment.quitChatRoom();
        } catch (Exception e) {
            Log.e(LiveAVChatActivity.class.getSimpleName(), "onDestroy quitChatRoom failed!!!", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when the fragment reports that it handled back; otherwise
        // default handling, such as closing the activity, applies.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && chatFragment != null
                && chatFragment.onBackPressed()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onEvent(EmptyEvent msg) {
    }

    private void initByIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Without extras nothing is checked and the fragment stays unconfigured.
        if (extras != null) {
            setCurrentModuleId("47");

            if (Network.checkNetWorkType(this) == 0) {
                Utils.showToast(getString(R.string.network_failed));
                finish();
                return;
            }

            //如果clientId为空，则尝试重连
            if (TextUtils.isEmpty(ChatManager.getInstance().getSelfId())) {
                // A reconnect is tried only when the self id is empty; the isConnect check below
                // then decides whether the page stays open.
                ChatManager.initClientId();
            }

            //如果没有连接成功则提示并关闭页面
            if (!ChatManager.getInstance().isConnect()) {
                Utils.showToast(getString(R.string.network_failed));
                finish();
                return;
            }

            // Both keys are required; if either is missing the page stays open with the fragment
            // not configured.
            if (extras.containsKey(Constants.CONVERSATION_ID) && extras.containsKey("uid")) {
                int uid = extras.getInt("uid");
                chatFragment.setIsAnchor(false, uid);
                chatFragment.setUid(uid);
                String conversationId = extras.getString(Constants.CONVERSATION_ID);
                // The conversation is looked up through the client bound to the current self id.
                AVIMConversation conversation = AVIMClient.getInstance(ChatManager.getInstance().getSelfId())
                        .getConversation(conversationId);
                chatFragment.setConversation(conversation);
            }
        }
    }

    private void controlKeyboardLayout() {
        // Local flag that shadows the field of the same name. It is wrapped in AtomicBoolean
        // because the anonymous listener needs a final, mutable holder.
        final AtomicBoolean isShowKeyboard = new AtomicBoolean(false);
        llLiveChat.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        llLiveChat.getWindowVisibleDisplayFrame(r);
                        // Example: a root height of 1920 with a visible bottom of 1100 gives 820,
                        // which is above 100, so the keyboard counts as shown and the layout
                        // scrolls up 820 pixels.
                        viewInvisiableHeight = llLiveChat.getRootView().getHeight()
                                - r.bottom;
                        if (viewInvisiableHeight > 100) {
                            // Scrolling and the fragment callback happen only on a hidden-to-shown
                            // change, not on every layout pass.
                            if (!isShowKeyboard.get()) {
                                // 其实键盘的高度等于view中不可见高度的高度
                                llLiveChat.scrollTo(0, viewInvisiableHeight);
                                onShowKeyboard();
                            }
                            isShowKeyboard.set(true);
                        } else {
                            if (isShowKeyboard.get()) {
                                // Restores the layout's original position when the keyboard goes
                                // away.
                                llLiveChat.scrollTo(0, 0);
                                onHideKeyboard();
                            }
                            isShowKeyboard.set(false);
                        }
                    }
                });
    }

    private void setKeyboardListener() {
        llLiveChat.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                llLiveChat.getWindowVisibleDisplayFrame(r);
                int screenHeight = llLiveChat.getRootView().getHeight();
                // The visible frame excludes the status bar, so the difference includes it.
                // Example: root 1920, top 72, bottom 1100 gives 1920 - 1028 = 892, above a 72
                // status bar, so keyboardHeight becomes 820.
                int heightDiff = screenHeight - (r.bottom - r.top);
                if (keyboardHeight == 0 && heightDiff > statusBarHeight) {
                    keyboardHeight = heightDiff - statusBarHeight;
                }
                // Callbacks fire only when the shown or hidden state actually changes.
                if (isShowKeyboard) {
                    if (heightDiff <= statusBarHeight) {
                        isShowKeyboard = false;
                        onHideKeyboard();
                    }
                } else {
                    if (heightDiff > statusBarHeight) {
                        isShowKeyboard = true;
                        onShowKeyboard();
                    }
                }
            }
        });
    }

    private void onHideKeyboard() {
        chatFragment.hideSoftInputView();
    }

    private void onShowKeyboard() {
        chatFragment.showSoftInputView();
    }

    /**
     * 获取界面最上面的通知栏的高度
     *
     * @param context
     *            Context
     * @return 通知栏高度，获取失败时为0
     */
    private int getStatusBarHeight(Context context) {
        // Stays 0 if any reflective step throws.
        int statusHeight = 0;
        try {
            // Reads the resource id of status_bar_height from the internal dimension resource
            // class, then converts that id to a pixel size through the app's resources.
            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            Field field = localClass.getField("status_bar_height");
            // The field value is a boxed int, so it is turned into a string and parsed back into
            // the resource id.
            int resourceId = Integer.parseInt(field.get(localObject).toString());
            statusHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
}
