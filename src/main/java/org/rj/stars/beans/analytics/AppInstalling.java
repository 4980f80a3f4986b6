package org.rj.stars.beans.analytics;

/**
 * 统计事件：安装(uploadType 1)
 */
public class AppInstalling extends AppEvent {
}
