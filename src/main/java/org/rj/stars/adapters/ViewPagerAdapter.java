/*
 * Adapts a fixed list of prebuilt Views to a ViewPager. instantiateItem adds the view at a
 * position to the container and returns it as the page key, and destroyItem removes it again.
 * Because getItemPosition reports POSITION_NONE, each notifyDataSetChanged makes the pager rebuild
 * all current pages.
 */
package org.rj.stars.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> pageViews = null;

    public ViewPagerAdapter(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Skips positions past the end of the list; for example, position 3 is ignored once only 3
        // views remain.
        if (position <= pageViews.size() - 1) {
            container.removeView(pageViews.get(position));
        }
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if the adapter was built with a null list.
        return (pageViews.size());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A View can have only one parent, so the same view must not already be attached elsewhere
        // when it is added here.
        pageViews.get(position).setTag("iv" + position);
        container.addView(pageViews.get(position));

        return pageViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
