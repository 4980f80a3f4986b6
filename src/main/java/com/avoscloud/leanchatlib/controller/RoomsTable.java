package com.avoscloud.leanchatlib.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avoscloud.leanchatlib.model.Room;
import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个用户（im client）的最近会话表：会话、未读数、最后一条消息，存在 SharedPreferences 中
 */
public class RoomsTable {
    private static final long CONVERSATION_EXPIRE_TIME = 24 * 60 * 60 * 1000L;
    private static final Map<String, RoomsTable> tables = new HashMap<String, RoomsTable>();
    private static final Gson gson = new Gson();

    private final String clientId;
    private final SharedPreferences preferences;
    private final LinkedHashMap<String, Record> records;

    private static class Record {
        String conversationId;
        int unreadCount;
        long lastModifyTime;
        long expireTime;
        String name;
        List<String> members;
        String messageId;
        String messageFrom;
        String messageContent;
        long messageTime;
    }

    public static synchronized RoomsTable getInstanceByUserId(String clientId) {
        RoomsTable table = tables.get(clientId);
        if (table == null) {
            table = new RoomsTable(ChatManager.getContext(), clientId);
            tables.put(clientId, table);
        }
        return table;
    }

    private RoomsTable(Context context, String clientId) {
        this.clientId = clientId;
        this.preferences = context.getSharedPreferences("rooms_" + clientId, Context.MODE_PRIVATE);
        LinkedHashMap<String, Record> saved = null;
        String json = preferences.getString("rooms", null);
        if (json != null) {
            saved = gson.fromJson(json, new TypeToken<LinkedHashMap<String, Record>>() {
            }.getType());
        }
        records = saved != null ? saved : new LinkedHashMap<String, Record>();
    }

    private void save() {
        preferences.edit().putString("rooms", gson.toJson(records)).apply();
    }

    private Record record(String conversationId) {
        Record record = records.get(conversationId);
        if (record == null) {
            record = new Record();
            record.conversationId = conversationId;
            records.put(conversationId, record);
        }
        return record;
    }

    public synchronized List<Room> selectRooms() {
        List<Room> rooms = new ArrayList<Room>();
        for (Record record : records.values()) {
            Room room = new Room();
            room.setConversationId(record.conversationId);
            room.setUnreadCount(record.unreadCount);
            room.setLastModifyTime(record.lastModifyTime);
            rooms.add(room);
        }
        return rooms;
    }

    public synchronized void insertRoom(String conversationId) {
        if (!records.containsKey(conversationId)) {
            record(conversationId).lastModifyTime = System.currentTimeMillis();
            save();
        }
    }

    public synchronized void deleteRoom(String conversationId) {
        if (records.remove(conversationId) != null) {
            save();
        }
    }

    public synchronized void increaseUnreadCount(String conversationId) {
        record(conversationId).unreadCount++;
        save();
    }

    public synchronized void clearUnread(String conversationId) {
        Record record = records.get(conversationId);
        if (record != null && record.unreadCount != 0) {
            record.unreadCount = 0;
            save();
        }
    }

    /**
     * 所有会话的未读数之和
     */
    public synchronized int getUnreadCount() {
        int count = 0;
        for (Record record : records.values()) {
            count += record.unreadCount;
        }
        return count;
    }

    /**
     * 会话信息缓存到一天后过期
     */
    public synchronized void updateConversationExpireTime(String conversationId) {
        record(conversationId).expireTime = System.currentTimeMillis() + CONVERSATION_EXPIRE_TIME;
        save();
    }

    public synchronized void insertConversation(AVIMConversation conversation) {
        Record record = record(conversation.getConversationId());
        record.name = conversation.getName();
        record.members = conversation.getMembers();
        save();
    }

    public synchronized void insertMessage(AVIMMessage message) {
        Record record = record(message.getConversationId());
        record.messageId = message.getMessageId();
        record.messageFrom = message.getFrom();
        record.messageContent = message.getContent();
        record.messageTime = message.getTimestamp();
        if (message.getTimestamp() > record.lastModifyTime) {
            record.lastModifyTime = message.getTimestamp();
        }
        save();
    }

    /**
     * 会话的最后一条消息：会话里最新的，没有则为存下的那条
     */
    public AVIMMessage getLastMessage(String conversationId) {
        AVIMMessage last = AVIMClient.getInstance(clientId).getConversation(conversationId).getLastMessage();
        if (last != null) {
            return last;
        }
        synchronized (this) {
            Record record = records.get(conversationId);
            if (record == null || record.messageContent == null) {
                return null;
            }
            AVIMMessage message = new AVIMMessage();
            message.setConversationId(conversationId);
            message.setMessageId(record.messageId);
            message.setFrom(record.messageFrom);
            message.setContent(record.messageContent);
            message.setTimestamp(record.messageTime);
            message.setMessageIOType(clientId.equals(record.messageFrom)
                    ? AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeOut
                    : AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeIn);
            return AVIMMessageManager.parseTypedMessage(message);
        }
    }

    /**
     * 删掉该用户的缓存信息
     */
    public void deleteUser(int userId) {
        AVUserCacheUtils.removeCachedUser(userId);
    }
}
