/*
 * Event holding a result code and whether the front camera is now in use, both set by the
 * constructor.
 */
package org.rj.stars.live.event;

public class SwitchCameraCompleteEvent {

    public int resultCode;
    public boolean isFront;

    public SwitchCameraCompleteEvent(int resultCode, boolean isFront) {
        this.resultCode = resultCode;
        this.isFront = isFront;
    }

}
