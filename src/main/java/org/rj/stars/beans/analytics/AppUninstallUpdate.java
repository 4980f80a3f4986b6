package org.rj.stars.beans.analytics;

/**
 * 统计事件：卸载或升级
 */
public class AppUninstallUpdate extends AppEvent {
}
