package com.avoscloud.leanchatlib.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.model.AVIMAnnounceMessage;
import com.avoscloud.leanchatlib.model.AVIMGiftMessage;
import com.avoscloud.leanchatlib.viewholder.ChatItemAnnounceHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemAudioHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemGiftHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemImageHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemMicroVideoHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemTextHolder;
import com.avoscloud.leanchatlib.viewholder.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊页面的消息列表：文字、图片、语音、小视频、礼物、公告，收到的在左，发出的在右
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<CommonViewHolder> {
    private static final int ITEM_LEFT = 100;
    private static final int ITEM_TEXT = 1;
    private static final int ITEM_IMAGE = 2;
    private static final int ITEM_AUDIO = 3;
    private static final int ITEM_VIDEO = 4;
    private static final int ITEM_GIFT = 5;
    private static final int ITEM_ANNOUNCE = 6;
    /** 相隔 3 分钟以上的消息才显示时间 */
    private static final long TIME_INTERVAL = 3 * 60 * 1000;

    private List<AVIMMessage> messageList = new ArrayList<AVIMMessage>();

    public void setMessageList(List<AVIMMessage> messages) {
        messageList.clear();
        if (messages != null) {
            messageList.addAll(messages);
        }
    }

    public void addMessageList(List<AVIMMessage> messages) {
        messageList.addAll(0, messages);
    }

    public void addMessage(AVIMMessage message) {
        messageList.add(message);
    }

    public AVIMMessage getFirstMessage() {
        return messageList.isEmpty() ? null : messageList.get(0);
    }

    @Override
    public int getItemViewType(int position) {
        AVIMMessage message = messageList.get(position);
        int type;
        if (message instanceof AVIMImageMessage) {
            type = ITEM_IMAGE;
        } else if (message instanceof AVIMAudioMessage) {
            type = ITEM_AUDIO;
        } else if (message instanceof AVIMVideoMessage) {
            type = ITEM_VIDEO;
        } else if (message instanceof AVIMGiftMessage) {
            type = ITEM_GIFT;
        } else if (message instanceof AVIMAnnounceMessage) {
            type = ITEM_ANNOUNCE;
        } else {
            type = ITEM_TEXT;
        }
        boolean isLeft = message.getFrom() == null || !message.getFrom().equals(ChatManager.getInstance().getSelfId());
        return isLeft ? ITEM_LEFT + type : type;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean isLeft = viewType > ITEM_LEFT;
        switch (viewType % ITEM_LEFT) {
            case ITEM_IMAGE:
                return new ChatItemImageHolder(parent.getContext(), parent, isLeft);
            case ITEM_AUDIO:
                return new ChatItemAudioHolder(parent.getContext(), parent, isLeft);
            case ITEM_VIDEO:
                return new ChatItemMicroVideoHolder(parent.getContext(), parent, isLeft);
            case ITEM_GIFT:
                return new ChatItemGiftHolder(parent.getContext(), parent, isLeft);
            case ITEM_ANNOUNCE:
                return new ChatItemAnnounceHolder(parent.getContext(), parent);
            default:
                return new ChatItemTextHolder(parent.getContext(), parent, isLeft);
        }
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        AVIMMessage message = messageList.get(position);
        holder.bindData(message);
        boolean showTime = position == 0
                || message.getTimestamp() - messageList.get(position - 1).getTimestamp() > TIME_INTERVAL;
        if (holder instanceof ChatItemHolder) {
            ((ChatItemHolder) holder).showTimeView(showTime);
        } else if (holder instanceof ChatItemGiftHolder) {
            ((ChatItemGiftHolder) holder).showTimeView(showTime);
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }
}
