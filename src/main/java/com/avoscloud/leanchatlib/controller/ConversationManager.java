package com.avoscloud.leanchatlib.controller;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avoscloud.leanchatlib.model.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近会话：从会话表取出各会话，配上会话本身
 */
public class ConversationManager {
    private static ConversationManager conversationManager;

    public static synchronized ConversationManager getInstance() {
        if (conversationManager == null) {
            conversationManager = new ConversationManager();
        }
        return conversationManager;
    }

    /**
     * 取最近会话并缓存各会话的信息；已不存在的会话，其 Room 的 conversation 为 null
     */
    public void findAndCacheRooms(final Room.MultiRoomsCallback callback) {
        final RoomsTable roomsTable = ChatManager.getInstance().getRoomsTable();
        if (roomsTable == null) {
            callback.done(new ArrayList<Room>(), null);
            return;
        }
        final List<Room> rooms = roomsTable.selectRooms();
        if (rooms.isEmpty()) {
            callback.done(rooms, null);
            return;
        }
        List<String> ids = new ArrayList<String>();
        for (Room room : rooms) {
            ids.add(room.getConversationId());
        }
        AVIMClient.getInstance(ChatManager.getInstance().getSelfId()).getQuery()
                .whereContainedIn("objectId", ids)
                .findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> conversations, AVIMException e) {
                        if (e == null) {
                            Map<String, AVIMConversation> found = new HashMap<String, AVIMConversation>();
                            for (AVIMConversation conversation : conversations) {
                                found.put(conversation.getConversationId(), conversation);
                                roomsTable.insertConversation(conversation);
                            }
                            for (Room room : rooms) {
                                room.setConversation(found.get(room.getConversationId()));
                            }
                        }
                        callback.done(rooms, e);
                    }
                });
    }
}
