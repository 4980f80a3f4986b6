package org.rj.stars.ui.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies views and the item count for a WheelView; observers registered here hear about data
 * changes.
 */
public interface WheelViewAdapter {

    View getItem(int index, View convertView, ViewGroup parent);

    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Registers an observer of data set changes
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregisters an observer of data set changes
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * 获取项数
     */
    int getItemsCount();


}
