/*
 * Bottom-bar event carrying a user id and nickname, kept in private fields set only by the
 * constructor and read through getters.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 类功能描述：禁言事件
 */

public class LiveShutupEvent  extends InputBottomBarEvent {
    private int  shutupUid;
    private String shutupNickname;

    public LiveShutupEvent(int action, Object tag, int shutupUid, String shutupNickname) {
        super(action, tag);
        this.shutupUid = shutupUid;
        this.shutupNickname = shutupNickname;
    }

    public int getShutupUid() {
        return shutupUid;
    }

    public String getShutupNickname() {
        return shutupNickname;
    }
}
