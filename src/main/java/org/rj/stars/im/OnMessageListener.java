/*
 * Callbacks for message events; sent and failed messages are identified by their created time in
 * seconds.
 */
package org.rj.stars.im;

/**
 * 消息监听<br>
 */
public interface OnMessageListener {
    public void onNewMessage();
    public void onMessageSent(int created);
    public void onMessageFailed(int created);
    public void onMoreMessage(int limit);
}
