/*
 * Pager adapter over a fixed list of prebuilt page views. Each page's key object is its own view,
 * which is added to the ViewPager when instantiated and removed when destroyed.
 */
package org.rj.stars.emoji;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class EmoViewPagerAdapter extends PagerAdapter {
	private List<View> items;

	public EmoViewPagerAdapter(List<View> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The identity check holds because instantiateItem returns the very view it added.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(items.get(position));
		return items.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(items.get(position));
	}

}
