package com.avoscloud.leanchatlib.event;

/**
 * 类功能描述：空事件，让只为收 EventBus 消息而注册的页面有一个 onEvent
 */
public class EmptyEvent {
}
