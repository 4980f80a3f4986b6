/*
 * Listener notified with a conversation to delete, returning a boolean result.
 */
package org.rj.stars.listener;

import com.avos.avoscloud.im.v2.AVIMConversation;

public interface ConversationDeleteListener {

    public boolean onConversationDelete(AVIMConversation conversation);
}
