// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; knows the typed message classes and hands each delivered message to the handlers registered for its class.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AVIMMessageManager {

    private static final Map<Integer, Class<? extends AVIMTypedMessage>> types =
            new HashMap<Integer, Class<? extends AVIMTypedMessage>>();
    private static final Map<Class<? extends AVIMMessage>, List<MessageHandler>> handlers =
            new LinkedHashMap<Class<? extends AVIMMessage>, List<MessageHandler>>();
    private static MessageHandler defaultHandler;

    static {
        registerAVIMMessageType(AVIMTextMessage.class);
        registerAVIMMessageType(AVIMImageMessage.class);
        registerAVIMMessageType(AVIMAudioMessage.class);
        registerAVIMMessageType(AVIMVideoMessage.class);
    }

    public static synchronized void registerAVIMMessageType(Class<? extends AVIMTypedMessage> messageClass) {
        AVIMMessageType type = messageClass.getAnnotation(AVIMMessageType.class);
        if (type == null) {
            throw new IllegalArgumentException(messageClass.getName() + " has no @AVIMMessageType");
        }
        types.put(type.type(), messageClass);
    }

    public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> messageClass,
                                                           MessageHandler<?> handler) {
        List<MessageHandler> list = handlers.get(messageClass);
        if (list == null) {
            list = new ArrayList<MessageHandler>();
            handlers.put(messageClass, list);
        }
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    public static synchronized void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }

    /** Rebuilds a message from its content: an instance of the registered typed class, else a plain message. */
    static synchronized AVIMMessage parseMessage(String content) {
        AVIMMessage message = null;
        try {
            JSONObject json = new JSONObject(content);
            if (json.has(AVIMTypedMessage.TYPE_KEY)) {
                Class<? extends AVIMTypedMessage> cls = types.get(json.getInt(AVIMTypedMessage.TYPE_KEY));
                if (cls != null) {
                    java.lang.reflect.Constructor<? extends AVIMTypedMessage> constructor = cls.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    message = constructor.newInstance();
                }
            }
        } catch (Exception e) {
            message = null;
        }
        if (message == null) {
            message = new AVIMMessage();
        }
        message.setContent(content);
        return message;
    }

    /** The same message as an instance of the typed class registered for its content (a plain message when none is). */
    public static AVIMMessage parseTypedMessage(AVIMMessage message) {
        AVIMMessage typed = parseMessage(message.getContent());
        typed.setConversationId(message.getConversationId());
        typed.setFrom(message.getFrom());
        typed.setMessageId(message.getMessageId());
        typed.setTimestamp(message.getTimestamp());
        typed.setMessageIOType(message.getMessageIOType());
        return typed;
    }

    @SuppressWarnings("unchecked")
    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        List<MessageHandler> found = new ArrayList<MessageHandler>();
        MessageHandler fallback;
        synchronized (AVIMMessageManager.class) {
            for (Map.Entry<Class<? extends AVIMMessage>, List<MessageHandler>> entry : handlers.entrySet()) {
                if (entry.getKey().isInstance(message)) {
                    found.addAll(entry.getValue());
                }
            }
            fallback = defaultHandler;
        }
        if (found.isEmpty() && fallback != null) {
            found.add(fallback);
        }
        for (MessageHandler handler : found) {
            handler.onMessage(message, conversation, client);
        }
    }
}
