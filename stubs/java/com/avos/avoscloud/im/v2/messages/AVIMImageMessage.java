// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; an image message; a local image also carries its width and height.
package com.avos.avoscloud.im.v2.messages;

import android.graphics.BitmapFactory;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.AVIMMessageType;

@AVIMMessageType(type = -2)
public class AVIMImageMessage extends AVIMFileMessage {

    public AVIMImageMessage() {
    }

    public AVIMImageMessage(String localPath) {
        super(localPath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            putMetaData("width", options.outWidth);
            putMetaData("height", options.outHeight);
        }
    }

    public AVIMImageMessage(AVFile avFile) {
        super(avFile);
    }

    public int getWidth() {
        return (int) metaNumber("width");
    }

    public int getHeight() {
        return (int) metaNumber("height");
    }
}
