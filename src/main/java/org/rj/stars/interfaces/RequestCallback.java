/*
 * Callback contract reporting whether a request succeeded or failed, without data.
 */
package org.rj.stars.interfaces;

public interface RequestCallback {
    public void success();

    public void falied();
}
