// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; receives the messages delivered to an open client (on the main thread).
package com.avos.avoscloud.im.v2;

public abstract class MessageHandler<T extends AVIMMessage> {

    public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
    }
}
