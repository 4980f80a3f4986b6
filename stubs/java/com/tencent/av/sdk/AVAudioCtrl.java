// Stand-in for the Tencent AV SDK (live video device): the microphone switch; no sound is taken.
package com.tencent.av.sdk;

public class AVAudioCtrl {

    private boolean micEnabled;

    AVAudioCtrl() {
    }

    public boolean enableMic(boolean enable) {
        micEnabled = enable;
        return true;
    }
}
