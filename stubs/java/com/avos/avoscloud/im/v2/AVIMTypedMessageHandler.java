// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; a handler for typed messages.
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessageHandler<T extends AVIMTypedMessage> extends MessageHandler<T> {
}
