/*
 * Runs a tabbed home screen: a ViewPager fed by an inner state adapter over the shared mFragments
 * list, with a tab strip bound to that pager. On first creation the list gets three new child
 * fragments. After a restore it is refilled from the child fragment manager, so the pager reuses
 * the restored instances instead of making duplicates. showActionMenu hands off to whichever page
 * is current.
 */
package org.rj.stars.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.ui.PagerSlidingTabStrip;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EFragment(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {

    @ViewById(R.id.psts)
    PagerSlidingTabStrip tabs;

    @ViewById(R.id.viewpager)
    ViewPager viewPager;

    private List<BaseFragment> mFragments;

    public static HomeFragment newInstance() {
        // The generated HomeFragment_ subclass inflates the layout and injects tabs and viewPager;
        // a plain HomeFragment would leave both null.
        HomeFragment fragment = new HomeFragment_();
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list lives on the instance, so a repeat call on the same fragment keeps its pages
        // rather than adding three more.
        if (mFragments == null) {
            mFragments = new ArrayList<BaseFragment>();
        }
        if (savedInstanceState != null) {
            mFragments.clear();
            // Reuse the child fragments restored by the fragment manager (at most the three tabs)
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                // Every restored child fragment must be a BaseFragment, or this cast throws.
                mFragments.add((BaseFragment)fragment);
                // The cap keeps the page count within the three titles that getPageTitle indexes.
                if (mFragments.size() == 3) {
                    break;
                }
            }
        } else if (mFragments.isEmpty()) {
            mFragments.add(HomeStarFragment.getInstance());
            mFragments.add(HomeVideoFragment.getInstance());
            mFragments.add(HomeAnnounceFragment.newInstance());
        }
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(0);
        // With the limit equal to the page count (3), no page is destroyed while switching tabs.
        viewPager.setOffscreenPageLimit(mFragments.size());
        tabs.setViewPager(viewPager);
        tabs.setTextColorResource(R.color.tab_menu_title_normal_color);
        tabs.setSelectedTextColorResource(R.color.tab_menu_title_selected_color);
    }

    @Override
    protected void showActionMenu() {
        AnalyticsAgent.tabClick("1");
        // The size check covers a list with no entry at the current index, such as an empty
        // restore; the action bar then shows a fixed title.
        if (mFragments != null && mFragments.size() > viewPager.getCurrentItem()) {
            mFragments.get(viewPager.getCurrentItem()).showActionMenu();
        } else {
            if (mActivity != null) {
                mActivity.getActionBar().setCustomView(R.layout.actionbar_customview_title);
                TextView tv_title = (TextView)mActivity.getActionBar().getCustomView().findViewById(R.id.tv_title);
                tv_title.setText("星模");
            }
        }
    }

    private class MyAdapter extends FragmentStatePagerAdapter {

        private String[] titles = {
                "星模",
                "影视",
                "通告"
        };

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position must be below 3, the length of titles.
            return titles[position];
        }
    }
}
