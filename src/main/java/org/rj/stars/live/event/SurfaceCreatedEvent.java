package org.rj.stars.live.event;

/**
 * Surface created 事件
 */

public class SurfaceCreatedEvent {

}
