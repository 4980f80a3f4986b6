// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; a handler for any message.
package com.avos.avoscloud.im.v2;

public class AVIMMessageHandler extends MessageHandler<AVIMMessage> {
}
