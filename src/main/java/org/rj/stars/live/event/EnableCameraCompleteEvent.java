/*
 * Event holding a result code and whether the camera is enabled, both set by the constructor.
 */
package org.rj.stars.live.event;

public class EnableCameraCompleteEvent {

    public int resultCode;
    public boolean isEnable;

    public EnableCameraCompleteEvent(int resultCode, boolean isEnable) {
        this.resultCode = resultCode;
        this.isEnable = isEnable;
    }


}
