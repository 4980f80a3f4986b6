// Stand-in for the Tencent AV SDK (live video device): a member of a room; view requests are granted, no video flows.
package com.tencent.av.sdk;

public class AVEndpoint {

    public static abstract class RequestViewListCompleteCallback {
        protected abstract void OnComplete(String[] identifierList, AVView[] viewList, int count, int result);
    }

    private final AVContext member;

    AVEndpoint(AVContext member) {
        this.member = member;
    }

    public String getId() {
        return member.getIdentifier();
    }

    public boolean hasCameraVideo() {
        return member.getVideoCtrl().isCameraEnabled();
    }

    /** Asks for the video of the given members; granted when each of them is in a room. */
    public static int requestViewList(final String[] identifierList, final AVView[] viewList, final int count,
                                      final RequestViewListCompleteCallback callback) {
        for (int i = 0; i < count; i++) {
            if (!AVRoomMulti.isInAnyRoom(identifierList[i])) {
                return AVError.AV_ERR_FAILED;
            }
        }
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                callback.OnComplete(identifierList, viewList, count, AVError.AV_OK);
            }
        });
        return AVError.AV_OK;
    }
}
