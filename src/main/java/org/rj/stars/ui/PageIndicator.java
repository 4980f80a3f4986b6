/*
 * Adds methods to ViewPager page-change callbacks for attaching a pager, optionally at a starting
 * page, setting the current item, registering another page listener and refreshing after the pages
 * change.
 */
package org.rj.stars.ui;

import android.support.v4.view.ViewPager;

/**
 * Interface for a PageIndicator.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
