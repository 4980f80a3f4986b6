package com.avoscloud.leanchatlib.event;

/**
 * 类功能描述：切换直播相机
 */

public class InputBottomBarLiveSwitchCameraEvent {
}
