/*
 * Interface with no members of its own; everything comes from its single supertype.
 */
package com.ralsania.lib.ui;

public interface PageIndicator extends android.support.v4.view.co {

}
