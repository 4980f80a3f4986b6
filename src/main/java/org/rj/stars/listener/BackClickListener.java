/*
 * Listener contract: handle the back key, returning true when consumed.
 */
package org.rj.stars.listener;

public interface BackClickListener {

    /**
     * 处理返回键，返回是否已处理
     */
    public boolean onBackPressed();
}
