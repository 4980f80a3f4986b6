/*
 * Callbacks a host receives when entering a live room succeeds, fails, or finds the live ended.
 */
package org.rj.stars.live.qcloud;

/**
 * 进入直播间回调接口
 */

public interface EnterLiveCallback {

    public void liveEnterSuccess();

    public void liveEnterError();

    /** 直播结束 */
    public void liveFinished();

}
