package com.avoscloud.leanchatlib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.avoscloud.leanchatlib.adapter.ChatMessageAdapter;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.ConversationHelper;
import com.avoscloud.leanchatlib.controller.RoomsTable;
import com.avoscloud.leanchatlib.event.ImTypeMessageEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarGiftEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarRecordEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarTextEvent;
import com.avoscloud.leanchatlib.model.AVIMGiftMessage;
import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;
import com.avoscloud.leanchatlib.utils.Constants;
import com.avoscloud.leanchatlib.utils.NotificationUtils;

import java.util.List;

import org.rj.stars.R;
import org.rj.stars.beans.GiftBean;
import org.rj.stars.beans.UserBean;
import org.rj.stars.dao.SendGiftDao;
import org.rj.stars.interfaces.RequestCallback;
import org.rj.stars.utils.Utils;

/**
 * 私聊页面：按对方 client id（Constants.MEMBER_ID，或用户 "user"）或会话 id（Constants.CONVERSATION_ID）打开会话，
 * 显示历史消息，收发文字、图片、语音、小视频和礼物
 */
public class AVChatActivity extends AVBaseActivity {
    private static final int PAGE_SIZE = 20;
    private static final int REQUEST_IMAGE_PICK = 1;
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    private static final int REQUEST_VIDEO_CAPTURE = 3;

    protected AVIMConversation imConversation;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected ChatMessageAdapter itemAdapter;
    protected InputBottomBar inputBottomBar;
    private Uri cameraUri;

