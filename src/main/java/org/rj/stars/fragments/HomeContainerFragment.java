/*
 * Shows three home pages (focus, live and star) in a ViewPager with a sliding tab strip, under a
 * toolbar with search and a "more" button. onActivityCreated wires the click listeners and builds
 * the page list, reusing page fragments that the child FragmentManager restored after recreation,
 * then opens the tab held in the static currentItem. Selecting a tab updates isRunning and isStar,
 * and shows the "more" button only on the third page. That button opens a popup whose gender
 * choice is saved for the current user and passed to the star page, which reloads. Visibility
 * changes of this container reach the live page only while it is the selected tab.
 */
package org.rj.stars.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.activities.SearchActivity_;
import org.rj.stars.ui.MyPopup;
import org.rj.stars.ui.PagerSlidingTabStrip;
import org.rj.stars.utils.Gender;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

/**
 * 主界面Fragment容器
 */
@EFragment(R.layout.fragment_home_container)
public class HomeContainerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag for the null tab-strip error in onActivityCreated.
     */
    private static final String TAG = "HomeContainerFragment";

    /**
     * AndroidAnnotations injects these views into the generated subclass, so they are null until
     * its view is bound; onActivityCreated relies on that having happened.
     */
    @ViewById(R.id.my_awesome_toolbar)
    Toolbar toolbar;
    @ViewById(R.id.iv_more)
    ImageView mIvMore;
    @ViewById(R.id.iv_search)
    ImageView ivSearch;
    @ViewById(R.id.lly_search)
    LinearLayout llySearch;
    @ViewById(R.id.viewpager)
    ViewPager viewPager;
    @ViewById(R.id.psts_title)
    PagerSlidingTabStrip tabsTitle;

    /**
     * Pages in tab order: 0 focus, 1 live, 2 star. onClick casts index 2 to HomeStarFragment, so
     * this order must be kept.
     */
    private List<Fragment> mFragments;
    private View actionView;
    private Button btnSwitch;
    private TextView tvHome;
    /**
     * Gender filter chosen in the popup: Gender.F or Gender.M as a string, or empty for all.
     */
    private String gender = "";
    /**
     * Paging index sent with the gender filter; every popup choice resets it to 0 so the star list
     * reloads from its first page.
     */
    private int index = 0;
    /**
     * Created again on each tap of the more button; onClick forwards a gender choice only while it
     * is showing.
     */
    private MyPopup popupMenu;
    private boolean isStar = false;
    /**
     * True while the live page (position 1) is selected, and it starts true to match the default
     * tab; setUserVisibleHint forwards a visible hint to the live fragment only then.
     */
    private boolean isRunning = true;
    /**
     * Static, so a value set through setCurrentItem before this fragment runs onActivityCreated
     * picks the first tab shown; it defaults to the live page.
     */
    private static int currentItem = 1;
    /**
     * This instance, with its own onPageSelected, is the listener given to the tab strip. Position
     * 1 marks the live page as running, 2 shows the more button for the star filter, and 0 hides
     * it.
     */
    private PageChangeListener mPageChangeListener = new PageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position == 1) {
                AnalyticsAgent.singleClick("1.4");
                isRunning = true;
                isStar = false;
                mIvMore.setVisibility(View.INVISIBLE);
            } else if (position == 2) {
                AnalyticsAgent.singleClick("1.1");
                isRunning = false;
                isStar = true;
                mIvMore.setVisibility(View.VISIBLE);
            } else if (position == 0) {
                AnalyticsAgent.singleClick("1.5");
                isRunning = false;
                isStar = false;
                mIvMore.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Only affects the tab chosen at the next onActivityCreated; selectItem switches a pager that
     * is already shown.
     */
    public static void setCurrentItem(int index) {
        currentItem = index;
    }

    /**
     * Default page instances, created together with this container; the two live pages are given
     * this container. After a state restore, the instances the child manager brings back replace
     * them.
     */
    private android.support.v4.app.Fragment homeLiveStarFocusFragment = HomeLiveStarFocusFragment.getInstance(this);
    private android.support.v4.app.Fragment homeLiveStarFragment = HomeLiveStarFragment.getInstance(this);
    private android.support.v4.app.Fragment homeStarFragment = HomeStarFragment.getInstance();

    /**
     * Returns the subclass generated by AndroidAnnotations, which inflates the layout and injects
     * the views.
     */
    public static HomeContainerFragment newInstance() {
        HomeContainerFragment fragment = new HomeContainerFragment_();
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the toolbar to the standard material action bar height across the full parent
        // width.
        toolbar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material)));
        mIvMore.setOnClickListener(this);
        llySearch.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        // The list is filled in both branches below, so an existing list is reused instead of
        // being reallocated.
        if (mFragments == null) {
            mFragments = new ArrayList<android.support.v4.app.Fragment>();
        }
        // After recreation the child FragmentManager already holds the restored pages; matching
        // them by type makes the list point at those instances. Any type not found keeps the
        // instance made at construction.
        if (savedInstanceState != null) {
            mFragments.clear();
            List<android.support.v4.app.Fragment> fragments = getChildFragmentManager().getFragments();
            for (android.support.v4.app.Fragment fragment : fragments) {
                if (fragment instanceof HomeLiveStarFocusFragment) {
                    homeLiveStarFocusFragment = fragment;
                } else if (fragment instanceof HomeLiveStarFragment) {
                    homeLiveStarFragment = fragment;
                } else if (fragment instanceof HomeStarFragment) {
                    homeStarFragment = fragment;
                }
            }
            mFragments.add(homeLiveStarFocusFragment);
            mFragments.add(homeLiveStarFragment);
            mFragments.add(homeStarFragment);
        } else {
            mFragments.add(homeLiveStarFocusFragment);
            mFragments.add(homeLiveStarFragment);
            mFragments.add(homeStarFragment);
        }
        // The adapter reads mFragments, so the list must be filled before this line.
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(currentItem);
        // The limit applies on each side of the current page, so with three pages every page stays
        // alive while any one is shown.
        viewPager.setOffscreenPageLimit(3);
        // Without the tab strip the pager still pages, but no page listener is installed, so the
        // more button and isRunning never change.
        if (tabsTitle != null) {
            tabsTitle.setViewPager(viewPager);
            tabsTitle.setTextColorResource(R.color.white);
            tabsTitle.setSelectedTextColorResource(R.color.white);
            tabsTitle.setOnPageChangeListener(mPageChangeListener);
            tabsTitle.setIndicatorIsTriangle(true);
        } else {
            LogUtil.e(TAG, "tabsTitle is null");
        }

    }

    /**
     * Does nothing while the pager is not yet injected.
     */
    public void selectItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
    }

    /**
     * State pager adapter backed by mFragments; titles are matched by position, so the three
     * strings must stay in page order.
     */
    private class MyAdapter extends FragmentStatePagerAdapter {

        /**
         * Resolved when the adapter is constructed, which needs mActivity to be set.
         */
        private String[] titles = {mActivity.getString(R.string.focus), mActivity.getString(R.string.live), mActivity.getString(R.string.homeStar)};

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    protected void showActionMenu() {
        super.showActionMenu();
    }

    @Override
    public void onClick(View v) {
        // The search row and the search icon both open the search screen; the three gender rows
        // belong to the popup built in showMenu, which registers this same listener.
        switch (v.getId()) {
            case R.id.iv_more:
                showMenu(v);
                break;
            case R.id.lly_search:
                AnalyticsAgent.singleClick("1.1.6");
                startActivity(new Intent(mActivity, SearchActivity_.class));
                break;
            case R.id.iv_search:
                AnalyticsAgent.singleClick("1.1.6");
                startActivity(new Intent(mActivity, SearchActivity_.class));
                break;
            case R.id.ll_female:
                // Example: tapping female stores Gender.F as a string, saves it for the user and
                // resets index to 0; only if the popup is still open does it close it and ask the
                // star page to reload with that filter.
                gender = Gender.F.toString();
                saveGenderCache();
                index = 0;
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    ((HomeStarFragment) mFragments.get(2)).setGenderIndexAndGetStar(gender, index);
                    AnalyticsAgent.singleClick("1.1.3");
                }
                break;
            case R.id.ll_male:
                gender = Gender.M.toString();
                saveGenderCache();
                index = 0;
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    ((HomeStarFragment) mFragments.get(2)).setGenderIndexAndGetStar(gender, index);
                    AnalyticsAgent.singleClick("1.1.4");
                }
                break;
            case R.id.ll_all:
                // An empty gender means no filter.
                gender = "";
                saveGenderCache();
                index = 0;
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    ((HomeStarFragment) mFragments.get(2)).setGenderIndexAndGetStar(gender, index);
                    AnalyticsAgent.singleClick("1.1.5");
                }
                break;
        }
    }

    /**
     * Builds a new popup on each call and anchors it to the top-right of the screen, 5dp from the
     * end edge and 14dp below the bottom of the tapped view's visible rectangle.
     */
    private void showMenu(View view) {
        popupMenu = new MyPopup(mActivity);
        View popView = View.inflate(mActivity, R.layout.menu_star_find, null);
        popView.findViewById(R.id.ll_female).setOnClickListener(this);
        popView.findViewById(R.id.ll_male).setOnClickListener(this);
        popView.findViewById(R.id.ll_all).setOnClickListener(this);
        popupMenu.setContentView(popView);
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        popupMenu.showAtLocation(view, Gravity.TOP | Gravity.END, Utils.dpToPx(mActivity, 5), rect.bottom + Utils.dpToPx(mActivity, 14));
    }

    private void initCity() {
    }

    /**
     * Stores the gender under a key built from the session user id, so id 42 gives
     * "recent_conversation_42"; any failure, including in the session lookup, is logged and
     * ignored.
     */
    private void saveGenderCache() {
        int uid = 0;
        try {
            uid = SessionManager.getmInstance(mActivity).getID();
            String key = String.format("recent_conversation_%s", uid);
            saveCache(key, gender);
        } catch (Exception e) {
            Log.e("HomeStarFragment", "saveGenderCache failed!!! uid=" + uid, e);
        }
    }

    /**
     * Page listener with empty scroll callbacks; the instance used in this class supplies its own
     * onPageSelected.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    isStar = false;
                    mIvMore.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    isStar = true;
                    mIvMore.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AnalyticsAgent.tabClick("2");
            if (homeLiveStarFragment != null && isRunning) { //当前界面为直播界面
                homeLiveStarFragment.setUserVisibleHint(true);
            }
        } else {
            if (homeLiveStarFragment != null) {
                homeLiveStarFragment.setUserVisibleHint(false);
            }
        }
    }
}
