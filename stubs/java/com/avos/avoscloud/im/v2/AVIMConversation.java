// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; a conversation as one client sees it: members, attributes, sending, history, join/quit.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.List;

public class AVIMConversation {

    private final AVIMClient client;
    private final String conversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    private Hub.Record record() {
        synchronized (Hub.LOCK) {
            return Hub.conversations.get(conversationId);
        }
    }

    public List<String> getMembers() {
        Hub.Record record = record();
        synchronized (Hub.LOCK) {
            return record == null ? new ArrayList<String>() : new ArrayList<String>(record.members);
        }
    }

    public String getName() {
        Hub.Record record = record();
        return record == null ? null : record.name;
    }


    public boolean isTransient() {
        Hub.Record record = record();
        return record != null && record.isTransient;
    }

    public Object getAttribute(String key) {
        Hub.Record record = record();
        synchronized (Hub.LOCK) {
            return record == null ? null : record.attributes.get(key);
        }
    }


    /** The newest message kept for this conversation, or null. */
    public AVIMMessage getLastMessage() {
        Hub.Record record = record();
        synchronized (Hub.LOCK) {
            if (record == null || record.history.isEmpty()) {
                return null;
            }
            return record.history.get(record.history.size() - 1).toMessage(client.getClientId());
        }
    }

    public void sendMessage(AVIMMessage message, AVIMConversationCallback callback) {
        sendMessage(message, 0, callback);
    }

    /** Sends to every open client of the members; the message gets its id, sender, time and conversation. */
    public void sendMessage(AVIMMessage message, int messageFlag, final AVIMConversationCallback callback) {
        Hub.Record record = record();
        if (record == null) {
            finish(callback, new AVIMException(4401, "conversation not found: " + conversationId));
            return;
        }
        message.setConversationId(conversationId);
        message.setFrom(client.getClientId());
        message.setMessageId(Hub.newId());
        message.setTimestamp(Hub.now());
        message.setMessageIOType(AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeOut);
        Hub.Stored stored;
        try {
            stored = new Hub.Stored(message.getMessageId(), conversationId, client.getClientId(),
                    message.getTimestamp(), message.getContent());
        } catch (RuntimeException e) {
            finish(callback, new AVIMException(e));
            return;
        }
        finish(callback, null);
        Hub.send(record, stored, client);
    }

    /** The newest messages, oldest first. */
    public void queryMessages(int limit, AVIMMessagesQueryCallback callback) {
        queryMessages(null, Long.MAX_VALUE, limit, callback);
    }

    /** The messages sent before the given message (times are unique in the hub), oldest first. */
    public void queryMessages(String msgId, long timestamp, int limit, final AVIMMessagesQueryCallback callback) {
        Hub.Record record = record();
        final List<AVIMMessage> messages = new ArrayList<AVIMMessage>();
        if (record != null) {
            synchronized (Hub.LOCK) {
                for (int i = record.history.size() - 1; i >= 0 && messages.size() < limit; i--) {
                    Hub.Stored stored = record.history.get(i);
                    if (stored.timestamp < timestamp) {
                        messages.add(0, stored.toMessage(client.getClientId()));
                    }
                }
            }
        }
        Hub.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(messages, null);
                }
            }
        });
    }

    /** Makes this client a member (a conversation the hub has never seen is started by joining it). */
    public void join(AVIMConversationCallback callback) {
        synchronized (Hub.LOCK) {
            Hub.Record record = Hub.conversations.get(conversationId);
            if (record == null) {
                record = new Hub.Record(conversationId);
                Hub.conversations.put(conversationId, record);
            }
            record.members.add(client.getClientId());
        }
        finish(callback, null);
    }

    public void quit(AVIMConversationCallback callback) {
        Hub.Record record = record();
        if (record != null) {
            synchronized (Hub.LOCK) {
                record.members.remove(client.getClientId());
            }
        }
        finish(callback, null);
    }



    private static void finish(final AVIMConversationCallback callback, final AVIMException e) {
        Hub.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(e);
                }
            }
        });
    }
}
