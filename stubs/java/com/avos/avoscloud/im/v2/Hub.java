// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; the state shared by every client of the process: conversations, members, history, open clients and offline queues.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Hub {

    /** A conversation as the hub keeps it. */
    static final class Record {
        final String id;
        String name;
        boolean isTransient;
        final Set<String> members = new LinkedHashSet<String>();
        final Map<String, Object> attributes = new HashMap<String, Object>();
        final List<Stored> history = new ArrayList<Stored>();

        Record(String id) {
            this.id = id;
        }
    }

    /** A sent message as the hub keeps it. */
    static final class Stored {
        final String messageId;
        final String conversationId;
        final String from;
        final long timestamp;
        final String content;

        Stored(String messageId, String conversationId, String from, long timestamp, String content) {
            this.messageId = messageId;
            this.conversationId = conversationId;
            this.from = from;
            this.timestamp = timestamp;
            this.content = content;
        }

        AVIMMessage toMessage(String readerId) {
            AVIMMessage message = AVIMMessageManager.parseMessage(content);
            message.setConversationId(conversationId);
            message.setFrom(from);
            message.setMessageId(messageId);
            message.setTimestamp(timestamp);
            message.setMessageIOType(from != null && from.equals(readerId)
                    ? AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeOut
                    : AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeIn);
            return message;
        }
    }

    static final Object LOCK = new Object();
    static final Map<String, Record> conversations = new LinkedHashMap<String, Record>();
    static final Map<String, AVIMClient> clients = new HashMap<String, AVIMClient>();
    /** Messages for members that had no open client when they were sent, by client id. */
    static final Map<String, List<Stored>> offline = new HashMap<String, List<Stored>>();
    private static long lastTimestamp;

    private Hub() {
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    /** Strictly increasing milliseconds, so the order of history never ties. */
    static long now() {
        synchronized (LOCK) {
            long now = System.currentTimeMillis();
            lastTimestamp = now > lastTimestamp ? now : lastTimestamp + 1;
            return lastTimestamp;
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Keeps the message (unless the conversation is transient) and delivers it to every open client of the members but the sender. */
    static void send(Record record, final Stored stored, AVIMClient sender) {
        List<AVIMClient> receivers = new ArrayList<AVIMClient>();
        synchronized (LOCK) {
            if (!record.isTransient) {
                record.history.add(stored);
            }
            for (String member : record.members) {
                AVIMClient client = clients.get(member);
                if (client == sender) {
                    continue;
                }
                if (client != null && client.isOpen()) {
                    receivers.add(client);
                } else if (!record.isTransient) {
                    List<Stored> queue = offline.get(member);
                    if (queue == null) {
                        queue = new ArrayList<Stored>();
                        offline.put(member, queue);
                    }
                    queue.add(stored);
                }
            }
        }
        for (AVIMClient client : receivers) {
            deliver(client, stored);
        }
    }

    /** Hands the queued messages of a client that has just opened. */
    static void deliverOffline(AVIMClient client) {
        List<Stored> queue;
        synchronized (LOCK) {
            queue = offline.remove(client.getClientId());
        }
        if (queue != null) {
            for (Stored stored : queue) {
                deliver(client, stored);
            }
        }
    }

    private static void deliver(final AVIMClient client, final Stored stored) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!client.isOpen()) {
                    return;
                }
                AVIMMessage message = stored.toMessage(client.getClientId());
                AVIMMessageManager.dispatch(message, client.getConversation(stored.conversationId), client);
            }
        });
    }
}
