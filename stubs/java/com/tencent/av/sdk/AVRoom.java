// Stand-in for the Tencent AV SDK (live video device): a room the context is in.
package com.tencent.av.sdk;

public abstract class AVRoom {

    public static final int AV_ROOM_MULTI = 2;

    final int relationId;

    AVRoom(int relationId) {
        this.relationId = relationId;
    }

    public long getRoomId() {
        return relationId;
    }
}
