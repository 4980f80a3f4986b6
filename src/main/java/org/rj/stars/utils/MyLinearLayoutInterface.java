/*
 * Adapter-style contract supplying an item count, per-position views and items.
 */
package org.rj.stars.utils;

import android.view.View;

/**
 * 对应ListView的Adaper构建
 * 
 */
public interface MyLinearLayoutInterface {

	public int getCount();

	public View getView(int position);

	public Object getItem(int position);

}
