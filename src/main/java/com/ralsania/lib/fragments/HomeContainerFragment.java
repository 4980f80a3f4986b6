/*
 * Hosts the home screen's toolbar, search entry, gender filter popup and a three-page ViewPager
 * whose child fragments are always in the order focus, live, star. Once the activity is created it
 * wires clicks, rebuilds the page list (reusing restored child fragments after a state restore)
 * and opens the page held in the static currentPage. A gender chosen in the popup is stored per
 * user and passed straight to the star page at index 2. Visibility changes are forwarded to the
 * live page.
 */
package com.ralsania.lib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsania.lib.R$color;
import com.ralsania.lib.R$dimen;
import com.ralsania.lib.R$id;
import com.ralsania.lib.R$layout;
import com.ralsania.lib.activities.SearchActivity_;
import com.ralsania.lib.ui.FilterPopupWindow2;
import com.ralsania.lib.ui.PagerSlidingTabStrip;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.Gender;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.ScreenUtils2;
import com.ralsania.lib.utils.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 主界面容器
 */
@EFragment(resName = "fragment_home_container")
public class HomeContainerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Returns the HomeContainerFragment_ subclass, which is where the view fields get bound.
     */
    public static HomeContainerFragment newInstance() {
        return new HomeContainerFragment_();
    }

    /**
     * Static, so it is shared by every instance and outlives recreation of this fragment. 1
     * selects the live page.
     */
    private static int currentPage = 1;

    public static void setCurrentPage(int page) {
        currentPage = page;
    }

    @ViewById(resName = "my_awesome_toolbar")
    Toolbar toolbar;

    @ViewById(resName = "psts_title")
    PagerSlidingTabStrip tabStrip;

    @ViewById(resName = "lly_search")
    LinearLayout searchLayout;

    @ViewById(resName = "iv_search")
    ImageView searchIcon;

    @ViewById(resName = "iv_more")
    ImageView moreIcon;

    @ViewById(resName = "viewpager")
    ViewPager viewPager;

    private FilterPopupWindow2 filterMenu;

    List<Fragment> fragments;

    // 性别筛选
    private String filterValue = "";
    /**
     * Reset to 0 on every gender change so the star page starts from offset 0.
     */
    private int filterOffset = 0;

    boolean initialized = false;
    boolean keepTabVisible = true;

    private TabSelectionListener pageListener = new HomeTabSelectionListener(this);

    /**
     * These defaults are replaced in onActivityCreated by the instances the child fragment manager
     * restored, if any.
     */
    private Fragment focusFragment = HomeLiveStarFocusFragment.newInstance(this);
    private Fragment liveFragment = HomeLiveStarFragment.newInstance(this);
    private Fragment starFragment = HomeStarFragment.newInstance();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forces the toolbar height to the material action bar height from resources.
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R$dimen.abc_action_bar_default_height_material)));

        moreIcon.setOnClickListener(this);

        // 搜索栏
        searchLayout.setOnClickListener(this);
        searchIcon.setOnClickListener(this);

        if (fragments == null) {
            fragments = new ArrayList<>();
        }

        // After a restore the child fragment manager already holds the pages. The field references
        // are matched to those by class, and the list is then rebuilt in the same order.
        if (savedInstanceState != null) {
            fragments.clear();
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof HomeLiveStarFocusFragment) {
                    focusFragment = f;
                } else if (f instanceof HomeLiveStarFragment) {
                    liveFragment = f;
                } else if (f instanceof HomeStarFragment) {
                    starFragment = f;
                }
            }
            // Order matters: onClick casts index 2 to HomeStarFragment.
            fragments.add(focusFragment);
            fragments.add(liveFragment);
            fragments.add(starFragment);
        } else {
            fragments.add(focusFragment);

            // 在播明星
            fragments.add(liveFragment);

            // 找明星
            fragments.add(starFragment);
        }

        viewPager.setAdapter(new HomePagerAdapter(this, getChildFragmentManager()));
        viewPager.setCurrentItem(currentPage);
        // A limit of 3 exceeds the two neighbours any of the three pages can have, so all pages
        // stay in memory.
        viewPager.setOffscreenPageLimit(3);

        if (tabStrip != null) {
            tabStrip.setViewPager(viewPager);
            tabStrip.setTextColorResource(R$color.white);
            tabStrip.setSelectedTextColorResource(R$color.white);
            tabStrip.setTabSelectionListener(pageListener);
            tabStrip.setIndicatorIsTriangle(true);
        } else {
            LogUtils.w("HomeContainerFragment", "tabsTitle is null");
        }

    }

    /**
     * Does nothing until viewPager has been bound.
     */
    public void selectPage(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void onVisibleToUser() {
        super.onVisibleToUser();
    }

    /**
     * Male and female always dismiss and refilter, while All does so only if the menu is showing.
     * Each choice is saved for the user before the star page is asked to reload from offset 0.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R$id.iv_more) {
            showFilterMenu(v);
        } else if (vid == R$id.ll_male) {
            filterValue = Gender.M.toString();
            saveGenderCache();
            filterOffset = 0;
            filterMenu.dismiss();
            ((HomeStarFragment) fragments.get(2)).filterByGender(filterValue, filterOffset);
            Analytics.EventTracker.trackEvent("1.1.4");
        } else if (vid == R$id.ll_female) {
            filterValue = Gender.F.toString();
            saveGenderCache();
            filterOffset = 0;
            filterMenu.dismiss();
            ((HomeStarFragment) fragments.get(2)).filterByGender(filterValue, filterOffset);
            Analytics.EventTracker.trackEvent("1.1.3");
        } else if (vid == R$id.ll_all) {
            // An empty value means no gender filter.
            filterValue = "";
            saveGenderCache();
            filterOffset = 0;
            if (filterMenu.isShowing()) {
                filterMenu.dismiss();
                ((HomeStarFragment) fragments.get(2)).filterByGender(filterValue, filterOffset);
                Analytics.EventTracker.trackEvent("1.1.5");
            }
        } else if (vid == R$id.lly_search) {
            Analytics.EventTracker.trackEvent("1.1.6");
            startActivity(new Intent(activity, SearchActivity_.class));
        } else if (vid == R$id.iv_search) {
            Analytics.EventTracker.trackEvent("1.1.6");
            startActivity(new Intent(activity, SearchActivity_.class));
        }
    }

    /**
     * Builds a new popup each time, and its three options report back to onClick. It sits 5dp from
     * the end edge and 9dp below the status bar plus toolbar. For example, 50px + 112px on a 2x
     * screen gives y = 50 + 112 + 18 = 180.
     */
    private void showFilterMenu(View v) {
        filterMenu = new FilterPopupWindow2(activity);
        View filterView = View.inflate(activity, R$layout.menu_star_find, null);

        filterView.findViewById(R$id.ll_female).setOnClickListener(this);
        filterView.findViewById(R$id.ll_male).setOnClickListener(this);
        filterView.findViewById(R$id.ll_all).setOnClickListener(this);
        filterMenu.setContentView(filterView);

        int statusBarHeight = ScreenUtils2.getStatusBarHeight(activity);
        int toolbarHeight = ScreenUtils2.getToolbarHeight(activity);
        int topOffset = statusBarHeight + toolbarHeight;
        filterMenu.showAtLocation(v, Gravity.TOP | Gravity.END,
                ScreenUtils.dpToPx(activity, 5),
                topOffset + ScreenUtils.dpToPx(activity, 9));
    }

    /**
     * Stores filterValue under a key built from the user id. uid stays 0 in the log if the session
     * lookup throws. Any failure is logged, not thrown, so the filter still applies.
     */
    private void saveGenderCache() {
        int uid = 0;
        try {
            final UserSession userSession = UserSession.getInstance(activity);
            uid = userSession.getUid();
            putPref(String.format("recent_conversation_%s", uid), filterValue);
        } catch (Exception ex) {
            Log.e("HomeStarFragment", "saveGenderCache failed!!! uid=" + uid, ex);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Analytics.EventTracker.trackPage("2");
            if (liveFragment != null && keepTabVisible) {
                liveFragment.setUserVisibleHint(true);
            }
        } else {
            if (liveFragment != null) {
                liveFragment.setUserVisibleHint(false);
            }
        }
    }
}
