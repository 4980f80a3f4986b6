package org.rj.stars.live.event;

/**
 * 直播结束事件
 */

public class LiveEndEvent {

}
