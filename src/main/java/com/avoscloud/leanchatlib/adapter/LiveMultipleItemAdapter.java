/*
 * Feeds a live-room chat RecyclerView from an in-memory list of AVIMMessage objects and picks a
 * view holder for each message type. Callers fill the list through setMessageList, addMessageList
 * or addMessage, and none of these notify the RecyclerView, so the caller must do that afterwards.
 * getItemViewType maps each message's typed-message code to an item constant, onCreateViewHolder
 * builds the matching CommonViewHolder subclass, and onBindViewHolder hands it the message at that
 * position. The anchor flag and overlay view reach holders only when they are created.
 */
package com.avoscloud.leanchatlib.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.viewholder.CommonViewHolder;
import com.avoscloud.leanchatlib.viewholder.LiveChatItemGiftHolder;
import com.avoscloud.leanchatlib.viewholder.LiveChatItemJoinHolder;
import com.avoscloud.leanchatlib.viewholder.LiveChatItemLeftHolder;
import com.avoscloud.leanchatlib.viewholder.LiveChatItemSystemHolder;
import com.avoscloud.leanchatlib.viewholder.LiveChatItemTextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveMultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int ITEM_TEXT = 301;
    private final int ITEM_GIFT = 302;
    private final int ITEM_SYSTEM = 303;
    private final int ITEM_JOIN = 304;
    private final int ITEM_UNKNOWN = 305;
    private final int ITEM_LEFT = 306;
    /**
     * Read only in onCreateViewHolder, so holders created before setIsAnchor is called keep the
     * old value.
     */
    private boolean isAnchor = false;

    private List<AVIMMessage> messageList;
    /**
     * Stays null when the no-argument constructor is used; only text, gift and system holders
     * receive it.
     */
    private View vLayer;

    public LiveMultipleItemAdapter() {
        messageList = new ArrayList<>();
    }

    public LiveMultipleItemAdapter(View layer) {
        messageList = new ArrayList<>();
        vLayer = layer;
    }

    public void setIsAnchor(boolean isAnchor) {
        this.isAnchor = isAnchor;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the argument do not
     * show; a null argument just empties the list.
     */
    public void setMessageList(List<AVIMMessage> messages) {
        messageList.clear();
        if (messages != null) {
            messageList.addAll(messages);
        }
    }

    /**
     * Prepends the batch in its given order, so history loaded later appears above the messages
     * already shown.
     */
    public void addMessageList(List<AVIMMessage> messages) {
        messageList.addAll(0, messages);
    }

    public void addMessage(AVIMMessage message) {
        // Once the list passes 1000 entries, it is replaced by a new list holding only the last
        // 200; for example, 1001 entries keep indices 801 to 1000.
        if (messageList.size() > 1000) {
            // keep only the latest 200 messages
            messageList = new ArrayList<>(messageList.subList(messageList.size() - 200, messageList.size()));
        }
        //判断消息是自己发的 && 消息为接收消息 => 就不添加
        if(message == null || message.getFrom() == null || (!message.getFrom().equals(ChatManager.getInstance().getSelfId())) || message.getMessageIOType() != AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeIn){
            // Appends at the end, so the newest message always takes the highest position.
            messageList.addAll(Arrays.asList(message));
        }
    }

    public AVIMMessage getFirstMessage() {
        // Returns null for an empty list; after addMessageList, this is the first message of the
        // prepended batch.
        return messageList == null || messageList.size() <= 0 ? null : messageList.get(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder viewHolder;
        // Join and left holders get no anchor flag or overlay view; any other type, including the
        // 8888 fallback, gets a text holder with the anchor flag set to false and no overlay.
        switch (viewType) {
            case ITEM_TEXT:
                viewHolder = new LiveChatItemTextHolder(parent.getContext(), parent, isAnchor, vLayer);
                break;
            case ITEM_GIFT:
                viewHolder = new LiveChatItemGiftHolder(parent.getContext(), parent, isAnchor, vLayer);
                break;
            case ITEM_SYSTEM:
                viewHolder = new LiveChatItemSystemHolder(parent.getContext(), parent, isAnchor, vLayer);
                break;
            case ITEM_JOIN:
                viewHolder = new LiveChatItemJoinHolder(parent.getContext(), parent);
                break;
            case ITEM_LEFT:
                viewHolder = new LiveChatItemLeftHolder(parent.getContext(), parent);
                break;
            default:
                viewHolder = new LiveChatItemTextHolder(parent.getContext(), parent, false);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CommonViewHolder) holder).bindData(messageList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Only AVIMTypedMessage codes 101, 102, 103, 106 and 107 map to item constants; null,
        // untyped or other-coded messages return 8888, which onCreateViewHolder sends to its
        // default branch.
        AVIMMessage message = messageList.get(position);
        if (null != message) {
            if (message instanceof AVIMTypedMessage) {
                AVIMTypedMessage typedMessage = (AVIMTypedMessage) message;
                if(typedMessage.getMessageType() == 101){
                    return ITEM_TEXT;
                }
                if(typedMessage.getMessageType() == 102){
                    return ITEM_GIFT;
                }
                if(typedMessage.getMessageType() == 103){
                    return ITEM_SYSTEM;
                }
                if(typedMessage.getMessageType() == 106){
                    return ITEM_JOIN;
                }
                if(typedMessage.getMessageType() == 107){
                    return ITEM_LEFT;
                }
            }
        }
        return 8888;
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Caps pooled holders per type at 25 for text and gift and 5 for system and join; left and
     * fallback types keep the pool's default limit.
     */
    public void resetRecycledViewPoolSize(RecyclerView recyclerView) {
        recyclerView.getRecycledViewPool().setMaxRecycledViews(ITEM_TEXT, 25);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(ITEM_GIFT, 25);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(ITEM_SYSTEM, 5);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(ITEM_JOIN, 5);
    }
}
