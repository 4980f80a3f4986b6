/*
 * Static state for the current live, shared across the whole process: EnterLiveActivity fills the
 * anchor and room fields before opening the audience screen, and reads isLogin, liveUserId and sig
 * to choose and perform the SDK login.
 */
package org.rj.stars.live;

import com.tencent.av.TIMAvManager;

public class LiveContext {

    public static int liveId;

    public static int anchorUid;
    public static String anchorLiveUserId;
    public static String liveUserId;
    public static String sig;
    public static long streamChannelID;

    public static int audiences;
    public static int roomNum;
    public static String roomNumStr;
    public static TIMAvManager.RoomInfo roomInfo;
    public static String title;

    public static boolean isAnchor;

    public static boolean isLogin = false;

    public static String conversationId;

}
