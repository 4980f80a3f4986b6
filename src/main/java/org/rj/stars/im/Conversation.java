package org.rj.stars.im;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.db.DBHelper;

/**
 *
 * 与一个用户（或客服）的会话：消息（按时间加分隔项）、发送状态、未读数，消息存在 DBHelper 中，经 ConnectionManager 收发<br>
 *
 */
public class Conversation {
    /** 相隔 5 分钟以上的消息之间显示时间 */
    private static final int TIME_INTERVAL = 5 * 60;

    private Context mContext;
    private UserBean toUser;
    private final List<Message> messages = new ArrayList<Message>();
    private OnMessageListener listener;
    private String lastMessage;
    private int lastTime;
    private int unreadCount;
    private boolean opened;

    Conversation(Context context, UserBean toUser) {
        this.mContext = context;
        this.toUser = toUser;
    }

    Conversation(Context context, UserBean toUser, String lastMessage, int lastTime, int unreadCount) {
        this(context, toUser);
        this.lastMessage = lastMessage;
        this.lastTime = lastTime;
        this.unreadCount = unreadCount;
    }

    public UserBean getToUser() {
        return toUser;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    int getUnreadCount() {
        return unreadCount;
    }

    public OnMessageListener getListener() {
        return listener;
    }

    public void setMessageListener(OnMessageListener listener) {
        this.listener = listener;
    }

    /**
     * 打开会话：载入最近的消息，未读清零
     */
    void open() {
        opened = true;
        messages.clear();
        List<Message> history = DBHelper.getInstance(mContext).getMessageHistory(toUser.getId(), -1);
        for (Message message : history) {
            appendMessage(message);
        }
        if (!history.isEmpty()) {
            updateLastMessage(history.get(history.size() - 1));
        }
        unreadCount = 0;
        DBHelper.getInstance(mContext).resetUnread(toUser.getId());
    }

    void close() {
        opened = false;
        listener = null;
    }

    public void onReceivedMessage(Message msg) {
        msg.setDirection(IMHelper.RECEIVED);
        if (opened) {
            appendMessage(msg);
        }
        DBHelper.getInstance(mContext).addMessage(toUser.getId(), msg);
        updateLastMessage(msg);
        if (listener != null) {
            DBHelper.getInstance(mContext).resetUnread(toUser.getId());
            listener.onNewMessage();
        } else {
            unreadCount++;
            ConvManager.getInstance(mContext).sendUnreadMsgBoard();
        }
    }

    /**
     * 发送一条消息（也用于重发）
     */
    public void say(Message msg) {
        msg.setCreated((int) (System.currentTimeMillis() / 1000));
        msg.setDirection(IMHelper.SENT_OUT);
        msg.setStatus(IMHelper.STATUS_SENDING);
        appendMessage(msg);
        updateLastMessage(msg);
        sendMsgDirect(msg);
    }

    /**
     * 先显示还在上传的消息（如图片），上传完再 sendMsgDirect
     */
    public void addPreviewMessage(Message msg) {
        msg.setCreated((int) (System.currentTimeMillis() / 1000));
        msg.setDirection(IMHelper.SENT_OUT);
        msg.setStatus(IMHelper.STATUS_SENDING);
        appendMessage(msg);
    }

    /**
     * 存下并发出已在列表中的消息
     */
    public void sendMsgDirect(Message msg) {
        DBHelper.getInstance(mContext).addMessage(toUser.getId(), msg);
        updateLastMessage(msg);
        ConnectionManager.getInstance(mContext).sendMessage(toUser.getId(), msg);
    }

    public void deleteMessage(Message msg) {
        DBHelper.getInstance(mContext).deleteMessage(toUser.getId(), msg);
    }

    public void onMessageSent(int created) {
        int position = findSentMessage(created);
        if (position >= 0) {
            messages.get(position).setStatus(IMHelper.STATUS_SUCCESS);
            if (listener != null) {
                listener.onMessageSent(position);
            }
        }
    }

    public void onMessageFailed(int created) {
        int position = findSentMessage(created);
        if (position >= 0) {
            messages.get(position).setStatus(IMHelper.STATUS_FAILED);
            if (listener != null) {
                listener.onMessageFailed(position);
            }
        }
    }

    /**
     * 再往前载入 20 条
     */
    public void moreHistory() {
        int earliest = -1;
        for (Message message : messages) {
            if (message.getDirection() != IMHelper.TIME) {
                earliest = message.getCreated();
                break;
            }
        }
        List<Message> history = earliest == -1 ? new ArrayList<Message>()
                : DBHelper.getInstance(mContext).getMessageHistory(toUser.getId(), earliest);
        List<Message> older = new ArrayList<Message>();
        int previous = -1;
        for (Message message : history) {
            if (previous == -1 || message.getCreated() - previous > TIME_INTERVAL) {
                older.add(timeMessage(message.getCreated()));
            }
            older.add(message);
            previous = message.getCreated();
        }
        messages.addAll(0, older);
        if (listener != null) {
            listener.onMoreMessage(older.size());
        }
    }

    private int findSentMessage(int created) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            if (message.getDirection() == IMHelper.SENT_OUT && message.getCreated() == created) {
                return i;
            }
        }
        return -1;
    }

    private void appendMessage(Message msg) {
        int previous = -1;
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getDirection() != IMHelper.TIME) {
                previous = messages.get(i).getCreated();
                break;
            }
        }
        if (previous == -1 || msg.getCreated() - previous > TIME_INTERVAL) {
            messages.add(timeMessage(msg.getCreated()));
        }
        messages.add(msg);
    }

    private static Message timeMessage(int created) {
        Message time = new Message();
        time.setDirection(IMHelper.TIME);
        time.setCreated(created);
        return time;
    }

    private void updateLastMessage(Message msg) {
        if (msg.getImage() != null) {
            lastMessage = StarApplication.IMAGE_TEXT;
        } else if (msg.getGift() != null) {
            lastMessage = StarApplication.GIFT_TEXT;
        } else {
            lastMessage = msg.getText();
        }
        lastTime = msg.getCreated();
    }
}
