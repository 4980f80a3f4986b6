// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; one client per client id; an open client gets the messages of its conversations.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMClient {

    private final String clientId;
    private volatile boolean open;
    private final Map<String, AVIMConversation> conversations = new HashMap<String, AVIMConversation>();

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static AVIMClient getInstance(String clientId) {
        synchronized (Hub.LOCK) {
            AVIMClient client = Hub.clients.get(clientId);
            if (client == null) {
                client = new AVIMClient(clientId);
                Hub.clients.put(clientId, client);
            }
            return client;
        }
    }

    public String getClientId() {
        return clientId;
    }

    boolean isOpen() {
        return open;
    }

    /** Connects: from now on the client gets the messages of its conversations, first those sent while it was away. */
    public void open(final AVIMClientCallback callback) {
        if (clientId == null || clientId.length() == 0) {
            Hub.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.done(AVIMClient.this, new AVIMException(4103, "client id is empty"));
                    }
                }
            });
            return;
        }
        open = true;
        Hub.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(AVIMClient.this, null);
                }
            }
        });
        Hub.deliverOffline(this);
    }

    public void close(final AVIMClientCallback callback) {
        open = false;
        Hub.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(AVIMClient.this, null);
                }
            }
        });
    }

    /** The conversation of that id as this client sees it (it needs not exist yet in the hub). */
    public AVIMConversation getConversation(String conversationId) {
        synchronized (conversations) {
            AVIMConversation conversation = conversations.get(conversationId);
            if (conversation == null) {
                conversation = new AVIMConversation(this, conversationId);
                conversations.put(conversationId, conversation);
            }
            return conversation;
        }
    }

    /** Creates a conversation of the given members (this client is added) with the given attributes. */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   boolean isTransient, final AVIMConversationCreatedCallback callback) {
        Hub.Record record = new Hub.Record(Hub.newId());
        record.name = name;
        record.isTransient = isTransient;
        record.members.add(clientId);
        if (members != null) {
            record.members.addAll(members);
        }
        if (attributes != null) {
            record.attributes.putAll(attributes);
        }
        synchronized (Hub.LOCK) {
            Hub.conversations.put(record.id, record);
        }
        final AVIMConversation conversation = getConversation(record.id);
        Hub.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(conversation, null);
                }
            }
        });
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }
}
