package org.rj.stars.beans.analytics;

/**
 * 统计事件：登入(3)或签出(4)
 */
public class AppLoginOut extends AppEvent {
}
