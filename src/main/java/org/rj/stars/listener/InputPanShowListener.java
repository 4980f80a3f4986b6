package org.rj.stars.listener;

/**
 * 处理软键盘监听回调, input， camera, audio, preview, tag, topic
 * 执行滑动居底部
 */
public interface InputPanShowListener {

    /**
     * An interface constant: implicitly public static final and shared by every implementer.
     */
    public static final int DELAY_TIME = 200;

    /**
     * 显示软键盘
     */
    public void onSoftInputShow();

    /**
     * 显示面板
     */
    public void onInputPanShow();
}