    public static void gotoChatByMenberId(Context context, String memberId) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.putExtra(Constants.MEMBER_ID, memberId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fragment_chat_srl_pullrefresh);
        recyclerView = (RecyclerView) findViewById(R.id.fragment_chat_rv_chat);
        inputBottomBar = (InputBottomBar) findViewById(R.id.fragment_chat_inputbottombar);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        itemAdapter = new ChatMessageAdapter();
        recyclerView.setAdapter(itemAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMoreMessages();
            }
        });
        initByIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initByIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationUtils.cancelNotification(this);
        if (imConversation != null) {
            NotificationUtils.addTag(imConversation.getConversationId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (imConversation != null) {
            NotificationUtils.removeTag(imConversation.getConversationId());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && inputBottomBar.onBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initByIntent(Intent intent) {
        if (TextUtils.isEmpty(ChatManager.getInstance().getSelfId())) {
            ChatManager.initClientId();
        }
        String selfId = ChatManager.getInstance().getSelfId();
        if (TextUtils.isEmpty(selfId)) {
            Utils.showToast(this, R.string.network_failed);
            finish();
            return;
        }
        String memberId = intent.getStringExtra(Constants.MEMBER_ID);
        UserBean user = intent.getParcelableExtra("user");
        if (TextUtils.isEmpty(memberId) && user != null) {
            memberId = user.getIm_client_id();
        }
        String conversationId = intent.getStringExtra(Constants.CONVERSATION_ID);
        if (!TextUtils.isEmpty(memberId)) {
            ChatManager.getInstance().fetchConversationWithUserId(memberId, new AVIMConversationCreatedCallback() {
                @Override
                public void done(AVIMConversation conversation, AVIMException e) {
                    if (e == null) {
                        updateConversation(conversation);
                    } else {
                        Utils.showToast(AVChatActivity.this, R.string.network_failed);
                        finish();
                    }
                }
            });
        } else if (!TextUtils.isEmpty(conversationId)) {
            updateConversation(AVIMClient.getInstance(selfId).getConversation(conversationId));
        }
    }

    protected void updateConversation(AVIMConversation conversation) {
        imConversation = conversation;
        inputBottomBar.setTag(conversation.getConversationId());
        NotificationUtils.addTag(conversation.getConversationId());
        clearUnread();
        loadUserOfConversation();
        conversation.queryMessages(PAGE_SIZE, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messages, AVIMException e) {
                if (e == null) {
                    itemAdapter.setMessageList(messages);
                    itemAdapter.notifyDataSetChanged();
                    scrollToBottom();
                }
            }
        });
    }

    /**
     * 对方的用户信息（头像、昵称、送礼用的用户 id），没缓存就先取
     */
    private void loadUserOfConversation() {
        final String otherId = ConversationHelper.otherIdOfConversation(imConversation);
        if (AVUserCacheUtils.getCachedUser(otherId) != null) {
            onConversationUserLoaded(AVUserCacheUtils.getCachedUser(otherId));
        } else if (!TextUtils.isEmpty(otherId)) {
            AVUserCacheUtils.cacheUsers(java.util.Arrays.asList(otherId), new AVUserCacheUtils.CacheUserCallback() {
                @Override
                public void done(Exception e) {
                    itemAdapter.notifyDataSetChanged();
                    onConversationUserLoaded(AVUserCacheUtils.getCachedUser(otherId));
                }
            });
        }
    }

    /**
     * 对方的用户信息已取到（取不到时为 null）
     */
    protected void onConversationUserLoaded(UserBean user) {
    }

    private void loadMoreMessages() {
        AVIMMessage first = itemAdapter.getFirstMessage();
        if (imConversation == null || first == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        imConversation.queryMessages(first.getMessageId(), first.getTimestamp(), PAGE_SIZE,
                new AVIMMessagesQueryCallback() {
                    @Override
                    public void done(List<AVIMMessage> messages, AVIMException e) {
                        refreshLayout.setRefreshing(false);
                        if (e == null && messages != null && !messages.isEmpty()) {
                            itemAdapter.addMessageList(messages);
                            itemAdapter.notifyDataSetChanged();
                            layoutManager.scrollToPositionWithOffset(messages.size() - 1, 0);
                        }
                    }
                });
    }

    private boolean isThisConversation(Object tagOrId) {
        return imConversation != null && imConversation.getConversationId().equals(tagOrId);
    }

    public void onEvent(ImTypeMessageEvent event) {
        if (event.conversation != null && isThisConversation(event.conversation.getConversationId())) {
            itemAdapter.addMessage(event.message);
            itemAdapter.notifyDataSetChanged();
            scrollToBottom();
            clearUnread();
        }
    }

    public void onEvent(InputBottomBarTextEvent event) {
        if (isThisConversation(event.tag) && !TextUtils.isEmpty(event.sendContent)) {
            AVIMTextMessage message = new AVIMTextMessage();
            message.setText(event.sendContent);
            sendMessage(message);
        }
    }

    public void onEvent(InputBottomBarRecordEvent event) {
        if (isThisConversation(event.tag) && !TextUtils.isEmpty(event.audioPath)) {
            sendMessage(new AVIMAudioMessage(event.audioPath, event.audioDuration));
        }
    }

    public void onEvent(InputBottomBarGiftEvent event) {
        if (isThisConversation(event.tag) && event.giftBean != null) {
            sendGift(event.giftBean);
        }
    }

    /**
     * 选图片、拍照、拍小视频（文字、语音、礼物由各自的事件处理）
     */
    public void onEvent(InputBottomBarEvent event) {
        if (!isThisConversation(event.tag)) {
            return;
        }
        switch (event.eventAction) {
            case InputBottomBarEvent.INPUTBOTTOMBAR_IMAGE_ACTION: {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE_PICK);
                break;
            }
            case InputBottomBarEvent.INPUTBOTTOMBAR_CAMERA_ACTION:
                cameraUri = Utils.startCamera(this, REQUEST_IMAGE_CAPTURE);
                break;
            case InputBottomBarEvent.INPUTBOTTOMBAR_VIDEO_ACTION: {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
                startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || imConversation == null) {
            return;
        }
        Uri uri = requestCode == REQUEST_IMAGE_CAPTURE ? cameraUri : (data == null ? null : data.getData());
        String path = uri == null ? null : Utils.getPath(this, uri);
        if (TextUtils.isEmpty(path)) {
            Utils.showToast(this, R.string.unsupport_image_picker);
            return;
        }
        if (requestCode == REQUEST_VIDEO_CAPTURE) {
            sendMessage(new AVIMVideoMessage(path));
        } else {
            sendMessage(new AVIMImageMessage(path));
        }
    }

    /**
     * 先在服务器上送礼（扣星币），成功后发礼物消息
     */
    private void sendGift(final GiftBean gift) {
        UserBean user = AVUserCacheUtils.getCachedUser(ConversationHelper.otherIdOfConversation(imConversation));
        if (user == null) {
            Utils.showToast(this, R.string.send_gift_failed);
            return;
        }
        new SendGiftDao().sendGift(this, null, user.getId(), gift.getId(), new RequestCallback() {
            @Override
            public void success() {
                sendMessage(new AVIMGiftMessage(gift));
            }

            @Override
            public void falied() {
            }
        });
    }

    protected void sendMessage(final AVIMTypedMessage message) {
        itemAdapter.addMessage(message);
        itemAdapter.notifyDataSetChanged();
        scrollToBottom();
        imConversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                if (e == null) {
                    RoomsTable roomsTable = ChatManager.getInstance().getRoomsTable();
                    roomsTable.insertRoom(imConversation.getConversationId());
                    roomsTable.insertConversation(imConversation);
                    roomsTable.insertMessage(message);
                } else {
                    Utils.showToast(AVChatActivity.this, "发送失败");
                }
                itemAdapter.notifyDataSetChanged();
            }
        });
    }

    private void clearUnread() {
        RoomsTable roomsTable = ChatManager.getInstance().getRoomsTable();
        if (roomsTable != null && imConversation != null) {
            roomsTable.clearUnread(imConversation.getConversationId());
        }
    }

    private void scrollToBottom() {
        if (itemAdapter.getItemCount() > 0) {
            layoutManager.scrollToPositionWithOffset(itemAdapter.getItemCount() - 1, 0);
        }
    }
}
