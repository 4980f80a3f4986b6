// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; a (micro) video message.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;

@AVIMMessageType(type = -4)
public class AVIMVideoMessage extends AVIMFileMessage {

    public AVIMVideoMessage() {
    }

    public AVIMVideoMessage(String localPath) {
        super(localPath);
    }
}
