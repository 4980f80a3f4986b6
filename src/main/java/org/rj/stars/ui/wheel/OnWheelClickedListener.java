package org.rj.stars.ui.wheel;

/**
 * itemIndex identifies which of the wheel's items was clicked.
 */
public interface OnWheelClickedListener {
    /**
     * 滚轮被点击后的回调方法
     *
     * @param wheel       滚轮组件
     * @param itemIndex   项索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);

}
