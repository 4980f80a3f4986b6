package org.rj.stars.ui.wheel;

/**
 * Implementations are told both when scrolling starts and when it stops.
 */
public interface OnWheelScrollListener {
    /**
     * 滚轮开始滚动的回调方法
     *
     * @param wheel 滚轮视图
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚轮停止滚动的回调方法
     *
     * @param wheel 滚轮视图
     */
    void onScrollingFinished(WheelView wheel);
}
