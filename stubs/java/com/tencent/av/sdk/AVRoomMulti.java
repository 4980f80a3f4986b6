// Stand-in for the Tencent AV SDK (live video device): a multi-member room, kept in this process as the server would keep it.
package com.tencent.av.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVRoomMulti extends AVRoom {

    public static final int EVENT_ID_ENDPOINT_ENTER = 1;
    public static final int EVENT_ID_ENDPOINT_EXIT = 2;
    public static final int EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO = 3;
    public static final int EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO = 4;

    public static class EnterRoomParam {
        public int relationId;

        public EnterRoomParam(int relationId) {
            this.relationId = relationId;
        }
    }

    /** Told about this context's room: entering, leaving and the other members' changes. */
    public static abstract class Delegate {
        protected void onEnterRoomComplete(int result) {
        }

        protected void onExitRoomComplete(int result) {
        }

        protected void onEndpointsUpdateInfo(int eventid, String[] updateList) {
        }
    }

    /** relation id -> members, in the order they entered */
    private static final Map<Integer, List<AVContext>> ROOMS = new HashMap<Integer, List<AVContext>>();

    AVRoomMulti(int relationId) {
        super(relationId);
    }

    public AVEndpoint getEndpointById(String identifier) {
        for (AVContext member : members(relationId)) {
            if (member.getIdentifier().equals(identifier)) {
                return new AVEndpoint(member);
            }
        }
        return null;
    }

    public int getEndpointCount() {
        return members(relationId).size();
    }

    static List<AVContext> members(int relationId) {
        synchronized (ROOMS) {
            List<AVContext> members = ROOMS.get(relationId);
            return members == null ? new ArrayList<AVContext>() : new ArrayList<AVContext>(members);
        }
    }

    static void join(int relationId, AVContext member) {
        synchronized (ROOMS) {
            List<AVContext> members = ROOMS.get(relationId);
            if (members == null) {
                members = new ArrayList<AVContext>();
                ROOMS.put(relationId, members);
            }
            members.add(member);
        }
    }

    static void leave(int relationId, AVContext member) {
        synchronized (ROOMS) {
            List<AVContext> members = ROOMS.get(relationId);
            if (members != null) {
                members.remove(member);
                if (members.isEmpty()) {
                    ROOMS.remove(relationId);
                }
            }
        }
    }

    static boolean isInAnyRoom(String identifier) {
        synchronized (ROOMS) {
            for (List<AVContext> members : ROOMS.values()) {
                for (AVContext member : members) {
                    if (member.getIdentifier().equals(identifier)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
