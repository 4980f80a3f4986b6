/*
 * Listener contract receiving an updated count whenever data changes.
 */
package org.rj.stars.listener;

public interface DataChangeListener {

    void setOnDataChange(int count);
}
