// Stand-in for the Tencent AV SDK (live video device): camera on/off and front/back; no picture is taken.
package com.tencent.av.sdk;

public class AVVideoCtrl {

    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;

    public static abstract class EnableCameraCompleteCallback {
        protected abstract void onComplete(boolean enable, int result);
    }

    public static abstract class SwitchCameraCompleteCallback {
        protected abstract void onComplete(int cameraId, int result);
    }

    private final AVContext owner;
    private boolean cameraEnabled;

    AVVideoCtrl(AVContext owner) {
        this.owner = owner;
    }

    boolean isCameraEnabled() {
        return cameraEnabled;
    }

    /** Turns the camera on or off; the other members of the room are told that this member has video or not. */
    public int enableCamera(final boolean enable, final EnableCameraCompleteCallback callback) {
        cameraEnabled = enable;
        owner.notifyOthers(enable ? AVRoomMulti.EVENT_ID_ENDPOINT_HAS_CAMERA_VIDEO
                : AVRoomMulti.EVENT_ID_ENDPOINT_NO_CAMERA_VIDEO);
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(enable, AVError.AV_OK);
            }
        });
        return AVError.AV_OK;
    }

    public int switchCamera(final int cameraId, final SwitchCameraCompleteCallback callback) {
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(cameraId, AVError.AV_OK);
            }
        });
        return AVError.AV_OK;
    }
}
