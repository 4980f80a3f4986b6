// Stand-in for LeanCloud IM (com.avos.avoscloud): in-process message hub; result of a conversation operation (called on the main thread).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {
    public abstract void done(AVIMException e);
}
