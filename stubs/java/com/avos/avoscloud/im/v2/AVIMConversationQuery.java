// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; finds the hub's conversations by id, by exact members and by attributes ("attr.<key>").
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVIMConversationQuery {

    private static final String ATTR_PREFIX = "attr.";

    private final AVIMClient client;
    private Set<String> members;
    private Collection<?> ids;
    private final Map<String, Object> equalTo = new LinkedHashMap<String, Object>();

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    /** Only conversations whose members are exactly these (plus this client when includeSelf). */
    public AVIMConversationQuery withMembers(List<String> peerIds, boolean includeSelf) {
        members = new HashSet<String>(peerIds);
        if (includeSelf) {
            members.add(client.getClientId());
        }
        return this;
    }

    /** key "objectId": the conversation ids among the values. */
    public AVIMConversationQuery whereContainedIn(String key, Collection<?> values) {
        if ("objectId".equals(key)) {
            ids = values;
        }
        return this;
    }

    /** key "attr.&lt;name&gt;": that attribute; "name": the conversation name. */
    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final List<AVIMConversation> found = new ArrayList<AVIMConversation>();
        synchronized (Hub.LOCK) {
            for (Hub.Record record : Hub.conversations.values()) {
                if (matches(record)) {
                    found.add(client.getConversation(record.id));
                }
            }
        }
        Hub.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(found, null);
                }
            }
        });
    }

    private boolean matches(Hub.Record record) {
        if (ids != null && !ids.contains(record.id)) {
            return false;
        }
        if (members != null && !members.equals(record.members)) {
            return false;
        }
        for (Map.Entry<String, Object> entry : equalTo.entrySet()) {
            Object actual;
            if (entry.getKey().startsWith(ATTR_PREFIX)) {
                actual = record.attributes.get(entry.getKey().substring(ATTR_PREFIX.length()));
            } else if ("name".equals(entry.getKey())) {
                actual = record.name;
            } else {
                return false;
            }
            if (!same(actual, entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
