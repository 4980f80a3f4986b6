/*
 * Container that shows famous-rank lists in a ViewPager with a tab strip, plus an action-bar
 * button for choosing a city. onActivityCreated builds mFragments, either from the child fragment
 * manager after a restore or as one FamousRankFragment.newInstance(1), then sets the city and the
 * adapter. The adapter serves its pages straight from mFragments. A city chosen in the picker, or
 * passed to onCityClick, goes to every page in that list.
 */
package org.rj.stars.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.beans.UserBean;
import org.rj.stars.ui.CityPicker;
import org.rj.stars.ui.PagerSlidingTabStrip;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EFragment(R.layout.fragment_famous_container)
public class FamousContainerFragment extends BaseFragment implements View.OnClickListener {

    @ViewById(R.id.viewpager)
    ViewPager viewPager;
    @ViewById(R.id.psts)
    PagerSlidingTabStrip tabs;

    private List<FamousRankFragment> mFragments;
    private View actionView;
    private Button btnSwitch;

    public static FamousContainerFragment newInstance() {
        // Returns an instance of the underscore subclass rather than of this class.
        FamousContainerFragment fragment = new FamousContainerFragment_();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are bound here directly from the inflated layout, so viewPager and tabs are
        // set before onActivityCreated uses them.
        View view = inflater.inflate(R.layout.fragment_famous_container, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.psts);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mFragments == null) {
            mFragments = new ArrayList<>();
        }

        // After a restore, the child manager already holds the recreated pages. Collecting them
        // keeps a second set from being added, and the instanceof check also skips null entries in
        // the list.
        if (savedInstanceState != null) {
            mFragments.clear();
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof FamousRankFragment) {
                        mFragments.add((FamousRankFragment) fragment);
                    }
                }
            }
        }
        // The list is empty on first creation, or when nothing was restored; a single page of rank
        // type 1 is then added.
        if (mFragments.isEmpty()) {
            mFragments.add(FamousRankFragment.newInstance(1));
        }

        // The action view is built here but only shown in showActionMenu, when the fragment
        // becomes visible.
        actionView = View.inflate(mActivity, R.layout.actionbar_customview_famous, null);
        btnSwitch = (Button) actionView.findViewById(R.id.btn_switch);
        btnSwitch.setOnClickListener(this);

        // initCity needs btnSwitch from just above, and it sets the city on each page before the
        // adapter is attached.
        initCity();
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(0);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        tabs.setViewPager(viewPager);
    }

    @Override
    protected void showActionMenu() {
        super.showActionMenu();
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(actionView);
        }

        AnalyticsAgent.tabClick("2");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_switch) {
            CityPicker picker = new CityPicker(mActivity, 2);
            picker.setOnCitySelectedListener(new CityPicker.onCitySelectedListener() {
                @Override
                public void onCitySelected(final String city) {
                    // The label is the city name followed by the switch_city text, in the same
                    // form as in initCity.
                    btnSwitch.setText(city + getString(R.string.switch_city));

                    // Each page is switched to the chosen city with an empty completion callback.
                    for (final FamousRankFragment fragment : mFragments) {
                        fragment.switchCity(city, new FamousRankFragment.onCitySwitchedListener() {
                            public void onCitySwitched() {
                            }
                        });
                    }

                    AnalyticsAgent.tabClick("2.3");
                }
            });
            picker.show();
        }
    }

    /**
     * Switches every page to the given city, as the picker does, but does not change the button
     * label or log analytics.
     */
    public void onCityClick(final String city) {
        for (final FamousRankFragment fragment : mFragments) {
            fragment.switchCity(city, new FamousRankFragment.onCitySwitchedListener() {
                @Override
                public void onCitySwitched() {
                }
            });
        }
    }

    private void initCity() {
        UserBean userBean = SessionManager.getmInstance(mActivity).getUser();
        String city;
        // Uses the all_country text when there is no user or the user's local city is empty.
        if (userBean == null || TextUtils.isEmpty(userBean.getLocal_city())) {
            city = getString(R.string.all_country);
        } else {
            city = userBean.getLocal_city();
        }
        btnSwitch.setText(city + getString(R.string.switch_city));

        for (FamousRankFragment fragment : mFragments) {
            fragment.setCity(city);
        }
    }

    private class MyAdapter extends FragmentStatePagerAdapter {
        /**
         * The titles are resolved once, when the adapter is built, and getPageTitle picks one by
         * position.
         */
        private String[] titles = {mActivity.getString(R.string.local_tyrant_ranking), mActivity.getString(R.string.super_star_ranking)};

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        public int getCount() {
            // The page count follows mFragments, so pages come only from that list.
            return mFragments.size();
        }

        public BaseFragment getItem(int arg0) {
            return mFragments.get(arg0);
        }

        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
