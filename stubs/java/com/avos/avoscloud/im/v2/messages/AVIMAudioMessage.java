// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; a voice message with its duration in seconds.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;

@AVIMMessageType(type = -3)
public class AVIMAudioMessage extends AVIMFileMessage {

    public AVIMAudioMessage() {
    }

    public AVIMAudioMessage(String localPath, double duration) {
        super(localPath);
        putMetaData("duration", duration);
    }

    public double getDuration() {
        return metaNumber("duration");
    }
}
