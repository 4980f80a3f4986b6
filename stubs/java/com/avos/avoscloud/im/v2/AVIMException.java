// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; the error given to IM callbacks.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {
    public AVIMException(int code, String message) {
        super(code, message);
    }

    public AVIMException(Throwable cause) {
        super(cause);
    }
}
